/*
 * Drives the TV app's search screens under Robolectric using only remote-control keys. Each
 * scenario launches MainActivity via Remote, moves focus with arrow presses to a shown text view
 * found by its exact text, and presses the centre key. It then polls with Remote.idleUntil until
 * the navigation destination or the listed texts match. openSearch must run first, because it
 * waits for the home screen to hold focus and for the hot keywords to load. The static helpers are
 * package-visible so other tests can reuse the same walk-and-press steps.
 */
package com.bravelor.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravelor.tv.view.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.xptt.tv.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A 960x540 landscape television configuration at mdpi, so one dp is one pixel; native graphics
 * gives bitmaps real pixels, which the logo's corner pixel check reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class SearchTest {

    /**
     * Hot keywords in the exact order openSearch expects them in keywordsContainer; after the
     * field is cleared, the test only asks that rightLayout1 contains them all.
     */
    private static final List<String> HOT = Arrays.asList("保温杯", "台灯", "空气炸锅", "智能手机", "茶具", "榴莲");

    @Test
    public void keyboardTypesDeletesAndClearsWithSuggestionsFromTheServer() throws Exception {
        MainActivity activity = openSearch();
        ImageView banner = activity.findViewById(R.id.searchBanner);
        assertTrue(Remote.idleUntil(() -> banner.getDrawable() != null, 5000));

        // Presses the on-screen keys T and D, after which the only suggestion is 台灯; deleting one
        // letter leaves "T", which brings four suggestions in a fixed order.
        type(activity, "TD");
        assertEquals("TD", field(activity));
        assertSuggestions(activity, "台灯");

        key(activity, "删除");
        assertEquals("T", field(activity));
        assertSuggestions(activity, "茶具套装", "台灯", "电热毯", "床品四件套");

        key(activity, "清空");
        assertEquals("", field(activity));
        assertTrue(Remote.texts(activity.findViewById(R.id.rightLayout1)).containsAll(HOT));
    }

    @Test
    public void historyKeepsNewestFirstAcrossARestartUntilClearedAfterConfirm() throws Exception {
        MainActivity activity = openSearch();
        searchHotKeyword(activity, "台灯");
        back(activity);
        type(activity, "BWB");
        assertSuggestions(activity, "保温杯");
        focus(activity, find(activity.findViewById(R.id.keywordsRecyclerview), "保温杯"));
        openResults(activity, "保温杯");
        back(activity);
        assertEquals(Arrays.asList("保温杯", "台灯"), history(activity));
        // Searching 台灯 again moves it to the front instead of adding a second entry, so the list
        // stays at two, newest first.
        searchHotKeyword(activity, "台灯");
        back(activity);
        assertEquals(Arrays.asList("台灯", "保温杯"), history(activity));

        activity.finish();
        activity = openSearch();
        assertEquals(Arrays.asList("台灯", "保温杯"), history(activity));

        // The clear button opens an AlertDialog; while it shows, focus reads the current focus
        // from the dialog's window, so the arrow walk can reach its positive button.
        focus(activity, activity.findViewById(R.id.btClearHistory));
        ok(activity);
        Dialog dialog = Remote.dialog();
        assertNotNull(dialog);
        assertTrue(Remote.texts(dialog.getWindow().getDecorView()).contains("你要删除全部搜索历史吗"));
        focus(activity, ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        ok(activity);
        assertNull(Remote.dialog());
        assertEquals(Collections.emptyList(), history(activity));
    }

    @Test
    public void resultsShowCardsByDisplayTypeOrTheEmptyViewAndOkOpensTheMatchingDetail() throws Exception {
        MainActivity activity = openSearch();
        searchHotKeyword(activity, "榴莲");
        // 榴莲 matches no goods, so the empty view appears with its message instead of cards.
        assertTrue(Remote.idleUntil(() -> activity.findViewById(R.id.emptyView).isShown(), 5000));
        assertTrue(Remote.texts(activity.findViewById(R.id.emptyView)).contains("没有找到相关商品"));
        back(activity);
        // The logo, loaded after the rounded banner, keeps its square corners.
        ImageView logo = activity.findViewById(R.id.ivLogo);
        assertTrue(Remote.idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable, 5000));
        // Reads the top-left pixel, which a rounded corner would leave transparent, so alpha 0xFF
        // shows the corner was not cut away.
        assertEquals(0xFF, Color.alpha(((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0)));

        searchHotKeyword(activity, "茶具");
        List<String> mixed = firstCard(activity, "茶具套装4号");
        // containsAll ignores order and extra texts, and the list itself is the failure message,
        // so a mismatch shows what the card held.
        assertTrue(mixed.toString(), mixed.containsAll(Arrays.asList("69.9", "¥149", "立返2万新币", "可兑换价值20元商品")));
        back(activity);

        searchHotKeyword(activity, "台灯");
        assertEquals(Arrays.asList("台灯1号", "3500"), firstCard(activity, "台灯1号"));
        ok(activity);
        // The detail fragment can show before its data, so the wait also asks for the coin price;
        // the focus left on the card by firstCard makes the centre key open this item.
        assertTrue(Remote.idleUntil(() -> shows(activity, R.id.goodsDetailFragment)
                && "3500".equals(text(activity, R.id.tvCoinPrice)), 5000));
        assertEquals("台灯1号", text(activity, R.id.tvName));
        assertTrue(activity.findViewById(R.id.freeExchageView).isShown());
    }

    @Test
    public void typingShowsTheSuggestionPanelWhileTheHotKeywordsHaveNotArrived() throws Exception {
        // Starts from the home screen rather than openSearch, because openSearch waits for hot
        // keywords that never arrive in this test.
        MainActivity activity = HomeTest.openHome();
        // Every io-scheduler task goes to an executor that drops it, so nothing scheduled on io
        // runs; the finally block restores the default for the other tests.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(request -> { }));
        try {
            focus(activity, activity.findViewById(R.id.searchTextView));
            ok(activity);
            assertTrue(Remote.idleUntil(() -> shows(activity, R.id.searchFragment), 3000));
            key(activity, "T");
            assertTrue(activity.findViewById(R.id.rightLayout2).isShown());
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    @Test
    public void keywordRowsWrapUnderThePaddingAndGrowInAScrollingParent() {
        Context context = RuntimeEnvironment.getApplication();
        FlowLayout flow = new FlowLayout(context);
        flow.setPadding(10, 0, 30, 0);
        View last = new View(context);
        flow.addView(new View(context), 60, 20);
        flow.addView(new View(context), 60, 20);
        flow.addView(last, 60, 40);
        // Width 160 minus padding 10 and 30 leaves 120, which the two 60-wide views fill (left 10
        // to 130). The third view would end at 190, so it wraps to left 10, top 20, and reaches 60
        // with its height of 40. UNSPECIFIED height lets the layout report 20 + 40 = 60.
        flow.measure(MeasureSpec.makeMeasureSpec(160, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 160, flow.getMeasuredHeight());
        assertEquals(new Rect(10, 20, 70, 60), new Rect(last.getLeft(), last.getTop(), last.getRight(), last.getBottom()));
        assertEquals(60, flow.getMeasuredHeight());
    }

    static MainActivity openSearch() throws Exception {
        MainActivity activity = Remote.launch();
        // Focus walking needs a focused starting view, so the wait includes tab_layout holding
        // focus; the home screen gets up to 10 s to load.
        assertTrue(Remote.idleUntil(() -> shows(activity, R.id.homeFragment2)
                && activity.findViewById(R.id.searchTextView) != null
                && activity.findViewById(R.id.tab_layout).hasFocus(), 10000));
        focus(activity, activity.findViewById(R.id.searchTextView));
        ok(activity);
        assertTrue(Remote.idleUntil(() -> shows(activity, R.id.searchFragment)
                && Remote.texts(activity.findViewById(R.id.keywordsContainer)).equals(HOT), 5000));
        return activity;
    }

    static void searchHotKeyword(MainActivity activity, String keyword) throws Exception {
        focus(activity, find(activity.findViewById(R.id.keywordsContainer), keyword));
        openResults(activity, keyword);
    }

    /**
     * Presses centre on whatever holds focus, so the caller must have focused the keyword first;
     * the results title must then equal the keyword.
     */
    private static void openResults(MainActivity activity, String keyword) throws Exception {
        ok(activity);
        assertTrue(Remote.idleUntil(() -> shows(activity, R.id.searchResultFragment), 3000));
        assertEquals(keyword, text(activity, R.id.title));
    }

    /**
     * Focuses the first result once it shows title, and returns the texts of its card.
     */
    static List<String> firstCard(MainActivity activity, String title) throws Exception {
        ViewGroup list = activity.findViewById(R.id.goodsList);
        assertTrue(Remote.idleUntil(() -> list.getChildCount() > 0
                && Remote.texts(list.getChildAt(0)).contains(title), 5000));
        focus(activity, list.getChildAt(0));
        return Remote.texts(list.getChildAt(0));
    }

    private static void type(MainActivity activity, String letters) {
        // split("") yields one string per character ("TD" gives "T" and "D"), and each must be the
        // label of a key on keyBordView.
        for (String letter : letters.split("")) {
            key(activity, letter);
        }
    }

    private static void key(MainActivity activity, String label) {
        focus(activity, find(activity.findViewById(R.id.keyBordView), label));
        ok(activity);
    }

    private static String field(Activity activity) {
        return ((EditText) activity.findViewById(R.id.editText)).getText().toString();
    }

    private static void assertSuggestions(MainActivity activity, String... expected) throws InterruptedException {
        View list = activity.findViewById(R.id.keywordsRecyclerview);
        // The wait's result is dropped so that the following assertEquals reports the actual list
        // when the wait times out.
        Remote.idleUntil(() -> Remote.texts(list).equals(Arrays.asList(expected)), 5000);
        assertEquals(Arrays.asList(expected), Remote.texts(list));
    }

    private static List<String> history(MainActivity activity) {
        return Remote.texts(activity.findViewById(R.id.historyContainer));
    }

    static void back(MainActivity activity) {
        Remote.press(activity, KeyEvent.KEYCODE_BACK);
    }

    static void ok(MainActivity activity) {
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    static boolean shows(MainActivity activity, int destination) {
        // The current destination is null before the navigation graph has one, so that case counts
        // as not showing.
        return activity.getNavController().getCurrentDestination() != null
                && activity.getNavController().getCurrentDestination().getId() == destination;
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * The shown text view under root with exactly this text.
     */
    static View find(View root, String text) {
        // Searches depth-first in child order and returns the first match; hidden views and their
        // children are skipped, so texts of screens not shown don't match.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Moves focus to target with arrow keys, as a user walks the remote towards it.
     */
    static void focus(MainActivity activity, View view) {
        assertNotNull(view);
        View target = view;
        // Labels often sit inside a focusable row, so the walk climbs to the nearest focusable
        // ancestor and aims for that.
        while (!target.isFocusable()) {
            target = (View) target.getParent();
        }
        // At most 30 presses; each picks its direction from the view focused now, in a showing
        // dialog's window if there is one, otherwise the activity's.
        for (int i = 0; i < 30 && !target.isFocused(); i++) {
            Dialog dialog = Remote.dialog();
            View focused = (dialog != null ? dialog.getWindow() : activity.getWindow()).getCurrentFocus();
            Remote.press(activity, towards(focused, target));
        }
        assertTrue("focus on " + Remote.texts(view), target.isFocused());
    }

    private static int towards(View from, View to) {
        if (from == null) {
            return KeyEvent.KEYCODE_DPAD_DOWN;
        }
        Rect a = onScreen(from);
        Rect b = onScreen(to);
        // Vertical moves come first: down when the target lies wholly below, up when wholly above.
        // Rows that overlap are crossed left or right by centre x; from (0,0,100,50) to
        // (200,10,300,60) the rows overlap and 250 > 50, so the press is right.
        if (b.top >= a.bottom) {
            return KeyEvent.KEYCODE_DPAD_DOWN;
        }
        if (b.bottom <= a.top) {
            return KeyEvent.KEYCODE_DPAD_UP;
        }
        return b.centerX() < a.centerX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
