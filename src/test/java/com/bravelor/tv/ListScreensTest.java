/*
 * Opens each list screen from home with remote keys, then checks its first page, how focus moves,
 * paging when focus reaches the last row, the end-of-list or empty message, and the detail screen
 * that OK opens. Each test begins with open, which launches through HomeTest.openHome, presses the
 * given keys plus OK and asserts the destination. open stores the activity that down and
 * awaitItems then act on. The goods and video lists are expected to grow to 45 items once their
 * next page arrives.
 */
package com.bravelor.tv;

import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravelor.tv.api.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.xptt.tv.R;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static com.bravelor.tv.HomeTest.assertShows;
import static com.bravelor.tv.HomeTest.await;
import static com.bravelor.tv.HomeTest.focused;
import static com.bravelor.tv.HomeTest.keys;
import static com.bravelor.tv.HomeTest.screen;
import static com.bravelor.tv.HomeTest.shown;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class ListScreensTest {

    /**
     * Set by open; down and awaitItems read it, so open must run first in every test.
     */
    private MainActivity activity;

    @Test
    public void rebateListLoadsPageTwoAtTheLastRowSaysNoMoreAtTheEndAndOpensGoodsDetail() throws Exception {
        // Down, right, up from home puts focus on the rebate entry, and open adds the OK.
        open(R.id.rebateFragment, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP);
        assertShows(activity, "保温杯1号 | 39.9 | ¥89 | 立返1.1万新币 | 可兑换价值11元商品 | 蓝牙耳机2号 | 49.9 | ¥109");
        await(() -> focused(activity).startsWith("保温杯1号"));
        // Focus moves one row per down, five tiles to a row: item 1 plus seven downs is row 8
        // (items 36 to 40), which triggers the second page and the list grows to 45.
        down(7);
        awaitItems(R.id.goodsList, 45);
        down(1);
        // One more down from row 8 lands on item 41 (1 + 8×5), the first tile of the new row.
        assertEquals("保温杯41号 | 39.9 | ¥89 | 立返1.1万新币 | 可兑换价值11元商品", focused(activity));
        // No toast yet: simply reaching the new last row does not report the end.
        assertEquals(0, ShadowToast.shownToastCount());
        down(1);
        // A down on the last row when no further page exists raises the no-more-goods toast.
        assertEquals("暂时没有更多商品了", ShadowToast.getTextOfLatestToast());

        // OK opens the detail of item 41, which still has focus.
        keys(activity, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.goodsDetailFragment, screen(activity));
        assertShows(activity, "保温杯41号 | 下单立返新币，新币可兑换好物 | 39.9 | ¥89 | 立返1.1万新币");
    }

    @Test
    public void groupBuyListShowsTheChosenTopicLoadsMoreAndOpensGroupBuyDetail() throws Exception {
        open(R.id.gouwubaoFragment, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT);
        assertShows(activity, "新人专享 | 三人拼团 | 品牌特卖 | 空气炸锅1号 | 0 | ¥219 | 4人团 | 商品返额2.99元+100新币奖励");
        // Focus starts on the first topic; down then OK picks the second topic, whose goods
        // replace the list.
        await(() -> focused(activity).equals("新人专享"));
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertShows(activity, "新人专享 | 三人拼团 | 品牌特卖 | 养生壶1号 | 69.9 | ¥279 | 3人团 | 商品返额6.29元+100新币奖励");

        // Right moves from the topics into the goods; with four tiles to a row, nine downs go from
        // item 1 to item 37 (1 + 9×4) and on the way fetch the next page.
        keys(activity, KEYCODE_DPAD_RIGHT);
        down(9);
        awaitItems(R.id.goodsList, 45);
        assertThat(focused(activity), startsWith("养生壶37号 | 129.9 | ¥399 | 3人团"));
        // A group-buy good opens the group-buy detail screen, not the goods detail screen.
        keys(activity, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.treasureGoodsDetailFragment, screen(activity));
        assertShows(activity, "养生壶37号 | 三人成团，拼中即发货 | 拼团价¥");
    }

    @Test
    public void freeExchangeListShowsGoodsPerCategoryTheEmptyViewAndOpensGoodsDetail() throws Exception {
        open(R.id.freeExchangeFragment, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT);
        assertShows(activity, "家居日用 | 数码配件 | 美食生鲜 | 台灯1号 | 3500 | 收纳盒2号 | 4000");
        // Focus starts on the first category; two downs and OK pick the third category, which has
        // no goods and shows only the empty view.
        await(() -> focused(activity).equals("家居日用"));
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertShows(activity, "暂时没有相关商品");
        // Exact equality shows that no goods tiles from the previous category remain visible.
        assertEquals("家居日用 | 数码配件 | 美食生鲜 | 暂时没有相关商品", shown(activity));

        // Up and OK pick the second category, whose goods replace the empty view.
        keys(activity, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        assertShows(activity, "美食生鲜 | 充电宝1号 | 6000 | 数据线2号 | 7000");
        // Right enters the goods on the first item, and OK opens it in the goods detail screen.
        keys(activity, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.goodsDetailFragment, screen(activity));
        assertShows(activity, "充电宝1号 | 新币免费兑换，包邮到家 | 6000 | 规格：");
    }

    @Test
    public void fortuneListFillsUpWithEndedGoodsAndOpensFortuneDetail() throws Exception {
        open(R.id.fortuneFragment, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertShows(activity, "智能手机1号");
        // Equality rather than containment proves these five goods are the only texts visible,
        // with no empty view or extra tiles.
        assertEquals("智能手机1号 | 0 | ¥30 | 30新币/次 | 智能手机2号 | 0 | ¥40 | 40新币/次"
                + " | 平板电脑1号 | 0 | ¥20 | 20新币/次 | 平板电脑2号 | 0 | ¥25 | 25新币/次"
                + " | 平板电脑3号 | 0 | ¥30 | 30新币/次", shown(activity));

        // Three rights from the first tile reach the third, one tile per right in layout order.
        keys(activity, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertEquals("平板电脑1号 | 0 | ¥20 | 20新币/次", focused(activity));
        keys(activity, KEYCODE_DPAD_CENTER);
        assertEquals(R.id.fortuneGoodsDetailFragment, screen(activity));
        assertShows(activity, "平板电脑1号 | 本期已开奖，敬请期待下一期");
    }

    @Test
    public void videoRoomPlaysTheFirstAndTheChosenVideoTogglesFullscreenAndLoadsMore() throws Exception {
        open(R.id.videoRoomFragment, KEYCODE_DPAD_DOWN);
        VideoView video = activity.findViewById(R.id.videoView);
        assertShows(activity, "好物直播间1号 | 好物直播间1号 | 家居直播间2号");
        // The first room's video is set on the player before anything is chosen.
        assertEquals(ApiConfig.BASE_URL + "/videos/room1.mp4", shadowOf(video).getVideoURIString());
        // Focus lands on the player area itself.
        await(() -> activity.getWindow().getCurrentFocus().getId() == R.id.videoUI);

        // OK on the player goes fullscreen: no text stays visible and the player is as wide as
        // fullContainer.
        keys(activity, KEYCODE_DPAD_CENTER);
        assertEquals("", shown(activity));
        assertEquals(activity.findViewById(R.id.fullContainer).getWidth(), activity.findViewById(R.id.videoUI).getWidth());
        // Back leaves fullscreen but stays on the video room screen.
        keys(activity, KEYCODE_BACK);
        assertEquals(R.id.videoRoomFragment, screen(activity));
        assertShows(activity, "好物直播间1号 | 好物直播间1号 | 家居直播间2号");

        // Right moves into the room list; down then OK chooses room 4, which updates both the
        // title and the video URI.
        keys(activity, KEYCODE_DPAD_RIGHT);
        assertEquals("好物直播间3号", focused(activity));
        keys(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals("家居直播间4号", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(ApiConfig.BASE_URL + "/videos/room4.mp4", shadowOf(video).getVideoURIString());

        keys(activity, KEYCODE_DPAD_RIGHT);
        // After right back into the list, 35 downs from room 4 reach room 39, one room per down,
        // while the list still holds its first 40 items.
        down(35);
        assertEquals("好物直播间39号", focused(activity));
        RecyclerView list = activity.findViewById(R.id.videoList);
        assertEquals(40, list.getAdapter().getItemCount());
        down(1);
        // One more down reaches the end of the list, and the next page grows it to 45.
        awaitItems(R.id.videoList, 45);
        // The loaded page keeps the chosen video playing and the focus in the list.
        Remote.run(500);
        assertEquals(ApiConfig.BASE_URL + "/videos/room4.mp4", shadowOf(video).getVideoURIString());
        assertTrue(list.hasFocus());
    }

    private void open(int screenId, int... keyCodes) throws Exception {
        // Launches to home, presses the keys, then OK, and asserts the expected destination.
        activity = HomeTest.openHome();
        keys(activity, keyCodes);
        keys(activity, KEYCODE_DPAD_CENTER);
        assertEquals(screenId, screen(activity));
    }

    private void down(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each down is followed by 300 ms of app time, so focus and paging settle row by row.
            keys(activity, KEYCODE_DPAD_DOWN);
        }
    }

    private void awaitItems(int listId, int count) throws InterruptedException {
        // The list is looked up once, so the screen must stay the same while the adapter count is
        // awaited, for up to 5 s.
        RecyclerView list = activity.findViewById(listId);
        await(() -> list.getAdapter().getItemCount() == count);
    }
}
