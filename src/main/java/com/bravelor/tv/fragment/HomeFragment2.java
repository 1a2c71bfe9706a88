/*
 * An Android TV home screen fragment. When its view is created it looks up its layout views and
 * gets the activity-scoped HomeViewModel; each non-null HomeBean from homePageLiveData then fills
 * the backgrounds, two tab strips, a top image, four channel cards and four product rows of three
 * slots each. Every bound card keeps its data item as its view tag, and OK or Enter on a card goes
 * through onItemKey, which picks the destination from the tag's class. Focus changes show the
 * shared focus border and scroll the content, and lastFocusedView lets focus come back when the
 * fragment is shown again. The back key needs two presses to exit.
 */
package com.bravelor.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.bumptech.glide.Glide;
import com.owen.tab.TvTabLayout;
import com.owen.widget.RoundFrameLayout;
import com.bravelor.tv.App;
import com.bravelor.tv.MainActivity;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.util.NumberUtils;
import com.bravelor.tv.view.LoyeeScrollview;
import com.bravelor.tv.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as MainActivity's activity listener in onAttach, onResume and onHiddenChanged, and
 * unregistered with null in onDetach.
 */
public class HomeFragment2 extends BaseFragment implements MainActivity.ActivityListener {

    private View topTabContainer;
    private View centerTabContainer;
    private ImageView bgImage;
    private ImageView bgImage2View;
    private ImageView logoImage;
    private LoyeeScrollview scroller;
    private LoyeeScrollview bgScrollView;
    private HomeViewModel viewModel;
    private RoundFrameLayout mainKvView;

    /**
     * Display height in pixels, read once in onViewCreated; updateFocusScroll uses it to place a
     * focused card near the vertical middle of the screen.
     */
    private int screenHeight;
    private View moreTextView;
    private View recommendView1;
    private View recommendView2;
    private View recommendView3;
    private View recommendView4;

    private View rebateGoodsView1;
    private View rebateGoodsView2;
    private View rebateGoodsView3;
    private View freeGoodsView1;
    private View freeGoodsView2;
    private View freeGoodsView3;
    private View freeExchangeTitleView;

    /**
     * Created when the fragment is constructed, using that thread's looper; only used to delay
     * focus scrolling by 50 ms.
     */
    private Handler handler = new Handler();
    private View treasureGoodsView1;
    private View treasureGoodsView2;
    private View treasureGoodsView3;
    private View treasureTitleView;
    /**
     * Starts at 0, so the first back press always gives a gap far above 2000 ms and shows the
     * toast instead of exiting.
     */
    private long lastBackPressTime = 0;
    private View fortuneGoodsView1;
    private View fortuneTitleView;
    private View fortuneGoodsView2;
    private View fortuneGoodsView3;
    private View rebateTitleView;
    /**
     * Only read in setupTabs: when it is non-null, the tab whose type equals its type is added as
     * selected; when it is null, tabs go through the plain addTab overload.
     */
    private HomeBean.HomeBackgroundPic selectedTab;
    /**
     * Written by scaleFocusedView and by the key listeners of the search box and tab strips;
     * onHiddenChanged uses it to choose which view gets focus back.
     */
    View lastFocusedView;

    /**
     * Type 0 returns without navigating, and types 3 to 6 open their section screens with
     * fromHome=true. Types 7 and 8 navigate without arguments, and any other value does nothing.
     * For example, a channel card whose type is 5 opens the free-exchange screen.
     */
    private void navigateByType(int type, String targetTabName) {
        if (type == 0){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromHome", true);
        switch (type) {
            case 3:
                navigateWithArgs(R.id.action_homeFragment2_to_rebateFragment, bundle);
                break;

            case 4:
                navigateWithArgs(R.id.action_homeFragment2_to_gouwubaoFragment, bundle);
                break;

            case 5:
                navigateWithArgs(R.id.action_homeFragment2_to_freeExchangeFragment, bundle);
                break;

            case 6:
                navigateWithArgs(R.id.action_homeFragment2_to_fortuneFragment, bundle);
                break;
            case 7:
                navigateTo(R.id.action_homeFragment2_to_videoRoomFragment);
                break;
            case 8:
                navigateTo(R.id.action_homeFragment2_to_protocolFragment);
                break;

        }
    }



    /**
     * The tag's class decides where to go, and a view with no tag or another kind of tag does
     * nothing. mainKv carries fiveCardList item 0, a HomeChannelItem, so the top image navigates
     * by that item's type, the same way as the four channel cards.
     */
    private void onItemKey(View item, int keyCode, KeyEvent event) {
        Object tag = item.getTag();
        if (tag instanceof HomeBean.HomeChannelItem){
            HomeBean.HomeChannelItem homeChannelItem = (HomeBean.HomeChannelItem) tag;
            navigateByType(homeChannelItem.type, "");
        } else if (tag instanceof HomeBean.HomeTopicItem){
            openGroupBuyDetail((HomeBean.HomeTopicItem) tag);
        } else if (tag instanceof HomeBean.HomeNewGoodsItem){
            openNewGoodsDetail((HomeBean.HomeNewGoodsItem) tag);
        } else if (tag instanceof HomeBean.HomeBenefitItem){
            openBenefitDetail((HomeBean.HomeBenefitItem) tag);
        }else if (tag instanceof HomeBean.HomeNowTreasureItem || tag instanceof HomeBean.HomeOldTreasureItem){
            openFortuneDetail((HomeBean.HomeNowTreasureItem)tag);
        }
    }

    /**
     * 绑定拼团商品数据
     *
     * @param view 商品视图
     * @param item 拼团商品数据
     */
    private void bindGroupBuyItem(View view, HomeBean.HomeTopicItem item) {
        // A slot becomes visible only when an item is bound to it; slots past the end of the list
        // keep whatever state they had.
        view.setVisibility(View.VISIBLE);

        // 商品图片
        ImageView ivImage = view.findViewById(R.id.image);
        Glide.with(App.getInstance()).load(item.picUrl).into(ivImage);

        // 价格区域
        TextView priceTitle = view.findViewById(R.id.tvPriceTitle);
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(item.name);

        TextView tvPrice = view.findViewById(R.id.price);
        double showCashPrice;
        // Items with topicType 5 show topicPrice with its label; every other topicType hides the
        // label and shows cashPrice.
        if (item.topicType == 5) {
            // 拼团价格模式，显示价格标题和拼团价格
            priceTitle.setVisibility(View.VISIBLE);
            showCashPrice = item.topicPrice;
        } else {
            // 普通价格模式，隐藏价格标题，显示现金价格
            priceTitle.setVisibility(View.GONE);
            showCashPrice = item.cashPrice;
        }
        tvPrice.setText(NumberUtils.formatOneDecimal(showCashPrice, 1));

        // 原始价格（带删除线）
        TextView tvOriginPrice = view.findViewById(R.id.coinPrice);
        // Strike-through is added to the paint's existing flags, so anti-aliasing stays.
        tvOriginPrice.getPaint().setFlags(tvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The struck-through price always comes from counterPrice, whichever price was chosen
        // above.
        tvOriginPrice.setText("¥" + NumberUtils.formatOneDecimal(item.counterPrice, 0));

        // 团购人数
        TextView tvGroup = view.findViewById(R.id.tvGroup);
        tvGroup.setText(item.discountMember + "人团");

        // 商品返额说明
        TextView canExchange = view.findViewById(R.id.canExchange);
        // rewardPrice is multiplied by the cash price here, so it works as a rate. bindBenefitItem
        // divides rewardPrice as a coin count instead. The rounded cashPrice is used even when
        // topicPrice is the price on display.
        double returnPrice = item.rewardPrice * NumberUtils.roundToOneDecimal(item.cashPrice);
        // The "+100新币奖励" tail is fixed text and does not come from the item.
        canExchange.setText("商品返额"+NumberUtils.formatTwoDecimals(returnPrice, 2)+"元"+"+100新币奖励");
        // 保存数据对象，按键时使用
        view.setTag(item);
    }


    /**
     * 绑定新品商品数据
     *
     * @param view 商品视图
     * @param item 新品商品数据
     */
    private void bindNewGoodsItem(View view, HomeBean.HomeNewGoodsItem item) {
        view.setVisibility(View.VISIBLE);
        // 商品图片
        ImageView ivImage = view.findViewById(R.id.image);
        Glide.with(App.getInstance()).load(item.picUrl).into(ivImage);
        // 商品标题
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(item.name);
        // 零售价
        TextView tvOriginPrice = view.findViewById(R.id.coinPrice);
        // Only the retail price is shown, and no strike-through flag is set on this view, unlike
        // the other card types.
        tvOriginPrice.setText(NumberUtils.formatOneDecimal(item.retailPrice,1));
        // 保存数据对象，按键时使用
        view.setTag(item);
    }


    /**
     * 打开拼团详情页
     * @param item 拼团商品数据
     */
    private void openGroupBuyDetail(HomeBean.HomeTopicItem item){
        // 拼团商品详情页，传递商品id参数
        Bundle bundle = new Bundle();
        bundle.putString("id", item.id);
        // The type codes sent to detail screens are 4 for group buy, 5 for new goods, 3 for
        // benefit and 6 for fortune. Group buy goes to treasureGoodsDetailFragment, while new
        // goods and benefit share goodsDetailFragment and differ only in this type.
        bundle.putInt("type", 4);
        bundle.putBoolean("fromHome",true);
        navigateWithArgs(R.id.treasureGoodsDetailFragment, bundle);
    }

    /**
     * 打开新品详情页
     * @param item 新品商品数据
     */
    private void openNewGoodsDetail(HomeBean.HomeNewGoodsItem item){
        // 新品详情页，传递商品id参数
        Bundle bundle = new Bundle();
        bundle.putString("id", item.id); // id参数
        bundle.putInt("type", 5); // type参数
        bundle.putBoolean("fromHome",true);
        navigateWithArgs(R.id.goodsDetailFragment, bundle);
    }

    private void bindBenefitItem(View view, HomeBean.HomeBenefitItem item) {
        view.setVisibility(View.VISIBLE);
        // 商品图片
        ImageView ivImage = view.findViewById(R.id.image);
        Glide.with(App.getInstance()).load(item.picUrl).into(ivImage);

        // 商品标题
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(item.name);

        // 现金价格
        TextView tvCashPrice = view.findViewById(R.id.price);
        tvCashPrice.setText(NumberUtils.formatOneDecimal(item.cashPrice, 1));

        // 原价（带删除线）
        TextView tvOriginPrice = view.findViewById(R.id.coinPrice);
        tvOriginPrice.getPaint().setFlags(tvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvOriginPrice.setText("¥" + NumberUtils.formatOneDecimal(item.counterPrice, 0));

        // 立返金额（计算rewardPrice的万值显示）
        TextView tvReturnCount = view.findViewById(R.id.returnCoin);
        // Worked example: a rewardPrice of 25000 gives 2.5, which passes the >= 1 test and is
        // shown as a count in ten-thousands. A rewardPrice of 8000 gives 0.8 and falls to the else
        // branch, which prints the raw rewardPrice.
        double rewardInTenThousand = item.rewardPrice / 10000.0;
        if (rewardInTenThousand >= 1) {
            tvReturnCount.setText("立返" + NumberUtils.formatOneDecimal(rewardInTenThousand, 1) + "万新币");
        } else {
            tvReturnCount.setText("立返" + NumberUtils.formatOneDecimal(item.rewardPrice, 1) + "新币");
        }

        // 兑换价值（计算并显示现金的等值金额）
        TextView tvCashValue = view.findViewById(R.id.canExchange);
        // This equals rewardPrice / 1000 whichever label branch ran, so a rewardPrice of 25000
        // gives an exchange value of 25.
        double exchangeValue = rewardInTenThousand * 10;
        tvCashValue.setText("可兑换价值" + NumberUtils.formatOneDecimal(NumberUtils.roundToOneDecimal(exchangeValue), 1) + "元商品");

        // 保存数据对象，按键时使用
        view.setTag(item);
    }

    private void openBenefitDetail(HomeBean.HomeBenefitItem item){
        // 福利购详情页，传递商品id参数
        Bundle bundle = new Bundle();
        bundle.putString("id", item.id); // id参数
        bundle.putInt("type", 3); // type参数
        bundle.putBoolean("fromHome",true);
        navigateWithArgs(R.id.goodsDetailFragment, bundle);
    }

    private void bindFortuneItem(View view, HomeBean.HomeNowTreasureItem item ){
        view.setVisibility(View.VISIBLE);
        // 商品图片
        ImageView ivImage = view.findViewById(R.id.image);
        Glide.with(App.getInstance()).load(item.picUrl).into(ivImage);

        // 每次消耗新币
        TextView tvCostCoin = view.findViewById(R.id.costCoin);
        // The per-try coin cost and the struck-through original price below both come from
        // item.price.
        tvCostCoin.setText(NumberUtils.formatOneDecimal(item.price, 0) + "新币/次");
        // 商品标题
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(item.name);

        // 现金价格
        TextView tvCashPrice = view.findViewById(R.id.price);
        // The cash price on fortune cards is the fixed text "0", not an item field.
        tvCashPrice.setText("0");

        // 原价（带删除线）
        TextView tvOriginPrice = view.findViewById(R.id.coinPrice);
        tvOriginPrice.getPaint().setFlags(tvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvOriginPrice.setText("¥" + NumberUtils.formatOneDecimal(item.price, 1));
        // 保存数据对象，按键时使用
        view.setTag(item);
    }

    private void openFortuneDetail(HomeBean.HomeNowTreasureItem item) {
        // 福运屋详情页，传递商品id参数
        Bundle bundle = new Bundle();
        bundle.putString("id", item.id);
        bundle.putInt("type", 6); // type参数
        bundle.putBoolean("fromHome",true);
        // Fortune items open fortuneGoodsDetailFragment, which is separate from the group-buy and
        // goods detail screens.
        navigateWithArgs(R.id.fortuneGoodsDetailFragment, bundle);
    }

    /**
     * bindTabs calls this twice, for the top strip and then the center strip, so both strips get
     * identical listeners and the same tab list.
     */
    private void setupTabs(HomeBean bean,TvTabLayout tvTabLayout,View parentView){
        // 设置搜索框
        TextView searchTextView = parentView.findViewById(R.id.searchTextView);
        // Only gaining focus scales the border; losing focus leaves it to the next focused view.
        searchTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus){
                scaleFocusedView(v,1.1f, DensityUtil.dpToPx(18));
            }
        });
        searchTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event here, including key-up, records the search box as the last
                // focused view before the key is checked.
                lastFocusedView = v;
                // Only the down event of center or Enter is consumed; other keys return false so
                // normal focus movement still happens.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    navigateTo(R.id.action_homeFragment2_to_searchFragment);
                    return true;
                }
                return false;
            }
        });

        tvTabLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                lastFocusedView = v;
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction()== KeyEvent.ACTION_DOWN){
                    TvTabLayout tabLayout = (TvTabLayout) v;
                    TvTabLayout.Tab currentTab = tabLayout.getSelectedTab();
                    HomeBean.HomeNavigationItem navigationItem = (HomeBean.HomeNavigationItem) currentTab.getTag();
                    // Enter on a tab goes to tabEnteredLiveData, observed in onCreate to open the
                    // tab's screen, while a plain selection change goes to
                    // tabSelectedLiveData, observed to keep both strips in sync.
                    viewModel.tabEnteredLiveData.setValue(navigationItem);
                    return true;
                }
                return false;
            }
        });
        tvTabLayout.setOnTabSelectedListener(new TvTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TvTabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TvTabLayout.Tab tab) {
                HomeBean.HomeNavigationItem navigationItem = (HomeBean.HomeNavigationItem) tab.getTag();
                // bindTabs observes this value and selects the matching index in both strips,
                // which keeps them in step.
                viewModel.tabSelectedLiveData.setValue(navigationItem);
            }

            @Override
            public void onTabUnselected(TvTabLayout.Tab tab) {

            }
        });
        // Clearing first means a later HomeBean rebuilds the strip instead of adding its tabs a
        // second time.
        tvTabLayout.removeAllTabs();
        for (HomeBean.HomeNavigationItem item:bean.navigation) {
            TvTabLayout.Tab tab = tvTabLayout.newTab();
            tab.setText(item.name);
            tab.setTag(item);
            if (selectedTab != null) {
                if (item.type == selectedTab.type) {
                    tvTabLayout.addTab(tab, true);
                } else {
                    tvTabLayout.addTab(tab, false);
                }
            }else{
                tvTabLayout.addTab(tab);
            }
        }
        // Both strips request focus in turn; the center strip is set up second, so its request
        // comes later.
        tvTabLayout.requestFocus();
        try {
            // Puts icon_tab_bg on the first child of the strip's first child. Any exception, for
            // example when there are no tabs, is printed and ignored so binding goes on.
            ViewGroup tabLayoutContent = (ViewGroup) tvTabLayout.getChildAt(0);
            View child = tabLayoutContent.getChildAt(0);
            child.setBackgroundResource(R.drawable.icon_tab_bg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadBackgrounds(HomeBean bean){
        List<HomeBean.HomeBackgroundPic> backgroundPicList = bean.backgroundPicList;
        for (HomeBean.HomeBackgroundPic item:backgroundPicList) {
            String url = item.picUrl;
            // Position 4 loads into bgImage and 5 into bgImage2View, both skipped when the URL is
            // empty and both loaded without memory cache. Position 12 loads the logo even when its
            // URL is empty, and other positions are ignored.
            switch (item.position) {
                case 4:
                    if (!TextUtils.isEmpty(url)){
                        ImageLoader.loadWithoutMemoryCache(bgImage, url);
                    }
                    break;
                case 12:
                    ImageLoader.load(logoImage, url);
                    break;
                case 5:
                    if (!TextUtils.isEmpty(url)){
                        ImageLoader.loadWithoutMemoryCache(bgImage2View, url);
                    }
                    break;
            }
        }
    }

    private void bindViews(View v){
        moreTextView = v.findViewById(R.id.llMoreText);
        logoImage = v.findViewById(R.id.ivLogo);
        bgImage = v.findViewById(R.id.bgImage);
        bgImage2View = v.findViewById(R.id.bgImage2);
        topTabContainer = v.findViewById(R.id.topTabContainer);
        centerTabContainer = v.findViewById(R.id.centerTabContainer);
        scroller = v.findViewById(R.id.myscroller);
        bgScrollView = v.findViewById(R.id.bgScrollview);
        mainKvView = v.findViewById(R.id.mainKv);
        // 获取商品推荐
        recommendView1 = v.findViewById(R.id.recommendView1);
        recommendView2 = v.findViewById(R.id.recommendView2);
        recommendView3 = v.findViewById(R.id.recommendView3);
        recommendView4 = v.findViewById(R.id.recommendView4);
        rebateGoodsView1 = v.findViewById(R.id.rebateGoods1);
        rebateGoodsView2 = v.findViewById(R.id.rebateGoods2);
        rebateGoodsView3 = v.findViewById(R.id.rebateGoods3);
        freeGoodsView1 = v.findViewById(R.id.freeGoods1);
        freeGoodsView2 = v.findViewById(R.id.freeGoods2);
        freeGoodsView3 = v.findViewById(R.id.freeGoods3);
        rebateTitleView = v.findViewById(R.id.rebateTitleView);
        freeExchangeTitleView = v.findViewById(R.id.freeExchageTitleView);
        treasureTitleView = v.findViewById(R.id.treasureTitle);
        fortuneTitleView = v.findViewById(R.id.fortuneTitle);
        treasureGoodsView1 = v.findViewById(R.id.treasureGoods1);
        treasureGoodsView2 = v.findViewById(R.id.treasureGoods2);
        treasureGoodsView3 = v.findViewById(R.id.treasureGoods3);
        fortuneGoodsView1 = v.findViewById(R.id.fortuneGoods1);
        fortuneGoodsView2 = v.findViewById(R.id.fortuneGoods2);
        fortuneGoodsView3 = v.findViewById(R.id.fortuneGoods3);


        // The 19 views that share one focus listener and one key listener. Title views,
        // moreTextView and the search box are not in this list.
        ArrayList<View> menuViews = new ArrayList<>();
        menuViews.add(mainKvView);
        menuViews.add(topTabContainer.findViewById(R.id.tab_layout));
        menuViews.add(centerTabContainer.findViewById(R.id.tab_layout));
        menuViews.add(recommendView1);
        menuViews.add(recommendView2);
        menuViews.add(recommendView3);
        menuViews.add(recommendView4);
        menuViews.add(rebateGoodsView1);
        menuViews.add(rebateGoodsView2);
        menuViews.add(rebateGoodsView3);
        menuViews.add(freeGoodsView1);
        menuViews.add(freeGoodsView2);
        menuViews.add(freeGoodsView3);
        menuViews.add(treasureGoodsView1);
        menuViews.add(treasureGoodsView2);
        menuViews.add(treasureGoodsView3);
        menuViews.add(fortuneGoodsView1);
        menuViews.add(fortuneGoodsView2);
        menuViews.add(fortuneGoodsView3);

        for (View menuView:menuViews) {
            menuView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Both strips use the id tab_layout, so focus on either one selects tab 0 in
                    // both strips, and losing focus clears both selections. The focus border stays
                    // hidden while a strip has focus.
                    if (v.getId() == R.id.tab_layout){
                        // 隐藏焦点边框
                        focusBorder.setVisible(false);
                        // tablayout 获取焦点时，隐藏边框
                        TvTabLayout topTabLayout = topTabContainer.findViewById(R.id.tab_layout);
                        TvTabLayout centerTabLayout = centerTabContainer.findViewById(R.id.tab_layout);
                        if (hasFocus) {
                            topTabLayout.selectTab(0);
                            centerTabLayout.selectTab(0);
                        }else{
                            topTabLayout.clearSelection();
                            centerTabLayout.clearSelection();
                        }
                    }else{
                        if (hasFocus){
                            // 推荐位和主图获取焦点时，滚动到顶部
                            if (v.getId() == R.id.recommendView1 || v.getId() == R.id.recommendView2 || v.getId() == R.id.recommendView3 || v.getId() == R.id.recommendView4 || v.getId() == R.id.mainKv){
                                updateFocusScroll(v,true);
                            }else{
                                updateFocusScroll(v,false);
                            }

                        }
                    }
                }
            });
            menuView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        onItemKey(v,keyCode,event);
                        return true;
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                        // 最后一行不再向下移动焦点
                        if (v.getId() == R.id.fortuneGoods1 || v.getId() == R.id.fortuneGoods2 || v.getId() == R.id.fortuneGoods3){
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }



        scroller.setOnScrollChangedListener(new LoyeeScrollview.OnScrollListener() {
            @Override
            public void onScrolled() {
                // Copies the content scroll position onto the background scroller so the
                // backgrounds move with the content.
                bgScrollView.scrollTo(scroller.getScrollX(), scroller.getScrollY());

                Rect r = new Rect();
                scroller.getHitRect(r);
                // getLocalVisibleRect writes the center strip's visible area into r and returns
                // true if any part is on screen; the top strip is shown only while the center
                // strip is scrolled out of sight.
                if (centerTabContainer!=null && centerTabContainer.getLocalVisibleRect(r)){

                    topTabContainer.setVisibility(View.GONE);
                }else{
                    topTabContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 绑定福运屋业务
     * @param bean 接口返回的数据
     */
    private void bindFortuneSection(HomeBean bean){
        TextView fortuneTitle = fortuneTitleView.findViewById(R.id.title);
        fortuneTitle.setText("幸运屋推荐");

        // Binds at most the first three list items, in order, to slots 1 to 3; a shorter list
        // leaves later slots untouched. The list must be non-null because size() is called on it.
        // The other section binders follow the same pattern.
        for (int i = 0; i < 3 && i < bean.nowTreasureGoodsList.size(); i++) {
            HomeBean.HomeNowTreasureItem goodsItem = bean.nowTreasureGoodsList.get(i);
            View targetView = null;

            if (i == 0) {
                targetView = fortuneGoodsView1;
            } else if (i == 1) {
                targetView = fortuneGoodsView2;
            } else if (i == 2) {
                targetView = fortuneGoodsView3;
            }
            bindFortuneItem(targetView, goodsItem);
        }
    }

    /**
     * 绑定免费兑业务
     * @param bean 接口返回的数据
     */
    private void bindNewGoodsSection(HomeBean bean) {

        // 设置标题
        // 绑定免费兑业务
        TextView title = freeExchangeTitleView.findViewById(R.id.title);
        title.setText("免费兑推荐");

        // New-goods items fill the freeGoods slots under the free-exchange title.
        for (int i = 0; i < 3 && i < bean.newGoodsList.size(); i++) {
            HomeBean.HomeNewGoodsItem newGood = bean.newGoodsList.get(i);
            View targetView = null;

            if (i == 0) {
                targetView = freeGoodsView1;
            } else if (i == 1) {
                targetView = freeGoodsView2;
            } else if (i == 2) {
                targetView = freeGoodsView3;
            }
            bindNewGoodsItem(targetView, newGood);
        }
    }


    private void bindTopImage(HomeBean bean){
        // fiveCardList is split by index: item 0 feeds this top image, items 1 to 4 feed the four
        // channel cards, and any later items are not shown.
        if(bean.fiveCardList.size() <=0){
            return;
        }
        // With an empty picUrl, both the image and the tag keep their previous values, so an
        // earlier binding stays active.
        if (!TextUtils.isEmpty(bean.fiveCardList.get(0).picUrl)) {
            String url = bean.fiveCardList.get(0).picUrl;
            Glide.with(this.mainKvView).load(Uri.parse(url)).into((ImageView) this.mainKvView.findViewById(R.id.ivImage));
            mainKvView.setTag(bean.fiveCardList.get(0));
        }
    }

    private void bindBenefitSection(HomeBean bean){
        TextView title = rebateTitleView.findViewById(R.id.title);
        title.setText("返利购推荐");
        // Benefit items fill the rebateGoods slots.
        for (int i = 0; i < 3 && i < bean.newProductsBenefitList.size(); i++) {
            HomeBean.HomeBenefitItem benefitItem = bean.newProductsBenefitList.get(i);
            View targetView = null;

            if (i == 0) {
                targetView = rebateGoodsView1;
            } else if (i == 1) {
                targetView = rebateGoodsView2;
            } else if (i == 2) {
                targetView = rebateGoodsView3;
            }
            bindBenefitItem(targetView, benefitItem);
        }
    }

    /**
     * 设置中间的几个图块
     * @param bean 接口返回的home Bean
     */
    private void bindFiveCardChannels(HomeBean bean){
        List<HomeBean.HomeChannelItem> fiveCardList = bean.fiveCardList;
        // One item or fewer means only the top image has data, so every channel card is left
        // untouched. For example, 3 items bind recommendView1 and recommendView2 and leave
        // recommendView3 and recommendView4 unchanged.
        if (fiveCardList == null || fiveCardList.size()<=1){
            return;
        }
        if (fiveCardList.size()>1) {
            HomeBean.HomeChannelItem item = fiveCardList.get(1);
            Glide.with(this.recommendView1).load(Uri.parse(item.channelPicUrl)).into((ImageView) this.recommendView1.findViewById(R.id.image));
            recommendView1.setTag(item);
        }

        if (fiveCardList.size()>2) {
            HomeBean.HomeChannelItem item = fiveCardList.get(2);
            Glide.with(this.recommendView2).load(Uri.parse(item.channelPicUrl)).into((ImageView) this.recommendView2.findViewById(R.id.image));
            recommendView2.setTag(item);
        }
        if (fiveCardList.size()>3) {
            HomeBean.HomeChannelItem item = fiveCardList.get(3);
            Glide.with(this.recommendView3).load(Uri.parse(item.channelPicUrl)).into((ImageView) this.recommendView3.findViewById(R.id.image));
            recommendView3.setTag(item);
        }
        if (fiveCardList.size()>4) {
            HomeBean.HomeChannelItem item = fiveCardList.get(4);
            Glide.with(this.recommendView4).load(Uri.parse(item.channelPicUrl)).into((ImageView) this.recommendView4.findViewById(R.id.image));
            recommendView4.setTag(item);
        }
    }

    /**
     * 设置两个Tab
     * @param bean 接口数据
     */
    private void bindTabs(HomeBean bean){
        TvTabLayout tvTabLayout = topTabContainer.findViewById(R.id.tab_layout);
        setupTabs(bean,tvTabLayout, topTabContainer);
        TvTabLayout tvTabLayout2 = centerTabContainer.findViewById(R.id.tab_layout);
        setupTabs(bean,tvTabLayout2,centerTabContainer);
        // tab 切换时，同步两个tablayout的选中
        viewModel.tabSelectedLiveData.observe(getViewLifecycleOwner(), new Observer<HomeBean.HomeNavigationItem>() {
            @Override
            public void onChanged(HomeBean.HomeNavigationItem homeNavigationItem) {
                List<HomeBean.HomeNavigationItem> items = viewModel.homePageLiveData.getValue().navigation;
                if (items == null || tvTabLayout == null){
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    // Matching is done by navigation id, not type, and the position found in the
                    // current navigation list is selected in both strips.
                    if (homeNavigationItem.id == items.get(i).id){
                        // 同步两个tab的选中
                        tvTabLayout.selectTab(i);
                        tvTabLayout2.selectTab(i);
                    }
                }
            }
        });
    }

    /**
     * 设置拼团的几个图块
     * @param bean 接口返回的数据
     */
    private void bindGroupBuySection(HomeBean bean){
        TextView title = treasureTitleView.findViewById(R.id.title);
        title.setText("购物宝推荐");
        // Group-buy items fill the treasureGoods slots under the shopping title, while treasure
        // items fill the fortune slots in bindFortuneSection.
        for (int i = 0; i < 3 && i < bean.grouponGoodsList.size(); i++) {
            HomeBean.HomeTopicItem goodsItem = bean.grouponGoodsList.get(i);
            View targetView = null;

            if (i == 0) {
                targetView = treasureGoodsView1;
            } else if (i == 1) {
                targetView = treasureGoodsView2;
            } else if (i == 2) {
                targetView = treasureGoodsView3;
            }
            bindGroupBuyItem(targetView, goodsItem);
        }
    }



    /**
     * Runs for each non-null homePageLiveData value. Each step overwrites what it binds, so a new
     * HomeBean refreshes the screen, but slots that the new, shorter lists no longer reach keep
     * their old items and tags.
     */
    private void bindData(HomeBean bean){
        loadBackgrounds(bean);
        bindTabs(bean);
        bindTopImage(bean);
        bindFiveCardChannels(bean);
        bindBenefitSection(bean);
        bindNewGoodsSection(bean);
        bindGroupBuySection(bean);
        bindFortuneSection(bean);
    }


    @Override
    int getLayoutResId() {
        return R.layout.fragment_home2;
    }

    /**
     * Passes the view on to BaseFragment.moveFocusTo and records it as lastFocusedView.
     */
    protected void scaleFocusedView(View newFocusedView, float scale, float roundRadius) {
        // A TextView always uses the 18dp corner radius, whatever roundRadius is passed in.
        moveFocusTo(newFocusedView, scale, newFocusedView instanceof TextView? DensityUtil.dpToPx(18) : roundRadius);
        // 记录最后获取焦点的view
        lastFocusedView = newFocusedView;
    }


    void updateFocusScroll(View view,boolean scrollToTop) {
        if (scrollToTop) {
            // The top row goes straight to scroll 0 and shows the "more" hint; the border is moved
            // only after the 50 ms delay.
            scroller.smoothScrollTo(0, 0);
            moreTextView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleFocusedView(view, 1.1f, DensityUtil.dpToPx(10));
                    focusBorder.setVisible(true);
                }
            }, 50);

        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the view's screen position after the delay, when the run executes, not
                    // when focus changed.
                    int[] coord = new int[2];
                    // 获取指定view在屏幕的x和y坐标
                    view.getLocationOnScreen(coord);
                    int top = coord[1];
                    int viewHeight = view.getMeasuredHeight();
                    // view相对屏幕居中位置的偏移
                    int extraHeight = top - (screenHeight - viewHeight) / 2;

                    int targetTop = (scroller.getScrollY()) + extraHeight;
                    // The scroll target is kept 50 dp above the centered position. If dpToPx(50)
                    // is 100, the example scrolls to 610 and hides the hint; a target at or below
                    // 0 scrolls to the top and shows the hint.
                    if (targetTop - DensityUtil.dpToPx(50) <= 0) {
                        scroller.smoothScrollTo(0, 0);
                        moreTextView.setVisibility(View.VISIBLE);
                    } else {
                        moreTextView.setVisibility(View.INVISIBLE);
                        scroller.smoothScrollTo(0, targetTop - DensityUtil.dpToPx(50));
                    }
                    scaleFocusedView(view, 1.1f, DensityUtil.dpToPx(10));
                    focusBorder.setVisible(true);
                }
            }, 50);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the fragment is hidden or not visible, every key returns false and the back timer
        // is left unchanged.
        if (isHidden() || !isVisible()){
            // 什么都不做
            return false;
        }
        long currentTime = System.currentTimeMillis();
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Worked example: a press at 10000 ms shows the toast and is recorded, and a press at
            // 11500 ms (1500 < 2000) exits. A press at 12100 ms instead (2100) shows the toast
            // again and restarts the window.
            if (currentTime - lastBackPressTime < 2000) {
                // 两次返回按钮点击间隔小于2秒，退出应用
                System.exit(0);
                return true;
            } else {
                // 提示并记录本次按下时间
                ToastUtils.showLong("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
        }
        // Keys other than back-down are not consumed here.
        return false;
    }

    /**
     * Set in onAttach by casting the host activity, so the host must be a MainActivity or the cast
     * throws.
     */
    private MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
        mainActivity.setActivityListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observed with the fragment, not its view, so a rebuilt view gets no replay of the last OK.
        new ViewModelProvider(getActivity()).get(HomeViewModel.class).tabEnteredLiveData.observe(this, item -> navigateByType(item.type, item.name));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only bgImage goes to BaseFragment.recycleImage; bgImage2View and the logo are not
        // passed.
        recycleImage(bgImage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters with null so the activity stops calling back into this fragment after
        // detach.
        mainActivity.setActivityListener(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown does work; hiding the fragment changes nothing here.
        if (!hidden){
            // 重新显示时，恢复上次获取焦点的view
            if (mainActivity != null) {
                mainActivity.setActivityListener(this);
            }
            View currentFocus = null;
            // Falls back to mainKv when nothing was focused before; with neither view available
            // the method returns early.
            if (lastFocusedView != null) {
                currentFocus = lastFocusedView;
                currentFocus.requestFocus();
            }else if (mainKvView!=null){
                mainKvView.requestFocus();
                currentFocus = mainKvView;
            }
            if (currentFocus == null){
                return;
            }
            // The same rules as the shared focus listener: a tab strip keeps the border hidden,
            // the top-row views scroll to the top, and other views, including the search box, are
            // centered.
            if (currentFocus.getId() == R.id.tab_layout){
                // 隐藏焦点边框
                focusBorder.setVisible(false);

            }else{
                if (currentFocus.getId() == R.id.recommendView1 || currentFocus.getId() == R.id.recommendView2 || currentFocus.getId() == R.id.recommendView3 || currentFocus.getId() == R.id.recommendView4 || currentFocus.getId() == R.id.mainKv){
                    updateFocusScroll(currentFocus,true);
                }else {
                    updateFocusScroll(currentFocus,false);
                }

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to home also takes the keys back from the screen that had them.
        mainActivity.setActivityListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Read before bindViews and before data arrives, because updateFocusScroll needs it as
        // soon as a card is focused.
        screenHeight =  wm.getDefaultDisplay().getHeight();
        // Must run before the observer below, since each bind step writes into the view fields
        // that bindViews assigns.
        bindViews(view);
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        viewModel.homePageLiveData.observe(getViewLifecycleOwner(), new Observer<HomeBean>() {
            @Override
            public void onChanged(HomeBean bean) {
                // A null value is skipped, so the screen keeps its last bound data.
                if (bean == null){
                    return;
                }
                bindData(bean);
            }
        });
    }
}
