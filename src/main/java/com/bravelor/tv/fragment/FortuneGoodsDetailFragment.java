/*
 * This fragment shows the detail of one treasure item. onCreate requests the detail by the "id"
 * argument and stores a non-null result in detailData. onViewCreated builds a TvWebView with a
 * MouseView above it inside webFrame and wires focus between the attend button and the frame. It
 * also observes detailData to fill the text views and load the item's HTML into the web view.
 * While the frame has focus, key events passed in through dispatchKeyEvent drive the mouse overlay
 * and web history. The attend button opens the QR code screen with the item's QR URL.
 * onDestroyView tears the web view down, and onDetach unregisters from MainActivity.
 */
package com.bravelor.tv.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.xptt.tv.R;

import com.bravelor.tv.MainActivity;
import com.bravelor.tv.base.net.http.BaseResponse;
import com.bravelor.tv.base.net.http.BaseResponseCallBack;
import com.bravelor.tv.bean.TreasureDetailBean;
import com.bravelor.tv.api.request.ApiRequests;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.NumberUtils;
import com.bravelor.tv.webview.MouseView;
import com.bravelor.tv.webview.TvWebView;

import java.lang.ref.WeakReference;

public class FortuneGoodsDetailFragment extends BaseFragment implements MainActivity.ActivityListener {

    /**
     * This fixed user-agent string is applied to the web view in setupWebView.
     */
    private static String ua = "(iPad; U; CPU OS 5_1 like Mac OS X) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/531.21.10";
    private FrameLayout webFrame;
    private Button attendButton;

    private TextView priceView;
    private TextView nameView, briefView, counterPriceView;
    private TvWebView webView;
    private MouseView mouseView;

    /**
     * The value is set from the network callback in onCreate and read by the view-lifecycle
     * observer. Because LiveData keeps its value, the detail is shown whether it arrives before or
     * after the view is created.
     */
    MutableLiveData<TreasureDetailBean> detailData = new MutableLiveData<>();


    /**
     * This is set in onAttach and used again in onDetach to clear the listener.
     */
    MainActivity mainActivity;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fortune_detail;
    }

    /**
     * Returning false leaves the key to normal handling and returning true consumes it. While the
     * web frame lacks focus, every key passes through untouched.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!webFrame.hasFocus()) {
            return false;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            // With no web history left, back is not consumed, so normal back handling proceeds.
            if (!webView.canGoBack()) {
                Log.d("Good", "moveTaskToBack result:" + true);
                return false;
            }
            Log.d("Good", "goBack");
            // Once per press: down and up see the same history, and only up goes back.
            if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();
        }
        // Every key that reaches here, on both down and up, goes to the mouse overlay together
        // with the web view. This includes back presses that stepped through history.
        mouseView.handleKeyEvent(webView, event);
        // Left is forwarded to the mouse first and then also moves focus to the attend button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            attendButton.requestFocus();
        }
        return true;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) activity;
        mainActivity.setActivityListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing arguments bundle or any failure while starting the request is caught and
        // reported with a toast. Only onSuccess is overridden, and a null data field leaves
        // detailData empty.
        try {
            String id = getArguments().getString("id");
            ApiRequests.loadTreasureGoodsDetail(id, new BaseResponseCallBack<BaseResponse<TreasureDetailBean>>() {
                @Override
                public void onSuccess(BaseResponse<TreasureDetailBean> response) {
                    TreasureDetailBean bean = response.data;
                    if (bean == null) return;
                    // setValue is used directly because ApiRequests delivers the callback on the
                    // main thread.
                    detailData.setValue(bean);
                }
            });
        } catch (Exception e) {
            ToastUtils.showShort("商品信息查询出错，请退出重试");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // A missing "fromHome" reads as false. When it is true, destroying this screen
            // navigates to the fortune list; the catch covers a null arguments bundle.
            boolean fromHome = getArguments().getBoolean("fromHome");
            if (fromHome) {
                navigateTo(R.id.fortuneFragment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webFrame = view.findViewById(R.id.webFrame);
        attendButton = view.findViewById(R.id.btAttend);
        priceView = view.findViewById(R.id.cost);
        nameView = view.findViewById(R.id.tvName);
        briefView = view.findViewById(R.id.tvBrief);
        counterPriceView = view.findViewById(R.id.tvCounterPrice);
        // Both views are built with the application context rather than the activity. The mouse
        // view is added second, so the frame draws it above the web view.
        WeakReference<Context> context = new WeakReference<>(getActivity().getApplicationContext());
        webView = new TvWebView(context.get());
        mouseView = new MouseView(context.get());
        webFrame.addView(webView);
        webFrame.addView(mouseView);
        attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before the detail has arrived, or with no info, does nothing.
                TreasureDetailBean detail = detailData.getValue();
                if (detail == null || detail.info == null) return;
                Bundle bundle = new Bundle();
                bundle.putString("url", detail.info.qrCodeUrl);
                navigateWithArgs(R.id.action_fortuneGoodsDetailFragment_to_QRCodeFragment, bundle);

            }
        });

        setupWebView();

        attendButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The focus highlight moves only when the button gains focus, at scale 1 with a
                // 5dp inset.
                if (!hasFocus) return;
                moveFocusTo(v, 1f, DensityUtil.dpToPx(5f));
            }
        });

        attendButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of DPAD_DOWN is handled. It is consumed so the default focus
                // search does not also move focus.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    webFrame.requestFocus();
                    moveFocusTo(webFrame, 1f, 0f);
                    return true;
                }
                return false;
            }
        });

        webFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moveFocusTo(webFrame, 1f, 0f);
                }
            }
        });

        // Each new view re-observes the LiveData and is immediately given the current detail if
        // one is held.
        detailData.observe(getViewLifecycleOwner(), new Observer<TreasureDetailBean>() {
            @Override
            public void onChanged(TreasureDetailBean treasureDetailBean) {
                if (treasureDetailBean == null) return;
                showDetail(treasureDetailBean);
            }
        });

        // focusBorder is made visible here and hidden again in onPause. After 300 ms the web frame
        // takes focus, so the page opens with the web content focused.
        focusBorder.setVisible(true);
        new Handler().postDelayed(() -> {
            webFrame.requestFocus();
            moveFocusTo(webFrame, 1f, DensityUtil.dpToPx(0f));
        }, 300);
    }

    private void showDetail(TreasureDetailBean detail) {

        // This toast covers a detail with no info; a null detail never reaches here from the
        // observer.
        if (detail == null || detail.info == null) {
            ToastUtils.showLong("商品信息错误,请退出重试");
            return;
        }

        nameView.setText(detail.info.name);
        briefView.setText(detail.info.brief);
        // The price and counter price are both formatted through NumberUtils.formatOneDecimal with
        // a second argument of 1.
        priceView.setText(NumberUtils.formatOneDecimal(detail.info.price, 1) + "新币/次");
        counterPriceView.setText("¥" + NumberUtils.formatOneDecimal(detail.info.counterPrice, 1));
        // OR-ing with the current paint flags keeps the existing ones and adds a strikethrough.
        counterPriceView.getPaint().setFlags(counterPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The item's HTML string is loaded directly under a blank base URL instead of fetching a
        // page by address.
        webView.loadDataWithBaseURL("about:blank", detail.info.detail, "text/html", "utf-8", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is null-checked because onPause may run without the border having been set.
        if (focusBorder != null) {
            focusBorder.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * JavaScript must stay enabled for injectImageScaling, which runs as a javascript: URL. Mixed
     * content is allowed only on Lollipop and later, where that setting exists.
     */
    private void setupWebView() {
        final WebSettings webSet = webView.getSettings();
        webSet.setDefaultTextEncodingName("UTF-8");
        try {
            webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webSet.setUserAgentString(ua);
        webSet.setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSet.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The image-fitting script is injected again after every page finish, including
                // pages reached through links.
                injectImageScaling();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads load the link into this same web view themselves and return true
                // to tell WebView the navigation was handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("Good", "shouldOverrideUrlLoading request:" + request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("Good", "shouldOverrideUrlLoading:" + url);
                webView.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 自适应图片
     */
    private void injectImageScaling() {
        // Every img in the page gets a max-width of 100% and an auto height, so images shrink to
        // the frame width while keeping their aspect ratio.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];    " +
                "img.style.maxWidth = '100%';img.style.height='auto';" +
                "}" +
                "})()");
    }


    @Override
    public void onDestroyView() {

        // The frame is emptied first because WebView needs to be removed from its parent before
        // destroy is called. freeMemory then destroy releases its resources.
        if (webFrame != null) {
            webFrame.removeAllViews();
        }

        if (webView != null) {
            webView.freeMemory();
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops MainActivity from holding this fragment as its key listener
        // after detach.
        mainActivity.setActivityListener(null);
    }
}
