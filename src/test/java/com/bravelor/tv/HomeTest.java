/*
 * Drives the whole app with remote keys under Robolectric and checks the home screen: how long the
 * splash takes to give way to home, the index sections, the two tab strips staying in step,
 * navigation to the rebate, search and goods detail screens, the back-key warning, and a restart
 * that shows the kept home while the server stays silent. Each test starts from Remote.launch or
 * openHome, which point the app at ShopServer before MainActivity is built. Screen state is read
 * as the navigation destination id and as the visible texts joined with " | ". ListScreensTest
 * reuses the static helpers at the bottom.
 */
package com.bravelor.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import cn.xptt.tv.R;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A 960x540 dp landscape television configuration with native graphics, so layout, visibility and
 * focus search behave as on a TV-sized screen; texts() depends on views having real visible rects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HomeTest {

    /**
     * The visible texts at the top of home, in layout order as shown() joins them: the tab strip,
     * the search box, then the first rebate section with three goods, each giving name, price,
     * original price, rebate and exchange value; tests match it with startsWith or contains, so
     * content lower down never breaks them.
     */
    static final String HOME_TOP = "推荐 | 返利购 | 购物宝 | 免费兑 | 幸运屋 | 直播间 | 搜索 | 返利购推荐"
            + " | 保温杯1号 | 39.9 | ¥89 | 立返1.1万新币 | 可兑换价值11元商品"
            + " | 蓝牙耳机2号 | 49.9 | ¥109 | 立返1.4万新币 | 可兑换价值14元商品"
            + " | 电动牙刷3号 | 59.9 | ¥129 | 立返1.7万新币 | 可兑换价值17元商品";

    @Test
    public void startShowsTheSplashAndHomeAfterTwoSeconds() throws Exception {
        // launch returns straight after setup, so the splash is still the current destination.
        MainActivity activity = Remote.launch();
        assertEquals(R.id.splashFragment, screen(activity));
        // After 1900 ms the splash is still current and after 200 more (2100 in all) home is,
        // which bounds the switch to between 1.9 and 2.1 s of app time.
        Remote.run(1900);
        assertEquals(R.id.splashFragment, screen(activity));
        Remote.run(200);
        assertEquals(R.id.homeFragment2, screen(activity));
    }

    @Test
    public void homeShowsTheIndexSectionsAndBackOnceOnlyWarns() throws Exception {
        MainActivity activity = openHome();
        assertThat(shown(activity), startsWith(HOME_TOP));
        StringBuilder seen = new StringBuilder();
        // texts() only counts views with a visible rect, so one snapshot is taken after each key
        // and all of them are concatenated; this lets sections that only come into view as focus
        // moves down be checked together.
        for (int keyCode : new int[]{KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN}) {
            keys(activity, keyCode);
            seen.append(shown(activity)).append('\n');
        }
        assertThat(seen.toString(), containsString("免费兑推荐 | 台灯1号 | 3500 | 收纳盒2号 | 4000 | 毛巾3号 | 4500"));
        assertThat(seen.toString(), containsString("购物宝推荐 | 空气炸锅1号 | 新人价 | 0 | ¥219 | 4人团 | 商品返额2.99元+100新币奖励"
                + " | 电饭煲2号 | 新人价 | 0 | ¥239 | 5人团 | 商品返额4.19元+100新币奖励"));
        assertThat(seen.toString(), containsString("幸运屋推荐 | 智能手机1号 | 0 | ¥30 | 30新币/次"
                + " | 智能手机2号 | 0 | ¥40 | 40新币/次 | 平板电脑1号 | 0 | ¥20 | 20新币/次"));

        // A single back on home only raises the warning toast: the destination stays home and the
        // activity is not finishing.
        keys(activity, KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.homeFragment2, screen(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tabStripsFollowEachOtherOkOnATabOpensItsScreenAndOkOnTheSearchBoxOpensSearch() throws Exception {
        MainActivity activity = openHome();
        // One right selects the second tab, and the center and top strips must both mark it as
        // selected.
        keys(activity, KEYCODE_DPAD_RIGHT);
        assertEquals("返利购", selectedTab(activity.findViewById(R.id.centerTabContainer)));
        assertEquals("返利购", selectedTab(activity.findViewById(R.id.topTabContainer)));
        keys(activity, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.rebateFragment, screen(activity));
        keys(activity, KEYCODE_BACK);
        // 3000 ms of app time lets the return to home settle before the destination is checked.
        Remote.run(3000);
        assertEquals(R.id.homeFragment2, screen(activity));

        // Five rights from the second tab reach the sixth tab of the top strip; one more right
        // leaves the strip for the search box, where OK opens search.
        keys(activity, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("直播间", selectedTab(activity.findViewById(R.id.topTabContainer)));
        keys(activity, KEYCODE_DPAD_RIGHT);
        assertEquals("搜索", focused(activity));
        keys(activity, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.searchFragment, screen(activity));
    }

    @Test
    public void okOnATileOpensItsDetailAndBackOnHomeStillWarnsAfterwards() throws Exception {
        MainActivity activity = openHome();
        // Down, right, down lands on the second goods tile of the rebate section, whose texts the
        // detail then shows; back from the detail returns to the rebate screen before home, so
        // that screen sits under the detail on the back stack.
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.goodsDetailFragment, screen(activity));
        assertShows(activity, "蓝牙耳机2号 | 下单立返新币，新币可兑换好物 | 49.9 | ¥109 | 立返1.4万新币");

        keys(activity, KEYCODE_BACK);
        assertEquals(R.id.rebateFragment, screen(activity));
        keys(activity, KEYCODE_BACK);
        assertEquals(R.id.homeFragment2, screen(activity));
        assertShows(activity, HOME_TOP);

        // Even after the detail round trip, the first back on home warns instead of exiting.
        keys(activity, KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.homeFragment2, screen(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theNextStartShowsTheCachedHomeWhileTheServerHasNotAnswered() throws Exception {
        // A first run loads home completely and is then finished; the next launch must reproduce
        // the same home without help from the server.
        openHome().finish();
        // Every io scheduler is replaced by one whose executor drops each task, so no work
        // scheduled on Schedulers.io ever runs during this launch.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(request -> { }));
        try {
            MainActivity next = Remote.launch();
            Remote.run(2100);
            assertEquals(R.id.homeFragment2, screen(next));
            assertThat(shown(next), startsWith(HOME_TOP));
        } finally {
            // Reset in finally so the dropping scheduler does not carry over into later tests in
            // the same JVM.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    static MainActivity openHome() throws Exception {
        MainActivity activity = Remote.launch();
        // Waits up to 5 s until home is current and the first rebate good is visible, meaning the
        // index data has been bound; await fails the test otherwise.
        await(() -> screen(activity) == R.id.homeFragment2 && shown(activity).contains("保温杯1号"));
        return activity;
    }

    /**
     * Presses the keys one by one, letting the app settle after each.
     */
    static void keys(MainActivity activity, int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            Remote.press(activity, keyCode);
            // 300 ms of app time after each key lets posted work and replies that arrive meanwhile
            // run before the next key.
            Remote.run(300);
        }
    }

    static int screen(MainActivity activity) {
        // The id of the NavController's current destination, which tests compare with the R.id
        // values of the navigation graph.
        return activity.getNavController().getCurrentDestination().getId();
    }

    static String shown(MainActivity activity) {
        // Every visible text in the window, not only the focused part, in depth-first layout
        // order.
        return String.join(" | ", Remote.texts(activity.getWindow().getDecorView()));
    }

    static String focused(MainActivity activity) {
        // Gives an empty string when nothing has focus, so string assertions fail with a
        // comparison rather than a NullPointerException.
        View focus = activity.getWindow().getCurrentFocus();
        return focus == null ? "" : String.join(" | ", Remote.texts(focus));
    }

    static void assertShows(MainActivity activity, String texts) throws InterruptedException {
        // The wait's result is ignored; the assertion that follows reports the whole screen in its
        // failure message.
        Remote.idleUntil(() -> shown(activity).contains(texts), 5000);
        assertThat(shown(activity), containsString(texts));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // A timed-out wait fails the test here.
        assertTrue(Remote.idleUntil(condition, 5000));
    }

    private static String selectedTab(View tabBar) {
        // tab_layout wraps a single strip whose children are the tab TextViews; the text of the
        // first selected one is returned, or null if none is selected.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tabBar.findViewById(R.id.tab_layout)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).isSelected()) {
                return ((TextView) tabs.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
