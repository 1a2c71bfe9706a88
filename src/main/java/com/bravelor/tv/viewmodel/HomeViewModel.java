/*
 * Holds the data for the home, shop, search and cart screens as LiveData fields, filled by
 * asynchronous ApiRequests calls. Each load method starts a request, ignores responses whose data
 * is null, and publishes the result on its own LiveData. Paged loads replace the content on page 1
 * and append to the held list on any other page. The home page, the first page of each cart type,
 * and the search history are also cached in PrefsUtils as Gson JSON, and the cached copy is
 * published before or without the network result. Background pictures from the home data are
 * dispatched to five position-specific LiveData.
 */
package com.bravelor.tv.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravelor.tv.common.toast.AppLogger;
import com.bravelor.tv.api.request.ApiRequests;
import com.bravelor.tv.base.net.http.BaseResponse;
import com.bravelor.tv.base.net.http.BaseResponseCallBack;
import com.bravelor.tv.bean.CartPageBean;
import com.bravelor.tv.bean.FreeExchangeMenuBean;
import com.bravelor.tv.bean.GoodsPageBean;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.bean.KeywordsBean;
import com.bravelor.tv.bean.KeywordsSuggestionListBean;
import com.bravelor.tv.bean.ProductPageBean;
import com.bravelor.tv.bean.ShopMenuBean;
import com.bravelor.tv.bean.TopicGoodsBean;
import com.bravelor.tv.bean.TreasureGoodsBean;
import com.bravelor.tv.bean.VideoListBean;
import com.bravelor.tv.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors from every request are passed to the base callback's onError, and the LiveData keeps its
 * previous value.
 */
public class HomeViewModel extends ViewModel {

    public MutableLiveData<ProductPageBean> rebateGoodsLiveData = new MutableLiveData<>();
    public MutableLiveData<TopicGoodsBean> searchResultLiveData = new MutableLiveData<>();
    public MutableLiveData<GoodsPageBean> freeExchangeGoodsLiveData = new MutableLiveData<>();
    public MutableLiveData<FreeExchangeMenuBean> freeExchangeMenuLiveData = new MutableLiveData<>();
    public MutableLiveData<ShopMenuBean> shopMenuLiveData = new MutableLiveData<>();
    public MutableLiveData<CartPageBean> cartLiveData = new MutableLiveData<>();
    public MutableLiveData<VideoListBean> videoListLiveData = new MutableLiveData<>();
    public MutableLiveData<TreasureGoodsBean> treasureGoodsLiveData = new MutableLiveData<>();
    public MutableLiveData<HomeBean> homePageLiveData = new MutableLiveData<>();
    public MutableLiveData<KeywordsBean> keywordsLiveData = new MutableLiveData<>();
    public MutableLiveData<KeywordsSuggestionListBean> suggestionLiveData = new MutableLiveData<>();
    /**
     * No method of this class writes these two fields; observers get only what other code sets on
     * them.
     */
    public MutableLiveData<HomeBean.HomeNavigationItem> tabEnteredLiveData = new MutableLiveData<>();
    public MutableLiveData<HomeBean.HomeNavigationItem> tabSelectedLiveData = new MutableLiveData<>();

    /**
     * These five fields are written only by applyBackgroundPics, one per picture position from 7
     * to 11.
     */
    public MutableLiveData<HomeBean.HomeBackgroundPic> pos8PicLiveData = new MutableLiveData<>();
    public MutableLiveData<HomeBean.HomeBackgroundPic> pos7PicLiveData = new MutableLiveData<>();
    public MutableLiveData<HomeBean.HomeBackgroundPic> pos10PicLiveData = new MutableLiveData<>();
    public MutableLiveData<HomeBean.HomeBackgroundPic> pos9PicLiveData = new MutableLiveData<>();
    public MutableLiveData<HomeBean.HomeBackgroundPic> pos11PicLiveData = new MutableLiveData<>();

    /**
     * Mirrors the JSON string list stored under the "historyList" preference, which
     * addSearchHistory and clearHistory both rewrite.
     */
    public MutableLiveData<List<String>> historyLiveData = new MutableLiveData<>();

    /**
     * Shared by cache reads and writes; the log calls build their own Gson instances instead.
     */
    private Gson gson = new Gson();

    public HomeViewModel() {
        // Runs when the ViewModel is first created, so the cached home data and a network refresh
        // start before any screen calls a load method.
        loadHomeCache();
    }

    // dispatch each background picture to the live data of its position; other positions are ignored
    private void applyBackgroundPics(HomeBean homeBean) {
        if (homeBean == null) {
            return;
        }
        List<HomeBean.HomeBackgroundPic> pics = homeBean.backgroundPicList;
        if (pics == null || pics.size() == 0) {
            return;
        }


        // Later entries win. For example, two pictures with position 8 leave pos8PicLiveData
        // holding the second, and a position of 12 is dropped.
        for(HomeBean.HomeBackgroundPic pic: homeBean.backgroundPicList) {
            MutableLiveData currentLiveData = null;
            if (pic.position == 11) {
                currentLiveData = pos11PicLiveData;
            } else if (pic.position == 9) {
                currentLiveData = pos9PicLiveData;
            } else if (pic.position == 8) {
                currentLiveData = pos8PicLiveData;
            } else if (pic.position == 7) {
                currentLiveData = pos7PicLiveData;
            } else if (pic.position == 10) {
                currentLiveData = pos10PicLiveData;
            }

            if (currentLiveData != null) {
                currentLiveData.setValue(pic);
            }
        }
    }

    // show the cached home page first, then refresh it from the server
    private void loadHomeCache() {
        try {
            String homeJson = PrefsUtils.getString("cache_home", "");
            // On a first run the stored string is empty, so Gson returns null. homePageLiveData is
            // then set to null, and applyBackgroundPics returns at its null check. Malformed JSON
            // throws instead, and the catch below swallows it.
            HomeBean bean = gson.fromJson(homeJson, HomeBean.class);
            homePageLiveData.setValue(bean);

            applyBackgroundPics(bean);
        } catch (Exception ex) {

        }
        // Runs after the try block, so the network refresh starts whether or not the cache could
        // be read.
        ApiRequests.loadIndex(new BaseResponseCallBack<BaseResponse<HomeBean>>() {
            @Override
            public void onSuccess(BaseResponse<HomeBean> response) {
                if (response.data == null) {
                    return;
                }
                homePageLiveData.setValue(response.data);

                // The cache is written only after a non-null result, so a failed or empty response
                // keeps the previous cached home page.
                PrefsUtils.putValue("cache_home", gson.toJson(response.data));
                applyBackgroundPics(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }

    public void loadRebateGoods(int page) {
        // Requests 40 items per page.
        ApiRequests.loadNewProductsBenefit(page, 40, new BaseResponseCallBack<BaseResponse<ProductPageBean>>() {
            @Override
            public void onSuccess(BaseResponse<ProductPageBean> response) {
                if (response.data == null) {
                    return;
                }
                AppLogger.logInfo("homeJson", new Gson().toJson(response));
                // Page 1 replaces the content. Any other page number, including 0, appends to the
                // list already held by rebateGoodsLiveData; that list is modified in place.
                if (page == 1) {
                    rebateGoodsLiveData.setValue(response.data);
                } else {
                    // A page other than 1 expects rebateGoodsLiveData to already hold a value
                    // whose list is non-null, because the new items are added to that list.
                    List<ProductPageBean.ProductPageItem> oldList = rebateGoodsLiveData.getValue().list;
                    oldList.addAll(response.data.list);
                    response.data.list = oldList;
                    rebateGoodsLiveData.setValue(response.data);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }


    public void loadFreeExchangeGoods(String categoryId, int page) {
        // Uses the same page size of 40 as the rebate goods.
        ApiRequests.loadNewGoodsList(categoryId, page, 40, new BaseResponseCallBack<BaseResponse<GoodsPageBean>>() {
            @Override
            public void onSuccess(BaseResponse<GoodsPageBean> response) {
                if (response.data == null) {
                    return;
                }
                // Same paging rule as loadRebateGoods: only page 1 replaces the results, and every
                // other page appends to the existing list.
                if (page == 1) {
                    freeExchangeGoodsLiveData.setValue(response.data);
                } else {
                    // The held list carries no categoryId, so only a page 1 request starts a fresh
                    // result list for a different category.
                    List<GoodsPageBean.GoodsPageItem> oldList = freeExchangeGoodsLiveData.getValue().list;
                    oldList.addAll(response.data.list);
                    response.data.list = oldList;
                    freeExchangeGoodsLiveData.setValue(response.data);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }


    public void loadVideoList(int page) {
        ApiRequests.loadStudioRooms(page, 40, new BaseResponseCallBack<BaseResponse<VideoListBean>>() {
            @Override
            public void onSuccess(BaseResponse<VideoListBean> response) {
                if (response.data == null) {
                    return;
                }
                AppLogger.logInfo("homeJson", new Gson().toJson(response));
                // Unlike the other paged loads, the merge is done by VideoListBean.addAll on the
                // whole held bean rather than on a list field.
                if (page == 1) {
                    videoListLiveData.setValue(response.data);
                } else {
                    VideoListBean oldList = videoListLiveData.getValue();
                    oldList.addAll(response.data);
                    // The held bean is republished. LiveData.setValue notifies observers even when
                    // the same object is set again, so observers see the grown list.
                    response.data = oldList;
                    videoListLiveData.setValue(response.data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadSearchResults(String keyword) {
        ApiRequests.loadKeywordList(keyword, new BaseResponseCallBack<BaseResponse<TopicGoodsBean>>() {
            @Override
            public void onSuccess(BaseResponse<TopicGoodsBean> response) {
                if (response.data == null) {
                    return;
                }
                AppLogger.logInfo("homeJson", new Gson().toJson(response));
                // Search results are not paged; every call replaces the previous results.
                searchResultLiveData.setValue(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadCartList(String type, int page) {
        // Only page 1 of a non-empty type has a cache. It is published at once, before the
        // request, and becomes null if nothing is stored yet for that type.
        if (!TextUtils.isEmpty(type) && page == 1) {
            try {
                String cartListJson = PrefsUtils.getString("gouwubao_type_" + type, "");
                CartPageBean bean = gson.fromJson(cartListJson, CartPageBean.class);
                cartLiveData.setValue(bean);
            } catch (Exception ex) {

            }
        }

        ApiRequests.loadGrouponGoods(type, page, new BaseResponseCallBack<BaseResponse<CartPageBean>>() {
            @Override
            public void onSuccess(BaseResponse<CartPageBean> response) {
                if (response.data == null) {
                    return;
                }
                AppLogger.logInfo("homeJson", new Gson().toJson(response));
                // Runs before the merge, so only the items of this page are marked. For type "5",
                // every item of a 20-item page gets tempForDelete set to -99.
                if (type.equals("5")) {
                    int numGoods = response.data.list.size();
                    for (int i = 0; i < numGoods; i++) {
                        response.data.list.get(i).tempForDelete = -99;
                    }
                }
                if (page == 1) {
                    cartLiveData.setValue(response.data);
                } else {
                    // As with the other paged loads, a page other than 1 expects a value to be
                    // held already.
                    List<CartPageBean.CartGoods> oldList = cartLiveData.getValue().list;
                    oldList.addAll(response.data.list);
                    response.data.list = oldList;
                    cartLiveData.setValue(response.data);
                }
                // An empty type skips the cache write, matching the cache read above, which also
                // needs a non-empty type.
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                // Only page 1 is saved, so the cached copy for a type never includes appended
                // pages.
                if (page == 1) {
                    try {
                        PrefsUtils.putValue("gouwubao_type_" + type, gson.toJson(response.data));
                    } catch (Exception ex) {

                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void clearHistory() {
        historyLiveData.setValue(new ArrayList<>());
        // Stores "[]" instead of removing the key, so loadSearchHistory later parses it back to an
        // empty list.
        PrefsUtils.putValue("historyList", new Gson().toJson(new ArrayList<String>()));
    }

    public void loadKeywordSuggestions(String keyword) {
        ApiRequests.loadHelper(keyword, new BaseResponseCallBack<BaseResponse<KeywordsSuggestionListBean>>() {
            @Override
            public void onSuccess(BaseResponse<KeywordsSuggestionListBean> response) {
                if (response.data == null) {
                    return;
                }
                // Each response replaces the previous suggestions.
                suggestionLiveData.setValue(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadTreasureGoods() {
        ApiRequests.loadTreasureGoodsList(new BaseResponseCallBack<BaseResponse<TreasureGoodsBean>>() {
            @Override
            public void onSuccess(BaseResponse<TreasureGoodsBean> response) {
                if (response.data == null) {
                    return;
                }
                AppLogger.logInfo("homeJson", new Gson().toJson(response));
                treasureGoodsLiveData.setValue(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    // puts the keyword first and drops its older occurrences
    public void addSearchHistory(String keyword) {
        // If no history is held, an empty list is published first, then the list built below
        // replaces it, so observers can be notified twice.
        List<String> old = historyLiveData.getValue();
        if (old == null) {
            historyLiveData.setValue(new ArrayList<>());
            old = new ArrayList<>();
        }
        ArrayList<String> tempList = new ArrayList<>();
        tempList.add(keyword);

        // Example: with history [a, b, c], adding b gives [b, a, c]. The list has no size limit
        // and keeps every distinct keyword.
        for (String item : old) {
            if (!item.equals(keyword)) {
                tempList.add(item);
            }
        }
        historyLiveData.setValue(tempList);
        // The whole list is rewritten to preferences on every addition.
        PrefsUtils.putValue("historyList", new Gson().toJson(tempList));
    }

    public void loadFreeExchangeMenu() {
        //load once
        if (freeExchangeMenuLiveData.getValue() != null) {
            return;
        }
        ApiRequests.loadCategoryMenu(new BaseResponseCallBack<BaseResponse<FreeExchangeMenuBean>>() {
            @Override
            public void onSuccess(BaseResponse<FreeExchangeMenuBean> response) {
                if (response.data == null) {
                    return;
                }
                freeExchangeMenuLiveData.setValue(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadSearchHistory() {
        try {
            String saved = PrefsUtils.getString("historyList", "");
            // Both a missing value and unreadable JSON, through the catch below, give observers an
            // empty list rather than null.
            if (TextUtils.isEmpty(saved)) {
                historyLiveData.setValue(new ArrayList<>());
            } else {
                List<String> old = gson.fromJson(saved, new TypeToken<List<String>>() {
                }.getType());
                historyLiveData.setValue(old);
            }
        } catch (Exception ex) {
            historyLiveData.setValue(new ArrayList<>());
        }
    }

    public void loadShopMenu() {
        //load once
        if (shopMenuLiveData.getValue() != null) {
            return;
        }
        ApiRequests.loadShopMenu(new BaseResponseCallBack<BaseResponse<ShopMenuBean>>() {
            @Override
            public void onSuccess(BaseResponse<ShopMenuBean> response) {
                if (response.data == null) {
                    return;
                }
                shopMenuLiveData.setValue(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadKeywords() {
        ApiRequests.loadSearch(new BaseResponseCallBack<BaseResponse<KeywordsBean>>() {
            @Override
            public void onSuccess(BaseResponse<KeywordsBean> response) {
                if (response.data == null) {
                    return;
                }
                // The keyword list is not cached and is replaced on every successful call.
                keywordsLiveData.setValue(response.data);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
