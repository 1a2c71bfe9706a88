/*
 * Shows one goods item on a TV screen. onCreate reads the "id" and "type" arguments and starts the
 * detail request, whose result is put into detailLiveData. The observer set in onViewCreated
 * passes each value to showGoodsDetail, which fills the texts, loads the HTML description into a
 * TvWebView, builds the spec selector and draws the price panel for type 3 or 5. The selected
 * product is kept by overwriting fields of detailBean.info, and the text of specValueView doubles
 * as the current selection. While focus is inside webFrame, keys reach dispatchKeyEvent and are
 * forwarded to a MouseView drawn over the page.
 */
package com.bravelor.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.xptt.tv.R;

import com.bravelor.tv.MainActivity;
import com.bravelor.tv.base.net.http.BaseResponse;
import com.bravelor.tv.base.net.http.BaseResponseCallBack;
import com.bravelor.tv.bean.GoodsDetailBean;
import com.bravelor.tv.api.request.ApiRequests;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.NumberUtils;
import com.bravelor.tv.util.SpecUtils;
import com.bravelor.tv.view.GoodsViewGroup;
import com.bravelor.tv.view.SpecEntry;
import com.bravelor.tv.webview.MouseView;
import com.bravelor.tv.webview.TvWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registered as the activity's listener in onAttach and cleared in onDetach, so MainActivity can
 * pass key events to dispatchKeyEvent while this screen is attached.
 */
public class GoodsDetailFragment extends BaseFragment implements MainActivity.ActivityListener {

    private Button attendButton;
    private TextView nameView;
    private TextView briefView;
    private View freeExchangeView;
    private View treasureView;
    private View rebateView;
    private LinearLayout specContainer;
    private NestedScrollView specScrollView;
    /**
     * Holds the selected values joined into one label. The group click listener reads this text
     * back, so it is state as well as display.
     */
    private TextView specValueView;
    private LinearLayout moreSpecView;

    private FrameLayout webFrame;
    /**
     * Kept so that onDetach can clear the listener set on the same activity.
     */
    MainActivity mainActivity;
    /**
     * Carries the bean from the network callback to the view. It keeps the last value, so a view
     * created after the reply, or created again, still receives it, and the attend button reads it
     * on click.
     */
    MutableLiveData<GoodsDetailBean> detailLiveData = new MutableLiveData<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_rebate_detail;
    }

    /**
     * Read from the "type" argument in onCreate, before onViewCreated uses it. Only 3 and 5 choose
     * a panel and a price rule; other values leave the layout defaults and skip all price drawing.
     */
    private int goodsType;
    /**
     * Used for type 5. It shows retailPrice and resets the spec label from info.specifications, or
     * to the fixed fallback text when that list is empty. This overwrites the label that
     * showSpecifications cleared.
     */
    private void showCoinPrice(GoodsDetailBean detailBean)
    {
        TextView coinPriceView = freeExchangeView.findViewById(R.id.tvCoinPrice);
        coinPriceView.setText(NumberUtils.formatOneDecimal(detailBean.info.retailPrice,0));
        //Spec
        if (detailBean.info.specifications.size() > 0) {
            specValueView.setText(SpecUtils.joinSpecifications (detailBean.info.specifications));
        }
        else
        {
            specValueView.setText("默认");
        }
    }

    /**
     * Used for type 3. It shows the counter price struck through, the cash price, the reward and
     * the value it can be exchanged for, then rewrites the spec label the same way showCoinPrice
     * does.
     */
    private void showRebatePrice(GoodsDetailBean detailBean)
    {
        TextView counterPriceView = rebateView.findViewById(R.id.tvCounterPrice);
        TextView rebatePriceView = rebateView.findViewById(R.id.tvRebatePrice);
        counterPriceView.setText("¥"+ NumberUtils.formatOneDecimal(detailBean.info.counterPrice,0));
        counterPriceView.getPaint().setFlags(counterPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        rebatePriceView.setText(NumberUtils.formatOneDecimal(detailBean.info.cashPrice,1));
        TextView returnCoinView = rebateView.findViewById(R.id.returnCoin);
        TextView canExchangeView = rebateView.findViewById(R.id.canExchange);
        // The reward is divided by 10000 to pick the unit. For example, rewardPrice 25000 gives
        // coin 2.5, so the first text is used. rewardPrice 5000 gives 0.5, so the raw 5000 is
        // shown with the second text.
        double  coin = detailBean.info.rewardPrice / 10000.f;
        if (coin>=1.f) {
            returnCoinView.setText("立返" + NumberUtils.formatOneDecimal(coin,1) + "万新币");
        }
        else
            returnCoinView.setText("立返"+NumberUtils.formatOneDecimal(detailBean.info.rewardPrice,1)+"新币");

        // The exchange value is coin times ten, rounded. For example, 25000 gives 2.5 and then 25,
        // and 5000 gives 0.5 and then 5.
        double exchangeValue = NumberUtils.roundToOneDecimal(coin * 10.0);
        canExchangeView.setText("可兑换价值" + NumberUtils.formatOneDecimal(exchangeValue,1) + "元商品");
        //Spec
        if (detailBean.info.specifications.size() > 0) {
            specValueView.setText(SpecUtils.joinSpecifications (detailBean.info.specifications));
        }
        else
        {
            specValueView.setText("默认");
        }
        rebateView.setTag(detailBean);
    }

    /**
     * Resets the label and the selector, then picks the product whose prices and specs are copied
     * into info. With no products or no spec groups it returns early, and info keeps the server's
     * values. One product is copied as it is. With several products, the cheapest one is kept and
     * the more-spec toggle is shown.
     */
    private void showSpecifications(GoodsDetailBean detailBean)
    {
        specValueView.setText("默认");
        specContainer.removeAllViews();
        if (detailBean.productList == null || detailBean.productList.size() == 0)
            return;
        if (detailBean.specificationList == null || detailBean.specificationList.size() == 0)
            return;
        // With a single product there is nothing to choose, so both the toggle and the selector
        // list stay hidden.
        if (detailBean.productList.size() == 1) {
            GoodsDetailBean.GoodsProductItem p = detailBean.productList.get(0);
            moreSpecView.setVisibility(View.GONE);
            specScrollView.setVisibility(View.GONE);
            // Type 3 copies cash, counter and reward prices. Type 5 takes price as both cash and
            // retail price.
            if (goodsType == 3) {
                detailBean.info.cashPrice = p.cashPrice;
                detailBean.info.counterPrice = p.counterPrice;

                detailBean.info.rewardPrice = p.rewardPrice;

                detailBean.info.specifications = p.specifications;
            } else if (goodsType == 5) {
                detailBean.info.cashPrice = detailBean.info.retailPrice = p.price;
                detailBean.info.counterPrice = p.counterPrice;
                detailBean.info.rewardPrice = p.rewardPrice;
                detailBean.info.specifications = p.specifications;
            }
        }
        else
        {
            // start high so the loop below keeps the cheapest product
            detailBean.info.cashPrice = 10000000.0;
            detailBean.info.retailPrice = 10000000.0;
            for (GoodsDetailBean.GoodsProductItem p : detailBean.productList)
            {
                if (goodsType == 3)
                {
                    // Equal prices do not skip, so among ties the later product wins. For example,
                    // cash prices 30, 20, 20 keep the third product's specs.
                    if (p.cashPrice > detailBean.info.cashPrice) continue;
                    detailBean.info.cashPrice = p.cashPrice;
                }
                else if (goodsType == 5)
                {
                    if (p.price > detailBean.info.retailPrice) continue;
                    detailBean.info.cashPrice = detailBean.info.retailPrice = p.price;
                }
                else
                {
                    // For any other type every product is skipped, so info keeps the starting
                    // values set above.
                    continue;
                }
                detailBean.info.counterPrice = p.counterPrice;
                detailBean.info.rewardPrice = p.rewardPrice;
                detailBean.info.specifications = p.specifications;
            }
            moreSpecView.setVisibility(View.VISIBLE);
            // Made focusable so that D-pad navigation can land on the toggle.
            moreSpecView.setFocusable(true);
            moreSpecView.setFocusableInTouchMode(true);

            moreSpecView.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) return;
                moveFocusTo(v,1.0f,0);
            });
            // Center or Enter toggles the selector list, acting only on key down. While the list
            // is shown, webFrame cannot take focus, so D-pad moves stay among the spec items. The
            // key up falls through unconsumed.
            moreSpecView.setOnKeyListener((v, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)&& event.getAction()==KeyEvent.ACTION_DOWN)
                {
                    if (specScrollView.getVisibility()== View.VISIBLE) {
                        specScrollView.setVisibility(View.GONE);
                        webFrame.setFocusable(true);
                    }
                    else {
                        specScrollView.setVisibility(View.VISIBLE);
                        webFrame.setFocusable(false);
                    }
                    return true;
                }
                return false;
            });

        }
        // One params object is shared by every title and every item group. Its margins are raw
        // pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,5,10,5);
        // Each spec group adds a white title followed by its own GoodsViewGroup of values.
        for (GoodsDetailBean.GoodsSpecificationGroup g : detailBean.specificationList)
        {
            //title
            TextView titleView = new TextView(getContext());
            titleView.setText(g.name);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.parseColor("#ffffff"));
            specContainer.addView(titleView,params);
            //items
            GoodsViewGroup itemGroup = new GoodsViewGroup(getContext());
            List<SpecEntry> items = new ArrayList<>();
            // Starts at the first value. If several values appear in info.specifications, the last
            // matching index is kept.
            int selectItem = 0;
            for (int i=0;i<g.valueList.size();i++)
            {
                GoodsDetailBean.GoodsSpecificationGroup.GoodsSpecificationValue v = g.valueList.get(i);
                items.add(new SpecEntry(v.goodsId,v.value));
                if (SpecUtils.containsSpecification(detailBean.info.specifications,v.value))
                {
                    selectItem = i;
                }
            }
            itemGroup.setItems(items);
            itemGroup.setSelectedItem(selectItem);
            // A focused spec item gets the focus border with a 5 dp offset.
            itemGroup.setOnChildFocusChange((v, hasFocus) -> {
                if (!hasFocus) return;
                moveFocusTo(v,1.0f, DensityUtil.dpToPx(5));
            });
            itemGroup.setGroupClickListener((index, goodsId, newValue) -> {
                // The label text is split on commas and any whole value of this group is swapped
                // for the new one. This relies on the label listing values separated by commas.
                String value = specValueView.getText().toString();
                List<String> specifications = Arrays.asList(value.split(","));
                for (GoodsDetailBean.GoodsSpecificationGroup.GoodsSpecificationValue v : g.valueList)
                {
                    // Every value of this group is mapped to the new one. For example, the label
                    // "Red,64G" with group values Red and Blue and the pick Blue becomes
                    // "Blue,64G". Arrays.asList is fixed-size, but replaceAll only sets elements
                    // in place.
                    Collections.replaceAll(specifications, v.value, newValue);
                }
                specValueView.setText(SpecUtils.joinSpecifications(specifications));
                // Every product whose specs match is copied into info, so the last match wins. If
                // none matches, info keeps the earlier product.
                for (GoodsDetailBean.GoodsProductItem p : detailBean.productList)
                {
                    if (SpecUtils.matchesSpecifications(specifications,p.specifications))
                    {
                        if (goodsType == 3) {
                            detailBean.info.cashPrice = p.cashPrice;
                            detailBean.info.counterPrice = p.counterPrice;
                            detailBean.info.rewardPrice = p.rewardPrice;
                            detailBean.info.specifications = p.specifications;
                        }
                        else if (goodsType == 5)
                        {
                            detailBean.info.cashPrice = detailBean.info.retailPrice = p.price;
                            detailBean.info.counterPrice = p.counterPrice;
                            detailBean.info.rewardPrice = p.rewardPrice;
                            detailBean.info.specifications = p.specifications;
                        }
                    }
                }
                // Redrawing the panel also rewrites the label from info.specifications. When no
                // product matched, the label therefore goes back to the earlier product's values.
                if (goodsType == 3)
                {
                    showRebatePrice(detailBean);
                }
                else if (goodsType == 5)
                {
                    showCoinPrice(detailBean);
                }
            });

            specContainer.addView(itemGroup,params);
        }

    }
    /**
     * Runs for each bean the observer receives. showSpecifications must come first: it picks the
     * product and resets the label, and the price method then draws from the updated info.
     */
    private void showGoodsDetail(GoodsDetailBean detailBean) {
        if (detailBean == null || detailBean.info == null) {
            ToastUtils.showLong("商品信息错误,请退出重试");
            return;
        }

        nameView.setText(detailBean.info.name);
        briefView.setText(detailBean.info.brief);
        // The description is HTML text, not a URL. Relative links in it resolve against
        // about:blank.
        webView.loadDataWithBaseURL("about:blank", detailBean.info.detail, "text/html", "utf-8", null);
        showSpecifications(detailBean);
        if (goodsType == 3)
        {
            showRebatePrice(detailBean);
        }
        else if (goodsType == 5)
        {
            showCoinPrice(detailBean);
        }
    }

    /**
     * Runs a javascript: URL that caps each image at the page width and keeps its aspect ratio. It
     * is called from onPageFinished, so it applies after every load, including links followed
     * inside the view.
     */
    private void fitWebImages() {
        String JS = "javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];    " +
                "img.style.maxWidth = '100%';img.style.height='auto';" +
                "}" +
                "})()";
        webView.loadUrl(JS);
    }

    /**
     * Needs webView to exist, so it runs in onViewCreated after the view is created. JavaScript
     * must stay enabled, or fitWebImages has no effect. Mixed content is allowed only where the
     * API has that setting, which is Lollipop and later.
     */
    private void setUpWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        try {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        settings.setUserAgentString("(iPad; U; CPU OS 5_1 like Mac OS X) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/531.21.10");
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        // Both overloads load the target in this same WebView and return true, so links never
        // leave the page area. Newer WebView versions call the request overload, and older ones
        // call the string one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                fitWebImages();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("Good", "shouldOverrideUrlLoading request:" + request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("Good", "shouldOverrideUrlLoading:" + url);
                GoodsDetailFragment.this.webView.loadUrl(url);
                return true;
            }

        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are handled only while focus is inside webFrame. Returning false leaves the event
        // to the caller.
        if (!webFrame.hasFocus()) return false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // With no page history, Back is not consumed. Otherwise the page goes back once, on
            // key up, and the event still reaches the mouse view.
            if (!webView.canGoBack()) {
                Log.d("Good", "moveTaskToBack result:" + true);
                return false;
            }
            Log.d("Good", "goBack");
            if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
        }
        // Back with history, and every other key, is forwarded to the mouse view with the web view
        // it acts on. Each such event is then consumed.
        mouseView.handleKeyEvent(webView,event);
        // Left also moves focus to the attend button, after the mouse view has seen the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) attendButton.requestFocus();
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be MainActivity.
        mainActivity = (MainActivity) activity;
        mainActivity.setActivityListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity.setActivityListener(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A null arguments bundle throws here, and the catch shows the error toast. An empty
            // reply body is ignored, so the screen stays blank.
            String id = getArguments().getString("id");
            goodsType = getArguments().getInt("type");
            ApiRequests.loadGoodsDetail(id, new BaseResponseCallBack<BaseResponse<GoodsDetailBean>>() {
                @Override
                public void onSuccess(BaseResponse<GoodsDetailBean> data) {
                    if (data.data == null) return;
                    detailLiveData.setValue(data.data);
                }
            });
        } catch (Exception ex) {
            ToastUtils.showShort("商品信息查询出错，请退出重试");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Only screens opened with "fromHome" navigate, to the list screen matching their
            // type. Any failure is printed and swallowed.
            if (getArguments().getBoolean("fromHome")) {
                int type = getArguments().getInt("type");
                if (type == 3) {
                    navigateTo(R.id.rebateFragment);
                } else if (type == 5) {
                    navigateTo(R.id.freeExchangeFragment);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // The web view is removed from the layout before it is destroyed. webView and mouseView
        // are created again in the next onViewCreated.
        if (webFrame != null) webFrame.removeAllViews();
        if (webView != null) {
            webView.freeMemory();
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the shared focus border while this screen is not in front.
        if (focusBorder != null) focusBorder.setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attendButton = view.findViewById(R.id.btAttend);
        nameView = view.findViewById(R.id.tvName);
        briefView = view.findViewById(R.id.tvBrief);
        freeExchangeView = view.findViewById(R.id.freeExchageView);
        treasureView = view.findViewById(R.id.treasureView);
        rebateView = view.findViewById(R.id.rebateView);
        specContainer = view.findViewById(R.id.llSpecContainer);
        specScrollView = view.findViewById(R.id.llSpecContainerScrollview);
        webFrame = view.findViewById(R.id.webFrame);
        specValueView = view.findViewById(R.id.tvSpecValue);
        moreSpecView = view.findViewById(R.id.llMoreSpec);
        // Both views are created in code with the application context and added in this order, so
        // the mouse view is drawn above the page.
        WeakReference<Context> applicationContextWeakReference = new WeakReference<Context>(getActivity().getApplicationContext());
        webView = new TvWebView(applicationContextWeakReference.get());
        mouseView = new MouseView(applicationContextWeakReference.get());
        webFrame.addView(webView);
        webFrame.addView(mouseView);
        // Only the panel for the current type is shown. treasureView is hidden in both cases.
        if (goodsType == 3) {
            freeExchangeView.setVisibility(View.GONE);
            treasureView.setVisibility(View.GONE);
            rebateView.setVisibility(View.VISIBLE);
        } else if (goodsType == 5) {
            freeExchangeView.setVisibility(View.VISIBLE);
            rebateView.setVisibility(View.GONE);
            treasureView.setVisibility(View.GONE);
        }

        // Opens the QR code screen with the item's qrCodeUrl. Nothing happens until the detail has
        // arrived.
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsDetailBean detailBean = detailLiveData.getValue();
                if (detailBean == null || detailBean.info == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", detailBean.info.qrCodeUrl);
                navigateWithArgs(R.id.action_goodsDetailFragment_to_QRCodeFragment, bundle);
            }
        });

        setUpWebView();
        // Focus on the attend button closes the spec list and lets webFrame take focus again,
        // undoing the toggle's lock.
        attendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) return;
                specScrollView.setVisibility(View.GONE);
                webFrame.setFocusable(true);
                moveFocusTo(v,1.0f, DensityUtil.dpToPx(5));
            }
        });

        attendButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Down on key down moves focus into the page area.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
                    webFrame.requestFocus();
                    moveFocusTo(webFrame,1.0f,0);
                    return true;
                }

                return false;
            }
        });
        webFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) return;

                moveFocusTo(webFrame,1.0f,0);
            }
        });
        // Tied to the view lifecycle. A recreated view gets the held bean again and rebuilds the
        // whole screen from it.
        detailLiveData.observe(getViewLifecycleOwner(), new Observer<GoodsDetailBean>() {
            @Override
            public void onChanged(GoodsDetailBean detailBean) {
                if (detailBean == null) return;
                showGoodsDetail(detailBean);
            }
        });
        focusBorder.setVisible(true);
        // Runs 300 ms later on this thread's looper, after onViewCreated has returned, and gives
        // the page area the initial focus.
        new Handler().postDelayed(() -> {
            webFrame.requestFocus();
            moveFocusTo(webFrame,1.0f,DensityUtil.dpToPx(5));
        },300);

    }


    /**
     * Created in onViewCreated and destroyed in onDestroyView. Both are used by the key handling
     * and the page loading.
     */
    private TvWebView webView;
    private MouseView mouseView;
}
