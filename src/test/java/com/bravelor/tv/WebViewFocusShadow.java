/*
 * Robolectric shadow that answers WebView's requestFocus and findFocus with ViewGroup's own
 * implementations, run on the same real object. Focus requests and focus lookups then follow the
 * web view's children and focusability like any view group, rather than ShadowWebView's behaviour.
 */
package com.bravelor.tv;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Part of the host: Robolectric's WebView has no engine behind it, so it never takes focus. This
 * gives it a plain view group's focus, as the device's engine does, so that the agreement screen,
 * which hands keys to its pointer only while the web view has focus, runs here too.
 */
@Implements(WebView.class)
public class WebViewFocusShadow extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return reflector(ViewGroupReflector.class, realWebView).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation
    protected View findFocus() {
        return reflector(ViewGroupReflector.class, realWebView).findFocus();
    }

    @ForType(ViewGroup.class)
    interface ViewGroupReflector {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);

        @Direct
        View findFocus();
    }
}
