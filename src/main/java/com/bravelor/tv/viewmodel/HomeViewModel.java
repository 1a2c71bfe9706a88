package com.bravelor.tv.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.p;
import androidx.lifecycle.w;

import com.google.gson.d_2;
import com.bravelor.tv.api.log.DataLogger;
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
 * Holds the data for the home page and related screens. Construction immediately publishes any
 * cached home page and starts a refresh.
 */
public class HomeViewModel extends w {

    public p<ProductPageBean> homeList = new p<>();
    public p<TopicGoodsBean> detailLiveData = new p<>();
    public p<GoodsPageBean> searchLiveData = new p<>();
    public p<FreeExchangeMenuBean> freeExchangeMenuLiveData = new p<>();
    public p<ShopMenuBean> shopMenuLiveData = new p<>();
    public p<CartPageBean> cartLiveData = new p<>();
    public p<VideoListBean> videoListLiveData = new p<>();
    public p<TreasureGoodsBean> bannerLiveData = new p<>();
    public p<HomeBean> homePageLiveData = new p<>();
    public p<KeywordsBean> categoryLiveData = new p<>();
    public p<KeywordsSuggestionListBean> suggestionLiveData = new p<>();
    public p<HomeBean.HomeNavigationItem> exchangeItemsLiveData = new p<>();
    public p<HomeBean.HomeNavigationItem> exchangeItemsSecondLiveData = new p<>();

    public p<HomeBean.HomeBackgroundPic> pos8PicLiveData = new p<>();
    public p<HomeBean.HomeBackgroundPic> pos7PicLiveData = new p<>();
    public p<HomeBean.HomeBackgroundPic> pos10PicLiveData = new p<>();
    public p<HomeBean.HomeBackgroundPic> pos9PicLiveData = new p<>();
    public p<HomeBean.HomeBackgroundPic> pos11PicLiveData = new p<>();

    public p<List<String>> historyLiveData = new p<>();

    private d_2 gson = new d_2();

    public HomeViewModel() {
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


        // Only positions 7 to 11 are mapped. If two pictures share a position, the later one in
        // the list is sent last.
        for(HomeBean.HomeBackgroundPic pic: homeBean.backgroundPicList) {
            p currentLiveData = null;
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
                currentLiveData.b(pic);
            }
        }
    }

    // show the cached home page first, then refresh it from the server
    private void loadHomeCache() {
        // An empty or unreadable cache is caught and ignored, so the network request below always
        // runs.
        try {
            String homeJson = PrefsUtils.getString2("cache_home", "");
            HomeBean bean = gson.a(homeJson, HomeBean.class);
            homePageLiveData.b(bean);

            applyBackgroundPics(bean);
        } catch (Exception ex) {

        }
        ApiRequests.loadIndex(new BaseResponseCallBack<BaseResponse<HomeBean>>() {
            @Override
            public void onSuccess(BaseResponse<HomeBean> response) {
                // A null response leaves both the published page and the stored cache unchanged.
                if (response.data == null) {
                    return;
                }
                homePageLiveData.b(response.data);

                // Only data that was actually received is cached, so the next launch shows the
                // last successful response.
                PrefsUtils.putValue("cache_home", gson.a(response.data));
                applyBackgroundPics(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }

    public void loadHomeList(int page) {
        ApiRequests.loadNewProductsBenefit(page, 40, new BaseResponseCallBack<BaseResponse<ProductPageBean>>() {
            @Override
            public void onSuccess(BaseResponse<ProductPageBean> response) {
                if (response.data == null) {
                    return;
                }
                DataLogger.logInfo("homeJson", new d_2().a(response));
                // Page 1 replaces the content. Any other page number, including 0, appends to the
                // list already held by homeList; that list is modified in place.
                if (page == 1) {
                    homeList.b(response.data);
                } else {
                    List<ProductPageBean.ProductPageItem> oldList = homeList.a().list;
                    oldList.addAll(response.data.list);
                    response.data.list = oldList;
                    homeList.b(response.data);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }


    public void loadSearchResults(String keyword, int page) {
        ApiRequests.loadNewGoodsList(keyword, page, 40, new BaseResponseCallBack<BaseResponse<GoodsPageBean>>() {
            @Override
            public void onSuccess(BaseResponse<GoodsPageBean> response) {
                if (response.data == null) {
                    return;
                }
                // Same paging rule as loadHomeList: only page 1 replaces the results, and every
                // other page appends to the existing list.
                if (page == 1) {
                    searchLiveData.b(response.data);
                } else {
                    List<GoodsPageBean.GoodsPageItem> oldList = searchLiveData.a().list;
                    oldList.addAll(response.data.list);
                    response.data.list = oldList;
                    searchLiveData.b(response.data);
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
                DataLogger.logInfo("homeJson", new d_2().a(response));
                if (page == 1) {
                    videoListLiveData.b(response.data);
                } else {
                    VideoListBean oldList = videoListLiveData.a();
                    // Merging is done by VideoListBean.addAll on the whole bean rather than on a
                    // list field.
                    oldList.addAll(response.data);
                    response.data = oldList;
                    videoListLiveData.b(response.data);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadDetail(String id) {
        ApiRequests.loadKeywordList(id, new BaseResponseCallBack<BaseResponse<TopicGoodsBean>>() {
            @Override
            public void onSuccess(BaseResponse<TopicGoodsBean> response) {
                if (response.data == null) {
                    return;
                }
                DataLogger.logInfo("homeJson", new d_2().a(response));
                detailLiveData.b(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadCartList(String type, int page) {
        // Each type has its own cache entry, keyed by "gouwubao_type_" plus the type. The cache is
        // shown only when requesting page 1 of a non-empty type.
        if (!TextUtils.isEmpty(type) && page == 1) {
            try {
                String cartListJson = PrefsUtils.getString2("gouwubao_type_" + type, "");
                CartPageBean bean = gson.a(cartListJson, CartPageBean.class);
                cartLiveData.b(bean);
            } catch (Exception ex) {

            }
        }

        ApiRequests.loadGrouponGoods(type, page, new BaseResponseCallBack<BaseResponse<CartPageBean>>() {
            @Override
            public void onSuccess(BaseResponse<CartPageBean> response) {
                if (response.data == null) {
                    return;
                }
                DataLogger.logInfo("homeJson", new d_2().a(response));
                // Every item of type "5" is marked before being published and cached, so the
                // cached copy carries the same tempForDelete value.
                if (type.equals("5")) {
                    int numGoods = response.data.list.size();
                    for (int i = 0; i < numGoods; i++) {
                        response.data.list.get(i).tempForDelete = -99;
                    }
                }
                if (page == 1) {
                    cartLiveData.b(response.data);
                } else {
                    List<CartPageBean.CartGoods> oldList = cartLiveData.a().list;
                    oldList.addAll(response.data.list);
                    response.data.list = oldList;
                    cartLiveData.b(response.data);
                }
                if (TextUtils.isEmpty(type)) {
                    return;
                }
                // Only page 1 is cached, so the stored entry never contains appended pages.
                if (page == 1) {
                    try {
                        PrefsUtils.putValue("gouwubao_type_" + type, gson.a(response.data));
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

    /**
     * Clears both the in-memory and stored lists, so a later loadSearchHistory also yields an
     * empty list.
     */
    public void clearHistory() {
        historyLiveData.b(new ArrayList<>());
        PrefsUtils.putValue("historyList", new d_2().a(new ArrayList<String>()));
    }

    public void loadKeywordSuggestions(String keyword) {
        ApiRequests.loadHelper(keyword, new BaseResponseCallBack<BaseResponse<KeywordsSuggestionListBean>>() {
            @Override
            public void onSuccess(BaseResponse<KeywordsSuggestionListBean> response) {
                if (response.data == null) {
                    return;
                }
                suggestionLiveData.b(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadBanners() {
        ApiRequests.loadTreasureGoodsList(new BaseResponseCallBack<BaseResponse<TreasureGoodsBean>>() {
            @Override
            public void onSuccess(BaseResponse<TreasureGoodsBean> response) {
                if (response.data == null) {
                    return;
                }
                DataLogger.logInfo("homeJson", new d_2().a(response));
                bannerLiveData.b(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    // puts the keyword first and drops its older occurrences
    public void addSearchHistory(String keyword) {
        // When nothing is held yet, the history starts from an empty list.
        List<String> old = historyLiveData.a();
        if (old == null) {
            historyLiveData.b(new ArrayList<>());
            old = new ArrayList<>();
        }
        ArrayList<String> tempList = new ArrayList<>();
        tempList.add(keyword);

        // Matching is by equals. For example, history [b, a, c] with keyword "a" becomes [a, b,
        // c].
        for (String item : old) {
            if (!item.equals(keyword)) {
                tempList.add(item);
            }
        }
        historyLiveData.b(tempList);
        PrefsUtils.putValue("historyList", new d_2().a(tempList));
    }

    public void loadFreeExchangeMenu() {
        //load once
        if (freeExchangeMenuLiveData.a() != null) {
            return;
        }
        ApiRequests.loadCategoryMenu(new BaseResponseCallBack<BaseResponse<FreeExchangeMenuBean>>() {
            @Override
            public void onSuccess(BaseResponse<FreeExchangeMenuBean> response) {
                // A null response leaves the menu unset, so the next call tries again.
                if (response.data == null) {
                    return;
                }
                freeExchangeMenuLiveData.b(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadSearchHistory() {
        try {
            d_2 gson = new d_2();
            String saved = PrefsUtils.getString2("historyList", "");
            // A missing or unreadable stored entry yields an empty list.
            if (TextUtils.isEmpty(saved)) {
                historyLiveData.b(new ArrayList<>());
            } else {
                List<String> old = gson.a(saved, new com.google.gson.r.a<List<String>>() {
                }.b());
                historyLiveData.b(old);
            }
        } catch (Exception ex) {
            historyLiveData.b(new ArrayList<>());
        }
    }

    public void loadShopMenu() {
        //load once
        if (shopMenuLiveData.a() != null) {
            return;
        }
        ApiRequests.loadShopMenu(new BaseResponseCallBack<BaseResponse<ShopMenuBean>>() {
            @Override
            public void onSuccess(BaseResponse<ShopMenuBean> response) {
                // As with the free exchange menu, a null response leaves the menu unset and a
                // later call retries.
                if (response.data == null) {
                    return;
                }
                shopMenuLiveData.b(response.data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadCategories() {
        ApiRequests.loadSearch(new BaseResponseCallBack<BaseResponse<KeywordsBean>>() {
            @Override
            public void onSuccess(BaseResponse<KeywordsBean> response) {
                if (response.data == null) {
                    return;
                }
                categoryLiveData.b(response.data);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
