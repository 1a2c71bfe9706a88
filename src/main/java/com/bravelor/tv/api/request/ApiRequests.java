/*
 * Each public loader here starts one network request and returns nothing. It takes the current
 * ApiService from the ApiClient singleton and calls the matching endpoint method to get an
 * Observable. It then runs the request on the io scheduler and delivers the result to the caller's
 * BaseResponseCallBack on the Android main thread. Callers therefore get their response only
 * through the callback and never hold a handle to the request. Because delivery is on the main
 * thread, callbacks may update views or LiveData setValue directly.
 */
package com.bravelor.tv.api.request;

import android.text.TextUtils;

import com.bravelor.tv.base.net.http.ApiClient;
import com.bravelor.tv.base.net.http.BaseResponse;
import com.bravelor.tv.base.net.http.BaseResponseCallBack;
import com.bravelor.tv.bean.AgreementBean;
import com.bravelor.tv.bean.CartPageBean;
import com.bravelor.tv.bean.FreeExchangeMenuBean;
import com.bravelor.tv.bean.GoodsDetailBean;
import com.bravelor.tv.bean.GoodsPageBean;
import com.bravelor.tv.bean.GrouponDetailBean;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.bean.KeywordsBean;
import com.bravelor.tv.bean.KeywordsSuggestionListBean;
import com.bravelor.tv.bean.ProductPageBean;
import com.bravelor.tv.bean.ShopMenuBean;
import com.bravelor.tv.bean.TopicGoodsBean;
import com.bravelor.tv.bean.TreasureDetailBean;
import com.bravelor.tv.bean.TreasureGoodsBean;
import com.bravelor.tv.bean.VideoListBean;
import com.bravelor.tv.api.service.ApiService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ApiRequests {

    /**
     * The service is fetched again on every call rather than cached here, so each request uses
     * whatever instance ApiClient holds at that moment.
     */
    private static ApiService getApiService() {
        return ApiClient.getInstance().getApi();
    }

    /**
     * 限时免费兑
     *
     * @param categoryId
     * @param callback
     */
    public static void loadNewGoodsList(String categoryId, int page, int limit, BaseResponseCallBack<BaseResponse<GoodsPageBean>> callback) {
        // subscribeOn moves the network call off the main thread; observeOn brings the result back
        // so the callback can touch UI.
        getApiService().getNewGoodsList(categoryId, page, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 限时免费兑  根据分类查询
     *
     * @param topicType
     * @param page
     * @param callback
     */
    public static void loadGrouponGoods(String topicType, int page, BaseResponseCallBack<BaseResponse<CartPageBean>> callback) {
        // Both branches hit the same grouponGoodsList endpoint but with different page sizes.
        Observable<BaseResponse<CartPageBean>> observable;
        // A null or empty topicType fetches the unfiltered list with limit 20. Anything else
        // filters by topic with limit 40; for example, topicType "" and page 1 sends
        // page=1&limit=20.
        if (TextUtils.isEmpty(topicType)) {
            //全部
            observable = getApiService().getGrouponGoods(page, 20);
        } else {
            //根据分类查询
            observable = getApiService().getTopicGrouponGoods(topicType, page, 40);
        }

        // Scheduling is applied once after the branch, so both variants run on io and answer on
        // the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 限时免费兑详情
     *
     * @param id
     * @param callback
     */
    public static void loadGrouponDetail(String id, BaseResponseCallBack<BaseResponse<GrouponDetailBean>> callback) {
        getApiService().getGrouponDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * page and limit are passed through unchanged as query values; no range check is done here.
     */
    public static void loadNewProductsBenefit(int page, int limit, BaseResponseCallBack<BaseResponse<ProductPageBean>> callback) {
        getApiService().getNewProductsBenefit(page, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * @param id
     * @param callback
     */
    public static void loadTreasureGoodsDetail(String id, BaseResponseCallBack<BaseResponse<TreasureDetailBean>> callback) {
        getApiService().getTreasureGoodsDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 协议
     *
     * @param callback
     */
    public static void loadAgreement(BaseResponseCallBack<BaseResponse<AgreementBean>> callback) {
        getApiService().getAgreement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 直播间列表
     *
     * @param page
     * @param size
     * @param callback
     */
    public static void loadStudioRooms(int page, int size, BaseResponseCallBack<BaseResponse<VideoListBean>> callback) {
        // size is sent to the server under the query name "limit".
        getApiService().getStudioRoom(page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 福运
     *
     * @param callback
     */
    public static void loadTreasureGoodsList(BaseResponseCallBack<BaseResponse<TreasureGoodsBean>> callback) {
        getApiService().getTreasureGoodsList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }


    public static void loadGoodsDetail(String id, BaseResponseCallBack<BaseResponse<GoodsDetailBean>> callback) {
        getApiService().getGoodsDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 查询所有分类
     *
     * @param callback
     */
    public static void loadCategoryMenu(BaseResponseCallBack<BaseResponse<FreeExchangeMenuBean>> callback) {
        getApiService().getCategoryMenu()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 查询分类 (主题)
     *
     * @param callback
     */
    public static void loadShopMenu(BaseResponseCallBack<BaseResponse<ShopMenuBean>> callback) {
        getApiService().getShopMenu()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 查询商品
     *
     * @param keywords
     * @param callback
     */
    public static void loadKeywordList(String keywords, BaseResponseCallBack<BaseResponse<TopicGoodsBean>> callback) {
        // The keywords argument goes out as the "keyword" query value.
        getApiService().getKeywordList(keywords)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * 首页接口
     *
     * @param callback
     */
    public static void loadIndex(BaseResponseCallBack<BaseResponse<HomeBean>> callback) {
        getApiService().getIndex()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * This sends the same "keyword" parameter as loadKeywordList, but to the helper endpoint,
     * which returns a suggestion list rather than goods.
     */
    public static void loadHelper(String keywords, BaseResponseCallBack<BaseResponse<KeywordsSuggestionListBean>> callback){
        getApiService().getHelper(keywords)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * This request takes no arguments; only the callback varies.
     */
    public static void loadSearch(BaseResponseCallBack<BaseResponse<KeywordsBean>> callback) {
        getApiService().getSearch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
