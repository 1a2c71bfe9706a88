/*
 * This is a Retrofit interface: each method declares a GET on a relative path under "wx/tv/",
 * which Retrofit resolves against the client's base URL. @Query arguments are appended as URL
 * query parameters, and a null String argument is left out of the URL. Each method returns an
 * RxJava Observable that emits the server's body parsed into a BaseResponse of the named bean.
 * ApiRequests handles the scheduling and subscription for these methods.
 */
package com.bravelor.tv.api.service;

import com.bravelor.tv.base.net.http.BaseResponse;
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

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * getGrouponGoods and getTopicGrouponGoods share one path. They differ only in whether a topicType
 * parameter is sent, so the server tells the two apart by that parameter.
 */
public interface ApiService {

    /**
     * 限时免费兑
     */
    @GET("wx/tv/newGoodsList")
    Observable<BaseResponse<GoodsPageBean>> getNewGoodsList(@Query("categoryId") String categoryId, @Query("page") int page, @Query("limit") int limit);


    /**
     * 商品详情
     */
    @GET("wx/tv/goodsDetail")
    Observable<BaseResponse<GoodsDetailBean>> getGoodsDetail(@Query("id") String id);

    /**
     * 限时免费兑
     */
    @GET("wx/tv/grouponGoodsList")
    Observable<BaseResponse<CartPageBean>> getGrouponGoods(@Query("page") int page, @Query("limit") int limit);

    /**
     * 限时免费兑  根据分类查询
     */
    @GET("wx/tv/grouponGoodsList")
    Observable<BaseResponse<CartPageBean>> getTopicGrouponGoods(@Query("topicType") String topicType, @Query("page") int page, @Query("limit") int limit);

    /**
     * 限时免费兑 详情
     */
    @GET("wx/tv/grouponGoodsDetail")
    Observable<BaseResponse<GrouponDetailBean>> getGrouponDetail(@Query("id") String id);


    /**
     * This is paged the same way as the other list endpoints, by page and limit query values.
     */
    @GET("wx/tv/newProductsBenefitList")
    Observable<BaseResponse<ProductPageBean>> getNewProductsBenefit(@Query("page") int page, @Query("limit") int limit);

    /**
     * The item id is passed as the "id" query value, in the same shape as the goods and groupon
     * detail calls.
     */
    @GET("wx/tv/treasureGoodsDetail")
    Observable<BaseResponse<TreasureDetailBean>> getTreasureGoodsDetail(@Query("id") String id);


    /**
     * 协议
     */
    @GET("wx/tv/agreement")
    Observable<BaseResponse<AgreementBean>> getAgreement();

    /**
     * 直播间列表
     */
    @GET("wx/tv/studioRoom")
    Observable<BaseResponse<VideoListBean>> getStudioRoom(@Query("page") int page, @Query("limit") int size);

    /**
     * 福运
     */
    @GET("wx/tv/treasureGoodsList")
    Observable<BaseResponse<TreasureGoodsBean>> getTreasureGoodsList();

    /**
     * 查询所有分类
     */
    @GET("wx/tv/queryCategoryIdAll")
    Observable<BaseResponse<FreeExchangeMenuBean>> getCategoryMenu();

    /**
     * 查询分类 (主题)
     */

    @GET("wx/tv/queryTopicTypeAll")
    Observable<BaseResponse<ShopMenuBean>> getShopMenu();

    /**
     * 查询商品
     */
    @GET("wx/tv/list")
    Observable<BaseResponse<TopicGoodsBean>> getKeywordList(@Query("keyword") String keyword);

    /**
     * 首页接口
     */
    @GET("wx/tv/index")
    Observable<BaseResponse<HomeBean>> getIndex();

    /**
     * 关键词提示
     */
    @GET("wx/tv/helper")
    Observable<BaseResponse<KeywordsSuggestionListBean>> getHelper(@Query("keyword") String keyword);


    /**
     * 热搜
     */
    @GET("wx/tv/search")
    Observable<BaseResponse<KeywordsBean>> getSearch();

}
