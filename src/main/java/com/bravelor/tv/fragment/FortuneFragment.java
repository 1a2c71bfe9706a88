/*
 * This fragment shows the current treasure goods in a TV grid over a background picture. Both come
 * from an activity-scoped HomeViewModel whose load is triggered in onCreate. onViewCreated
 * observes the view model's LiveData: a new background picture is loaded into the image view, and
 * a new goods bean replaces the adapter's list and redraws it. Selecting an item moves the focus
 * highlight. Clicking an item navigates to the detail screen with the item's id and a type of 6.
 * The grid never loads further pages, so pressing down at the bottom only shows a toast.
 */
package com.bravelor.tv.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.bravelor.tv.adapter.FortuneGoodsAdapter;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.bean.TreasureGoodsBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.viewmodel.HomeViewModel;

import java.util.ArrayList;

public class FortuneFragment extends BaseFragment {
    private TvRecyclerView goodsList;
    private FortuneGoodsAdapter goodsAdapter;
    private HomeViewModel viewModel;
    private ImageView backgroundImage;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fortune;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is scoped to the activity, so other fragments of that activity share this
        // view model. The load starts before any view exists, and the result reaches the observers
        // registered later in onViewCreated.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        viewModel.loadTreasureGoods();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs after the view is gone and uses the field, which still refers to the last
        // created view's image view.
        recycleImage(backgroundImage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goodsList = view.findViewById(R.id.goodsList);
        backgroundImage = view.findViewById(R.id.bgImage);
        // The observer is tied to the view lifecycle, so it is dropped with the view and
        // registered again on the next onViewCreated.
        viewModel.pos9PicLiveData.observe(getViewLifecycleOwner(), new Observer<HomeBean.HomeBackgroundPic>() {
            @Override
            public void onChanged(HomeBean.HomeBackgroundPic homeBackgroundPic) {
                if (homeBackgroundPic == null) return;
                ImageLoader.loadWithoutMemoryCache(backgroundImage, homeBackgroundPic.picUrl);
            }
        });

        setupListeners();


        // The item spacing of 30dp and 25dp is converted to pixels for the current screen density.
        goodsList.setSpacingWithMargins(DensityUtil.dpToPx(30f), DensityUtil.dpToPx(25f));

        goodsAdapter = new FortuneGoodsAdapter(getContext());
        // The adapter gets an empty list before it is attached, so it has data to report before
        // the first response arrives.
        goodsAdapter.setData(new ArrayList<>());
        goodsList.setAdapter(goodsAdapter);
        goodsList.setSelectedItemAtCentered(true);
        viewModel.treasureGoodsLiveData.observe(getViewLifecycleOwner(), new Observer<TreasureGoodsBean>() {
            @Override
            public void onChanged(TreasureGoodsBean listBaseResponse) {
                // The list passed to setData is then extended in place. With fewer than 3 current
                // goods, all old goods are appended; for example, 2 current and 4 old give 6
                // entries before the redraw.
                goodsAdapter.setData(listBaseResponse.nowTreasureGoodsList);
                if (listBaseResponse.nowTreasureGoodsList.size() < 3) {
                    listBaseResponse.nowTreasureGoodsList.addAll(listBaseResponse.oldTreasureGoodsList);
                }
                goodsAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupListeners() {
        goodsList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // The selected item's highlight is scaled to 1.05 with a 5dp inset.
                moveFocusTo(itemView, 1.05f, DensityUtil.dpToPx(5f));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Bundle args = new Bundle();
                // The item is looked up by the clicked position in the adapter. The detail screen
                // reads "id", and "type" is fixed at 6 for this list.
                args.putString("id", goodsAdapter.getItem(position).id);
                args.putInt("type", 6);
                navigateWithArgs(R.id.action_fortuneFragment_to_fortuneGoodsDetailFragment, args);
            }
        });

        goodsList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View focused) {

                // The toast appears only for a down press at the grid's border once hasMoreData is
                // false. Returning false leaves the key event unconsumed.
                if (direction == View.FOCUS_DOWN) {
                    if (!goodsList.hasMoreData()) {
                        ToastUtils.showShort("暂时没有更多商品了");
                    }
                }
                return false;
            }
        });
        //触底
        goodsList.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The first bottom-reached event just marks the list as exhausted. No further page
                // is requested, so later down presses at the border show the toast.
                goodsList.setHasMoreData(false);
            }
        });
    }
}
