/*
 * Lets tests and RemoteSession run the app as a TV user would. launch starts ShopServer and
 * MainActivity; press sends key down and key up to the window in front and moves focus itself for
 * arrows nobody handled; idle, idleUntil and run advance the paused main looper in fake time while
 * sleeping in real time so server replies can arrive. texts flattens what is visible under a view
 * into strings, which callers join with " | " to compare screens.
 */
package com.bravelor.tv;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravelor.tv.api.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The remote control as a TV's input system delivers it, and bounded waits on the main looper
 * (paused looper mode: network replies arrive there). The start and the tests drive the app
 * through this one class.
 */
public class Remote {

    /**
     * Points the app at the shop stand-in and opens MainActivity on a screen that, like a TV, is
     * not in touch mode.
     */
    public static MainActivity launch() throws Exception {
        // Set before MainActivity is built so that every request the app makes goes to the address
        // ShopServer.start returns.
        ApiConfig.BASE_URL = ShopServer.start();
        // With touch mode off, views that are focusable but not focusable in touch mode can take
        // focus from key presses.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup; the splash is current when this returns.
        idle();
        return activity;
    }

    /**
     * The dialog in front, or null.
     */
    public static Dialog dialog() {
        // getLatestDialog can return a dialog that has already been dismissed, hence the isShowing
        // check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * One key press: down, then up, to the window in front (a showing dialog, else the activity).
     * An arrow key whose down nothing consumed moves focus as ViewRootImpl does: to
     * focused.focusSearch(direction), or to the default view when nothing has focus.
     */
    public static void press(Activity activity, int keyCode) {
        Dialog dialog = dialog();
        // Dialog and Activity are both Window.Callback, so one dispatch path reaches either
        // window's view tree.
        Window.Callback target = dialog != null ? dialog : activity;
        ViewGroup root = (ViewGroup) (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
        long time = SystemClock.uptimeMillis();
        // Both events share the down time; the up event takes a later event time.
        boolean consumed = target.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
        int direction = direction(keyCode);
        // Only arrows move focus, and only when nothing handled the down, which is where
        // ViewRootImpl falls back to focus search.
        if (!consumed && direction != 0) {
            moveFocus(root, direction);
        }
        target.dispatchKeyEvent(new KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        // Runs what the key posted so callers see its effects at once.
        idle();
    }

    private static void moveFocus(ViewGroup root, int direction) {
        View focused = root.findFocus();
        if (focused == null) {
            // With nothing focused, the first arrow only places focus on the default view and
            // moves nowhere.
            root.restoreDefaultFocus();
            return;
        }
        View next = focused.focusSearch(direction);
        if (next != null && next != focused) {
            Rect rect = new Rect();
            focused.getFocusedRect(rect);
            // The focused rect is mapped from focused's coordinates into root's and then into
            // next's, so requestFocus gets the previous position as a hint for where to land
            // inside next.
            root.offsetDescendantRectToMyCoords(focused, rect);
            root.offsetRectIntoDescendantCoords(next, rect);
            if (next.requestFocus(direction, rect)) {
                return;
            }
        }
        // When no other view is found, or next refuses focus, the move is offered to the tree as
        // unhandled, as ViewRootImpl does.
        root.dispatchUnhandledMove(focused, direction);
    }

    private static int direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            default:
                // 0 marks keys that do not move focus; press checks for it.
                return 0;
        }
    }

    /**
     * Runs what is due on the main looper now.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app run until the condition holds or about timeoutMillis have passed, in steps of
     * 10 ms real time (for replies from the network) and 20 ms looper time (for posted work).
     * Returns whether the condition holds.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        idle();
        // waited counts looper time in 20 ms steps; a true condition after the first idle returns
        // at once, and a 5000 ms timeout allows at most 250 steps, about 2.5 s of real sleep.
        for (long waited = 0; !condition.getAsBoolean(); waited += 20) {
            if (waited >= timeoutMillis) {
                return false;
            }
            // The real sleep gives server threads time to deliver replies, which are then posted
            // to the looper.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /**
     * Lets millis of app time pass (network replies keep arriving meanwhile).
     */
    public static void run(long millis) throws InterruptedException {
        // A condition that never holds makes idleUntil use the full time; the false it returns is
        // ignored.
        idleUntil(() -> false, millis);
    }

    /**
     * The texts of the views shown at and under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof WebView && view.isShown()) {
            // The host's web view draws nothing: its page's text stands for what it shows.
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            if (page != null) {
                // Tags become spaces and runs of whitespace collapse, so "<p>a</p><p>b</p>" yields
                // "a b"; only the last page loaded with loadDataWithBaseURL counts.
                texts.add(page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
            return;
        }
        // A hidden view, or one with no on-screen rect, is skipped along with everything under it,
        // so list items scrolled out of view do not appear.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Blank texts are skipped, and newlines become spaces so the joined output stays on one
        // line.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, which gives layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
