/*
 * Shows a free-exchange screen with a category menu on the left and a paged goods grid, all fed by
 * an activity-scoped HomeViewModel. The menu is requested once in onCreate, and each time its
 * LiveData emits, the observer rebuilds the menu, focuses the first entry and loads page 1 of that
 * category. Goods pages arrive through freeExchangeGoodsLiveData, while page and categoryId record
 * what was last requested so that load-more can ask for the next page. The focus border follows
 * whichever list has focus and is hidden while the fragment is hidden.
 */
package com.bravelor.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.bravelor.tv.adapter.FreeExchangeGoodsAdapter;
import com.bravelor.tv.adapter.FreeExchangeMenuAdapter;
import com.bravelor.tv.bean.FreeExchangeMenuBean;
import com.bravelor.tv.bean.GoodsPageBean;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.viewmodel.HomeViewModel;

import java.util.ArrayList;

/**
 * 免费兑换页面，展示兑换类目菜单及对应的商品列表
 * 支持背景图片的显示和商品列表的分页加载
 */
public class FreeExchangeFragment extends BaseFragment {
    TvRecyclerView menuList;                 // 类目菜单
    TvRecyclerView goodsList;                // 商品列表
    private FreeExchangeGoodsAdapter goodsAdapter;    // 商品适配器
    private FreeExchangeMenuAdapter menuAdapter;      // 类目菜单适配器
    private ImageView bgImage;               // 背景图片
    private View emptyView;                  // 空数据时显示的视图
    private int page = 1;                    // 当前页码
    private String categoryId = null;        // 当前选中的类目ID
    private HomeViewModel viewModel;         // 视图模型，用于数据加载和管理

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_freeexchange;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is taken from the activity, so its LiveData outlive this fragment's view
        // and can be shared with other fragments of the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        this.page = 1;
        // The menu is requested once per fragment instance, not once per view, so a recreated view
        // relies on the cached menu value being delivered again to its new observer.
        viewModel.loadFreeExchangeMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The background image is recycled only when the fragment itself is destroyed, not when
        // just its view is.
        recycleImage(bgImage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the goods LiveData to null makes a recreated view ignore the stale page; the
        // menu value is kept, so the new menu observer reloads page 1 of the first category.
        this.categoryId = null;
        menuAdapter.setData(new ArrayList<>());
        viewModel.freeExchangeGoodsLiveData.setValue(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The border may not exist yet if visibility changes before it has been set up, so it is
        // created lazily here.
        if (focusBorder == null) {
            initFocusBorder();
        }
        if (hidden) {
            focusBorder.setVisible(false);
            focusBorder.getView().setVisibility(View.INVISIBLE);
        } else {
            // Focus moves to the goods list first, and the border is shown 80 ms later so that it
            // appears after the focus change rather than at its old position.
            goodsList.requestDefaultFocus();
            // 延迟显示焦点边框
            new Handler().postDelayed(() -> {
                focusBorder.setVisible(true);
                focusBorder.getView().setVisibility(View.VISIBLE);
            }, 80);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.llEmptyView);
        goodsList = view.findViewById(R.id.goodsList);       // 商品列表
        menuList = view.findViewById(R.id.menuList);         // 类目菜单列表
        bgImage = view.findViewById(R.id.bgImage);           // 背景图片
        // A null background item is ignored, so the previous picture stays in place.
        viewModel.pos8PicLiveData.observe(this.getViewLifecycleOwner(), new Observer<HomeBean.HomeBackgroundPic>() {
            @Override
            public void onChanged(HomeBean.HomeBackgroundPic item) {
                if (item == null) {
                    return;
                }
                ImageLoader.load(bgImage, item.picUrl);
            }
        });
        // The listeners read fields such as goodsList and focusBorder only when events fire, so
        // attaching them before the adapters are created is fine.
        initListeners();

        // 设置类目列表间距
        menuList.setSpacingWithMargins(DensityUtil.dpToPx(10.0f),
                0);
        // 设置商品列表间距
        goodsList.setSpacingWithMargins(DensityUtil.dpToPx(25.0f),
                DensityUtil.dpToPx(40.0f));

        // 初始化商品适配器并设置到列表
        goodsAdapter = new FreeExchangeGoodsAdapter(getContext());
        goodsAdapter.setData(new ArrayList<>());
        goodsList.setAdapter(goodsAdapter);
        goodsList.setmSelectedTop(true);

        // 初始化类目菜单适配器并设置到列表
        menuAdapter = new FreeExchangeMenuAdapter(getContext(), menuList);
        menuAdapter.setData(new ArrayList<>());
        menuList.setAdapter(menuAdapter);

        // 订阅类目数据变化，首次进入界面默认选中第一个类目并加载对应商品
        viewModel.freeExchangeMenuLiveData.observe(getViewLifecycleOwner(), new Observer<FreeExchangeMenuBean>() {
            @Override
            public void onChanged(FreeExchangeMenuBean freeExchangeMenuBean) {
                // A null or empty menu leaves the current menu and goods untouched.
                if (freeExchangeMenuBean == null
                        || freeExchangeMenuBean.size() == 0) {
                    return;
                }
                menuAdapter.setData(freeExchangeMenuBean);
                // Old item views are removed and the adapter is set again, so every item is
                // rebuilt from the new data.
                menuList.removeAllViews();
                menuList.setAdapter(menuAdapter);

                // Selection and focus on item 0 run 100 ms later, while the goods for that
                // category are requested immediately below.
                new Handler().postDelayed(() -> {
                    menuList.setSelection(0);
                    menuList.requestDefaultFocus();
                }, 100);
                // 默认加载第一个类目的商品
                loadGoods(freeExchangeMenuBean.get(0).id);
            }
        });

        // 订阅商品数据变化，更新商品列表
        viewModel.freeExchangeGoodsLiveData.observe(getViewLifecycleOwner(), new Observer<GoodsPageBean>() {
            @Override
            public void onChanged(GoodsPageBean goodsPageBean) {
                // Null is the value set in onDestroyView and also the value when no request has
                // completed yet.
                if (goodsPageBean == null) {
                    return;
                }
                // 更新适配器数据并刷新视图
                FreeExchangeFragment.this.goodsAdapter.setData(goodsPageBean.list);
                // The adapter data is replaced with this page's list on each emission.
                FreeExchangeFragment.this.goodsAdapter.notifyDataSetChanged();
                // 加载第一页时重置列表
                if (page == 1 && goodsList != null) {
                    // 回到第一个商品
                    goodsList.setSelection(0);
                    // A new category or a first load starts on page 1, which turns load-more back
                    // on after an earlier category used up its pages.
                    goodsList.setHasMoreData(true);
                }
                // The empty view and the list are swapped only when the empty view was found in
                // the layout.
                if (FreeExchangeFragment.this.goodsAdapter.getItemCount() == 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        goodsList.setVisibility(View.GONE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                        goodsList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 为界面组件设置事件监听器
     * 包括类目菜单和商品列表的点击、焦点变化、边界事件等
     */
    private void initListeners() {
        // 类目菜单项监听，处理焦点和选中事件
        menuList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // 类目获得焦点时隐藏焦点边框
                focusBorder.setVisible(false);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // 类目被选中时加载对应商品
                onMenuSelected(position);
            }
        });
        // 商品列表项监听，处理焦点和点击事件
        goodsList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // 商品获得焦点时显示焦点边框并设置位置
                moveFocusTo(itemView, 1.05f, DensityUtil.dpToPx(5.0f));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // 商品被点击时跳转到商品详情页
                Bundle bundle = new Bundle();
                // The position is looked up in the goods adapter, and the type value 5 is passed
                // on to the detail screen unchanged.
                bundle.putString("id", FreeExchangeFragment.this.goodsAdapter.getItem(position).id);
                bundle.putInt("type", 5);
                navigateWithArgs(R.id.action_freeExchangeFragment_to_goodsDetailFragment,bundle);
            }
        });

        menuList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // While the menu has focus the border is hidden, and it is shown again once focus
                // leaves the menu.
                focusBorder.setVisible(!hasFocus);
            }
        });

        goodsList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The goods list shows the border only while it holds focus, which is the opposite
                // of the menu listener.
                focusBorder.setVisible(hasFocus);
            }
        });


        goodsList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                // Returning false leaves the key unconsumed, so the toast is only a hint, and
                // normal focus handling still runs for every direction.
                if (direction == View.FOCUS_DOWN) {
                    if (!goodsList.hasMoreData()) {
                        ToastUtils.showShort("暂时没有更多商品了");
                    }
                }
                return false;
            }
        });
        goodsList.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading flag is cleared first, so any branch below can trigger another
                // load-more later.
                goodsList.setLoadingMore(false);
                // The last delivered page decides what happens next; with no page at all, loading
                // stops.
                GoodsPageBean goodsPage = viewModel.freeExchangeGoodsLiveData.getValue();
                if (goodsPage == null) {
                    goodsList.setHasMoreData(false);
                    return;
                }
                // 未到最后一页时加载下一页
                if (goodsPage.page != goodsPage.pages) {
                    // For example, if the last response had page 2 of pages 3, page becomes 3 and
                    // that page is requested for the stored categoryId.
                    page++;
                    viewModel.loadFreeExchangeGoods(categoryId, page);
                } else {
                    goodsList.setHasMoreData(false);
                }
            }
        });
    }

    /**
     * 加载指定类目下的商品列表（第一页）
     *
     * @param categoryId 类目ID
     */
    private void loadGoods(String categoryId) {
        // The chosen category and page 1 are stored before the request, so later load-more calls
        // page within this category.
        this.categoryId = categoryId;
        this.page = 1;
        viewModel.loadFreeExchangeGoods(categoryId, page);
    }

    /**
     * 处理类目选择事件
     *
     * @param position 选中的类目位置
     */
    private void onMenuSelected(int position) {
        FreeExchangeMenuBean value = viewModel.freeExchangeMenuLiveData.getValue();
        if (value == null) {
            return;
        }
        // The id comes from the menu adapter; the LiveData value serves only as a check that a
        // menu has loaded.
        String categoryId = menuAdapter.getItem(position).id;
        loadGoods(categoryId);
    }
}
