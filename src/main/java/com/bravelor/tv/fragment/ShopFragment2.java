/*
 * Runs a two-pane shop screen: a menu of topics and a paged goods list, both fed by the
 * HomeViewModel shared with the hosting activity. onCreate requests the menu, and when the menu
 * arrives its first topic is loaded through loadTopic, which resets the page to 1. Menu clicks
 * switch topics the same way. Reaching the end of the goods list requests the next page until the
 * latest cart result's page equals its pages. Each page-1 result posts a delayed message that
 * scrolls back to the first item. Visibility of the focus border follows which list holds focus
 * and whether the fragment is hidden.
 */
package com.bravelor.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.bravelor.tv.adapter.ShopGoodsAdapter;
import com.bravelor.tv.adapter.ShopMenuAdapter;
import com.bravelor.tv.bean.CartPageBean;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.bean.ShopMenuBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.viewmodel.HomeViewModel;

import java.util.ArrayList;

public class ShopFragment2 extends BaseFragment {


    private HomeViewModel viewModel;
    private ShopGoodsAdapter goodsAdapter;
    private ShopMenuAdapter menuAdapter;
    /**
     * Topic used for the current goods requests. It starts as "5" in onCreate, is replaced by
     * loadTopic and is cleared in onDestroyView.
     */
    private String topicType = null;
    /**
     * Last requested page, counted from 1. loadTopic resets it, onLoadMore increments it, and
     * results compare it with their pages count.
     */
    private int page = 1;
    private ImageView bgImage;
    private TvRecyclerView goodsList;
    private TvRecyclerView menuList;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_gouwubao2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope lets this fragment share HomeViewModel and its LiveData with the
        // activity.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // Initial topic, which holds until the menu arrives and loadTopic replaces it with the
        // first menu entry's topic.
        topicType = "5";
        viewModel.loadShopMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleImage(bgImage);
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment. Message 1
     * scrolls the goods list back to its top, and onPause drops it while it is still pending.
     */
    private ScrollHandler messageHandler = new ScrollHandler();


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view. It stays null until loadTopic sets it again.
        this.topicType = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged can run before the border exists, so the border is created on first use.
        if (focusBorder == null) {
            initFocusBorder();
        }
        if (hidden) {
            focusBorder.setVisible(false);
            focusBorder.getView().setVisibility(View.INVISIBLE);
        } else {
            // On show, focus moves to the goods list first, and the border is revealed 80 ms later
            // rather than at once.
            goodsList.requestDefaultFocus();
            new Handler().postDelayed(() -> {
                focusBorder.setVisible(true);
                focusBorder.getView().setVisibility(View.VISIBLE);
            }, 80);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (messageHandler != null) {
            // Removes any pending scroll-to-top so it cannot fire while the fragment is paused.
            this.messageHandler.removeMessages(1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goodsList = view.findViewById(R.id.goodsList);
        menuList = view.findViewById(R.id.menuList);
        bgImage = view.findViewById(R.id.bgImage);
        initListeners();
        menuList.setSpacingWithMargins(DensityUtil.dpToPx(10.0F), 0);
        goodsList.setSpacingWithMargins(DensityUtil.dpToPx(25.0F), DensityUtil.dpToPx(40.0F));
        goodsAdapter = new ShopGoodsAdapter(getContext());
        goodsAdapter.setData(new ArrayList<>());
        goodsList.setAdapter(goodsAdapter);
        goodsList.setmSelectedTop(true);

        menuAdapter = new ShopMenuAdapter(getContext(), menuList);
        menuAdapter.setData(new ArrayList<>());
        menuList.setAdapter(menuAdapter);
        goodsList.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading flag is cleared at once; arrival of the next page is handled by the
                // cartLiveData observer.
                goodsList.setLoadingMore(false);
                CartPageBean cartPageBean = viewModel.cartLiveData.getValue();
                // A missing result, or a last page equal to pages, ends paging. For example page 3
                // of 3 stops here, while page 2 of 3 goes on to request page 3.
                if (cartPageBean == null || cartPageBean.page == cartPageBean.pages) {
                    goodsList.setHasMoreData(false);
                    return;
                }
                ShopFragment2.this.page = ShopFragment2.this.page + 1;
                // The request uses the fragment's own page counter, not the page number reported
                // in cartPageBean.
                viewModel.loadCartList(ShopFragment2.this.topicType, ShopFragment2.this.page);
            }
        });


        viewModel.shopMenuLiveData.observe(getViewLifecycleOwner(), new Observer<ShopMenuBean>() {
            @Override
            public void onChanged(ShopMenuBean shopMenuBean) {
                // A null or empty menu returns early, so get(0) below always has an entry.
                if (shopMenuBean == null || shopMenuBean.size() == 0) {
                    return;
                }
                menuAdapter.setData(shopMenuBean);
                // Clearing the child views and setting the adapter again rebuilds the menu rows
                // for the new data.
                menuList.removeAllViews();
                menuList.setAdapter(menuAdapter);
                // After 100 ms, the first menu entry is selected and the menu takes focus.
                new Handler().postDelayed(() -> {
                    menuList.setSelection(0);
                    menuList.requestDefaultFocus();
                }, 100);

                // The first menu entry's topic is loaded without a click.
                loadTopic(shopMenuBean.get(0).topicType);
            }
        });

        viewModel.cartLiveData.observe(getViewLifecycleOwner(), new Observer<CartPageBean>() {
            @Override
            public void onChanged(CartPageBean cartPageBean) {
                if (cartPageBean == null) {
                    return;
                }
                goodsList.setLoadingMore(false);
                // Adapter contents are replaced by the list carried in this result.
                goodsAdapter.setData(cartPageBean.list);
                // On page 1, any pending scroll message is removed before a new one is scheduled
                // 300 ms later, so only one scroll-to-top runs.
                if (page == 1) {
                    if (goodsList != null) {
                        messageHandler.removeMessages(1);
                        messageHandler.sendEmptyMessageDelayed(1, 300);
                    }
                }
                // Equality ends paging. For example page 2 with pages 2 disables load-more.
                if (page == cartPageBean.pages) {
                    goodsList.setHasMoreData(false);
                }

                if (goodsAdapter.getItemCount() == 0) {
                    ToastUtils.showLong("\u6682\u65f6\u6ca1\u6709\u76f8\u5173\u5546\u54c1");
                }
                goodsAdapter.notifyDataSetChanged();
            }
        });

        viewModel.pos11PicLiveData.observe(getViewLifecycleOwner(), new Observer<HomeBean.HomeBackgroundPic>() {
            @Override
            public void onChanged(HomeBean.HomeBackgroundPic homeBackgroundPic) {
                if (homeBackgroundPic == null) {
                    return;
                }
                // The background picture is loaded without using the memory cache.
                ImageLoader.loadWithoutMemoryCache(bgImage, homeBackgroundPic.picUrl);
            }
        });
    }

    private void initListeners() {
        menuList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Selecting a menu row hides the border; only a click loads that row's topic.
                focusBorder.setVisible(false);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                ShopMenuBean.ShopMenuItem shopMenuItem = menuAdapter.getItem(position);
                loadTopic(shopMenuItem.topicType);
            }
        });

        goodsList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                moveFocusTo(itemView, 1.05f, DensityUtil.dpToPx(5.0F));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Ignores clicks at positions beyond the adapter's current items.
                if (position >= goodsAdapter.getItemCount()) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("id", goodsAdapter.getItem(position).id);
                // Every goods item opens the treasure detail screen with type 4.
                bundle.putInt("type", 4);
                navigateWithArgs(R.id.action_gouwubaoFragment_to_treasureGoodsDetailFragment, bundle);
            }
        });

        menuList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The border is hidden while the menu has focus and shown while the goods list has
                // it.
                focusBorder.setVisible(!hasFocus);
            }
        });
        goodsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusBorder.setVisible(hasFocus);
            }
        });
        goodsList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                if (direction == View.FOCUS_DOWN) {
                    if (!goodsList.hasMoreData()) {
                        ToastUtils.showShort("\u6682\u65f6\u6ca1\u6709\u66f4\u591a\u5546\u54c1\u4e86");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Starting a topic always begins again at page 1. The list is scrolled to its first item and
     * load-more is enabled again, because an earlier topic may have disabled it.
     */
    private void loadTopic(String topicType) {
        this.topicType = topicType;
        this.page = 1;
        viewModel.loadCartList(topicType, page);
        if (page == 1) {
            if (goodsList != null) {
                goodsList.setSelection(0);
                goodsList.setHasMoreData(true);
            }
        }
    }

    /**
     * Inner class that reads the fragment's goodsList. Message 1 repeats the reset done in
     * loadTopic once the first page has arrived, scrolling to the top and enabling load-more
     * again.
     */
    class ScrollHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (goodsList != null) {
                    goodsList.setSelection(0);
                    goodsList.setHasMoreData(true);
                }
            }
        }
    }


}
