/*
 * Shows a paged grid of rebate goods over a background picture, and opens a goods detail screen
 * when an item is clicked. onViewCreated binds the views, requests page 1 from the activity-scoped
 * HomeViewModel and wires the list listeners. It then observes two LiveData streams: one refills
 * the adapter from each ProductPageBean, and the other loads the background image. Paging is
 * driven by pageIndex, which the load-more listener advances only while the last delivered page
 * differs from the page count. The focus border inherited from BaseFragment follows the selected
 * card and is hidden and dropped when the view is destroyed.
 */
package com.bravelor.tv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.bravelor.tv.adapter.RebateGoodsAdapter;
import com.bravelor.tv.bean.ProductPageBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.viewmodel.HomeViewModel;

import java.util.ArrayList;

public class RebateFragment extends BaseFragment {
    private HomeViewModel viewModel;
    private TvRecyclerView goodsList;
    private ImageView bgImage;
    /**
     * Page number of the most recent request; it is reset to 1 on each view creation so the
     * observer can tell the first page from later ones.
     */
    private int pageIndex = 1;
    private RebateGoodsAdapter goodsAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_rebate;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to the activity, so rebateGoodsLiveData and pos7PicLiveData are
        // shared with other fragments of the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
    }

    private void setupListeners() {
        goodsList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Passes a 1.05 scale and a 5dp value to moveFocusTo so the focus border tracks
                // the newly selected card.
                moveFocusTo(itemView, 1.05f, DensityUtil.dpToPx(5.0f));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Bundle bundle = new Bundle();
                // The detail screen gets the goods id plus a fixed type of 3 as its arguments.
                bundle.putString("id", goodsAdapter.getItem(position).id);
                bundle.putInt("type", 3);
                navigateWithArgs(R.id.action_rebateFragment_to_goodsDetailFragment, bundle);
            }
        });

        // 设置移动到最底部的按键监听事件
        goodsList.setOnInBorderKeyEventListener((direction, view) -> {
            if (direction == View.FOCUS_DOWN) {
                // 判断是否已经是最后一个
                if (!goodsList.hasMoreData()) {
                    ToastUtils.showShort("暂时没有更多商品了");
                }
            }
            // Returning false leaves the key unconsumed, so the list still handles the down press
            // after the toast.
            return false;
        });

        goodsList.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading flag is cleared at once because the next page arrives later through
                // rebateGoodsLiveData, not through this callback.
                goodsList.setLoadingMore(false);
                ProductPageBean value = viewModel.rebateGoodsLiveData.getValue();
                // A null value means no page has been delivered yet, and page equal to pages means
                // the last page is shown. Example: page 3 of 3 stops paging, while page 2 of 3
                // requests page 3.
                if (value == null || value.page == value.pages) {
                    goodsList.setHasMoreData(false);
                    return;
                }
                pageIndex ++;
                viewModel.loadRebateGoods(pageIndex);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The background image is recycled only when the fragment itself is destroyed, not when
        // just its view goes away.
        recycleImage(bgImage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (focusBorder != null) {
            focusBorder.setVisible(false);
            focusBorder.getView().setVisibility(View.INVISIBLE);
            focusBorder = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goodsList = view.findViewById(R.id.goodsList);
        bgImage = view.findViewById(R.id.bgImage);
        // Reset before the request so the observer treats the delivered page as the first one and
        // restores focus to the top.
        pageIndex = 1;
        viewModel.loadRebateGoods(1);
        setupListeners();

        goodsList.setSpacingWithMargins(DensityUtil.dpToPx(30.0f), DensityUtil.dpToPx(25.0f));
        goodsAdapter = new RebateGoodsAdapter(getContext());
        // The adapter starts with an empty list so it has data before any page arrives.
        goodsAdapter.setData(new ArrayList<>());
        goodsList.setAdapter(goodsAdapter);
        goodsList.setSelectedItemAtCentered(true);
        initFocusBorder();
        focusBorder.setVisible(true);

        viewModel.rebateGoodsLiveData.observe(getViewLifecycleOwner(), productPageBean -> {
         // 设置列表数据
            goodsAdapter.setData(productPageBean.list);
            goodsAdapter.notifyDataSetChanged();
            // Only for page 1: the selection is posted 50 ms later rather than run at once after
            // the data change, and the has-more flag is set from the page count. Later pages leave
            // focus where it is.
            if (pageIndex == 1 && goodsList != null) {
                new Handler().postDelayed(() -> {
                    goodsList.setSelection(0);
                    goodsList.requestDefaultFocus();
                }, 50);
                goodsList.setHasMoreData(productPageBean.page != productPageBean.pages);
            }
        });

        viewModel.pos7PicLiveData.observe(getViewLifecycleOwner(), homeBackgroundPic -> {
            if (homeBackgroundPic == null) {
                return;
            }
            // Uses loadWithoutMemoryCache for the background; a null picture leaves the previous
            // image in place.
            ImageLoader.loadWithoutMemoryCache(bgImage, homeBackgroundPic.picUrl);
        });
    }
}
