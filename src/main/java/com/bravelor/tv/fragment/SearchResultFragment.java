/*
 * Shows the goods found for the keyword passed in the fragment arguments, using the HomeViewModel
 * shared with the hosting activity. onCreate clears the shared search result and starts the search
 * before the view exists, and onViewCreated observes that result once the list views are bound.
 * Each non-null result builds a new adapter whose class is chosen from the result's displayType.
 * The click listener later reads that adapter's class to pick the detail screen and the "type"
 * argument. Every result marks the list as having no more data, so pressing down at its bottom
 * edge shows a toast.
 */
package com.bravelor.tv.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.bravelor.tv.adapter.search.SearchDefaultGoodsAdapter;
import com.bravelor.tv.adapter.search.SearchFortuneGoodsAdapter;
import com.bravelor.tv.adapter.search.SearchFreeExchangeGoodsAdapter;
import com.bravelor.tv.adapter.search.SearchRebateGoodsAdapter;
import com.bravelor.tv.adapter.search.SearchShopGoodsAdapter;
import com.bravelor.tv.bean.TopicGoodsBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.viewmodel.HomeViewModel;

/**
 * 搜索结果
 */
public class SearchResultFragment extends BaseFragment {


    /**
     * Scoped to the hosting activity, so this fragment sees the same HomeViewModel and search
     * result as the activity.
     */
    private HomeViewModel viewModel;
    /**
     * Replaced on every non-null result; its concrete class is the only record of the displayType
     * that the click listener reads to pick a destination.
     */
    private CommonRecyclerViewAdapter<TopicGoodsBean.TopicGoods> adapter;

    /**
     * Never null once onCreate has run, because a missing argument becomes an empty string.
     */
    private String keywords;
    private TextView titleView;
    private TvRecyclerView goodsList;
    /**
     * Shown in place of goodsList when a result has zero items, and hidden otherwise.
     */
    private View emptyView;


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        Bundle arguments = getArguments();
        keywords = arguments.getString("keywords");
        // Falling back to an empty string gives the title and loadSearchResults a non-null
        // keyword.
        if (keywords == null) {
            keywords = "";
        }
        // The request starts before the view exists. The result arrives through the observer
        // registered in onViewCreated; an earlier search's result is dropped first so that it
        // never shows under this keyword.
        viewModel.searchResultLiveData.setValue(null);
        viewModel.loadSearchResults(keywords);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goodsList = view.findViewById(R.id.goodsList);
        emptyView = view.findViewById(R.id.emptyView);
        titleView = view.findViewById(R.id.title);
        titleView.setText(keywords);
        initListeners();
        goodsList.setSpacingWithMargins(DensityUtil.dpToPx(30.0F), DensityUtil.dpToPx(25.0F));
        goodsList.setSelectedItemAtCentered(true);

        // Bound to the view lifecycle, so a recreated view registers again and receives the
        // current result again. A null value means cleared or not yet loaded, and is skipped.
        viewModel.searchResultLiveData.observe(getViewLifecycleOwner(), new Observer<TopicGoodsBean>() {
            @Override
            public void onChanged(TopicGoodsBean topicGoodsBean) {
                if (topicGoodsBean == null) {
                    return;
                }
                // Values 1 to 4 each pick a dedicated adapter; any other value, for example 0 or
                // 7, falls through to the default adapter.
                int displayType = topicGoodsBean.displayType;
                if (displayType == 1){
                    adapter = new SearchFreeExchangeGoodsAdapter(getContext());
                } else if (displayType == 2) {
                    adapter = new SearchRebateGoodsAdapter(getContext());
                }else if (displayType == 3){
                    adapter = new SearchShopGoodsAdapter(getContext());
                }else if (displayType == 4){
                    adapter = new SearchFortuneGoodsAdapter(getContext());
                }else {
                    adapter = new SearchDefaultGoodsAdapter(getContext());
                }

                // The item count of the freshly filled adapter decides whether the list or the
                // empty view is visible.
                adapter.setData(topicGoodsBean.list);
                goodsList.setAdapter(adapter);
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    goodsList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    goodsList.setVisibility(View.VISIBLE);
                }

                // Search results are not paged, so the list is marked complete and the down-key
                // listener below shows its toast at the last row.
                goodsList.setHasMoreData(false);
            }
        });
    }

    private void initListeners() {
        goodsList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Selection hands the item view to moveFocusTo with a 1.05 factor and 5dp
                // converted to pixels.
                moveFocusTo(itemView, 1.05f, DensityUtil.dpToPx(5.0F));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Bundle bundle = new Bundle();
                // The plain goods detail screen is the default; only the fortune and shop adapters
                // switch to other actions. For example a rebate adapter sends type 3 to goods
                // detail, and so does the default adapter.
                int action = R.id.action_searchResultFragment_to_goodsDetailFragment;
                // position indexes the adapter currently set on goodsList, which is the same
                // object held in the adapter field.
                bundle.putString("id", adapter.getItem(position).id);
                if (adapter instanceof SearchFreeExchangeGoodsAdapter) {
                    bundle.putInt("type", 5);
                } else if (adapter instanceof SearchRebateGoodsAdapter) {
                    bundle.putInt("type", 3);
                } else if (adapter instanceof SearchFortuneGoodsAdapter) {
                    action = R.id.action_searchResultFragment_to_fortuneGoodsDetailFragment;
                    bundle.putInt("type", 6);
                } else if (adapter instanceof SearchShopGoodsAdapter) {
                    action = R.id.action_searchResultFragment_to_treasureGoodsDetailFragment;
                    bundle.putInt("type", 4);
                } else {
                    bundle.putInt("type", 3);
                }
                navigateWithArgs(action, bundle);
            }
        });

        goodsList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {
                // Only a down press at the border is checked. Returning false leaves the key event
                // unclaimed by this listener.
                if (direction == View.FOCUS_DOWN) {
                    if (!goodsList.hasMoreData()) {
                        ToastUtils.showShort("\u6682\u65f6\u6ca1\u6709\u66f4\u591a\u5546\u54c1\u4e86");
                    }
                }
                return false;
            }
        });
    }
}
