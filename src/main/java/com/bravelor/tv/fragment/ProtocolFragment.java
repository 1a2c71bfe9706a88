/*
 * Shows the user agreement as HTML in a TvWebView, with a MouseView that turns remote keys into
 * pointer actions over it. onViewCreated takes both views from the layout, sets up the web view
 * and requests the agreement, and the reply is loaded through showAgreement. While the web view
 * has focus, keys from MainActivity reach dispatchKeyEvent. The web view is torn down in
 * onDestroy.
 */
package com.bravelor.tv.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.xptt.tv.R;

import com.bravelor.tv.MainActivity;
import com.bravelor.tv.base.net.http.BaseResponse;
import com.bravelor.tv.base.net.http.BaseResponseCallBack;
import com.bravelor.tv.bean.AgreementBean;
import com.bravelor.tv.api.request.ApiRequests;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.webview.MouseView;
import com.bravelor.tv.webview.TvWebView;

public class ProtocolFragment extends BaseFragment implements MainActivity.ActivityListener {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_protocol;
    }

    /**
     * A null agreement only shows a toast. Empty text is replaced by a fixed placeholder
     * paragraph, so the page is never blank once a reply arrives.
     */
    private void showAgreement(AgreementBean agreement){
        if(agreement == null){
            ToastUtils.showLong("获取用户协议失败");
            return;
        }
        if (TextUtils.isEmpty(agreement.agreement))  agreement.agreement = "<p>电视用户协议</p>";
        webView.loadDataWithBaseURL("about:blank", agreement.agreement, "text/html", "utf-8", null);
    }

    /**
     * Caps every image at the page width with auto height. It is injected after each page finishes
     * loading.
     */
    private void fitWebImages(){
        String JS="javascript:(function(){" +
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
     * Same settings and link handling as the goods detail screen. JavaScript must stay on for
     * fitWebImages to work.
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

                Log.d("Good","shouldOverrideUrlLoading:"+url);
                webView.loadUrl(url);
                return true;
            }

        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Unlike the goods screen, this gate checks the web view itself, which is why
        // onViewCreated makes it focusable.
        if (!webView.hasFocus()) return false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // With no page history, Back is left to the caller, which can then leave the screen.
            if (!webView.canGoBack())
            {
                Log.d("Good","moveTaskToBack result:"+true);
                return false;
            }
            Log.d("Good","goBack");
            // Once per press: down and up see the same history, and only up goes back.
            if (event.getAction() == KeyEvent.ACTION_UP) webView.goBack();

        }
        // Every key that gets here, Back with history included, is forwarded to the mouse view and
        // consumed.
        mouseView.handleKeyEvent(webView,event);
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be MainActivity, and it routes keys here until onDetach clears
        // the listener.
        mainActivity = (MainActivity)activity;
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The web view is detached from its parent before it is stopped, stripped of script,
        // history and children, and destroyed. Any error is printed and ignored.
        try {
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup)parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.web_view);
        // TvWebView refuses focus, but this screen hands it the keys only while it has focus.
        webView.setFocusable(true);
        mouseView = view.findViewById(R.id.mouse_view);
        setUpWebView();
        try {
            // A reply with no data is ignored, so the web view stays empty.
            ApiRequests.loadAgreement(new BaseResponseCallBack<BaseResponse<AgreementBean>>() {
                @Override
                public void onSuccess(BaseResponse<AgreementBean> data) {
                    if (data.data == null) {
                        return;
                    }
                    showAgreement(data.data);
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Initial focus goes to the web view 300 ms later, after this method has returned.
        new Handler().postDelayed(()->{
            webView.requestFocus();
            moveFocusTo(webView,1.0f,0);
        },300);
    }

    private TvWebView webView;
    private MouseView mouseView;
    MainActivity mainActivity;
}
