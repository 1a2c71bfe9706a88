/*
 * A WebView for TV that never takes focus and swallows the remote's up, down, centre and enter
 * keys, leaving other keys such as left and right to the base view. Every constructor first passes
 * the context through wrapContext, then turns focus off. freeMemory detaches the view and tears it
 * down, after which the view must not be used.
 */
package com.bravelor.tv.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class TvWebView extends WebView {
	public TvWebView(Context context) {
		super(wrapContext(context));
		configureFocus(context);
	}

	public TvWebView(Context context, AttributeSet attrs) {
		super(wrapContext(context), attrs);
		configureFocus(context);
	}

	public TvWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(wrapContext(context), attrs, defStyleAttr);
		configureFocus(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TvWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(wrapContext(context), attrs, defStyleAttr, defStyleRes);
		configureFocus(context);
	}

	public TvWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean isPrivateBrowsing) {
		super(wrapContext(context), attrs, defStyleAttr, isPrivateBrowsing);
		configureFocus(context);
	}

	public static Context wrapContext(Context context) {
		//兼容处理
		int SDK_INT = Build.VERSION.SDK_INT;
		// Only on API 21 and 22 is the view built on a configuration context derived from the
		// given one; other versions use the context unchanged.
		if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP && SDK_INT < Build.VERSION_CODES.M) {
			context = context.createConfigurationContext(new Configuration());
		}
		return context;
	}

	private void configureFocus(Context context) {
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//不处理标准的遥控器导航操作
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 释放webView
	 * 先remove掉，然后设置webview的javascriptEnable为false,
	 * 再调用WebView的destroy()方法。
	 */
	@Override
	public void freeMemory() {
		try {
			ViewParent parent = getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(this);
			}
			removeAllViews();
			stopLoading();
			loadUrl("about:blank");
			WebSettings settings = getSettings();
			settings.setJavaScriptEnabled(false);
			clearHistory();
			//清除缓存，包括内存和磁盘
			clearCache(true);
			destroy();
		} catch (Exception e) {
		}
	}
}
