/*
 * Robolectric UI tests for the detail screens. Most tests reach a screen through SearchTest's
 * search flow, then read text fields and drive the remote through the SearchTest and Remote
 * helpers. Expected texts, prices and goods ids come from what ShopServer serves. The private
 * helpers all use the activity field, so openDetail or a direct launch must run before
 * assertPrices, openSpecs, pick or attend.
 */
package com.bravelor.tv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.view.GoodsViewGroup;
import com.bravelor.tv.view.SpecEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cn.xptt.tv.R;
import shop.ShopServer;

import static com.bravelor.tv.SearchTest.find;
import static com.bravelor.tv.SearchTest.focus;
import static com.bravelor.tv.SearchTest.ok;
import static com.bravelor.tv.SearchTest.shows;
import static com.bravelor.tv.SearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class DetailScreensTest {

    /**
     * Set at the start of each test or by openDetail. The helpers read it instead of taking it as
     * a parameter.
     */
    private MainActivity activity;

    @Test
    public void agreementFromTheSearchBannerShowsItsTextAndMovesThePointer() throws Exception {
        activity = SearchTest.openSearch();
        focus(activity, activity.findViewById(R.id.searchBanner));
        ok(activity);
        View screen = activity.getWindow().getDecorView();
        // Polls for up to 5000 ms until both the protocol screen is shown and the agreement text
        // appears among the window's texts.
        assertTrue(Remote.idleUntil(() -> shows(activity, R.id.protocolFragment)
                && String.join(" ", Remote.texts(screen)).contains("欢迎使用本电视购物服务。使用前请仔细阅读本协议。"), 5000));
        View webView = activity.findViewById(R.id.web_view);
        // The key press below is only sent once the web view holds focus.
        assertTrue(Remote.idleUntil(webView::hasFocus, 1000));

        View pointer = activity.findViewById(R.id.mouse_view);
        // Snapshot of the pointer overlay before the key press. One step to the right changes its
        // drawn pixels, so the two bitmaps must differ.
        Bitmap before = drawing(pointer);
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(before.sameAs(drawing(pointer)));

        SearchTest.back(activity);
        assertTrue(shows(activity, R.id.searchFragment));
    }

    @Test
    public void rebateDetailShowsPricesAndASpecChangePicksItsProduct() throws Exception {
        openDetail("保温杯", "保温杯1号");
        assertEquals("下单立返新币，新币可兑换好物", text(activity, R.id.tvBrief));
        assertPrices(R.id.tvRebatePrice, "39.9", "¥89", "象牙白,标准款");
        assertEquals("立返1.1万新币", text(activity, R.id.returnCoin));
        assertEquals("可兑换价值11元商品", text(activity, R.id.canExchange));

        // openSpecs returns the texts in layout order: each group's title followed by its values.
        assertEquals(Arrays.asList("颜色", "象牙白", "深空灰", "款式", "标准款", "礼盒款"), openSpecs());
        // Picking a value in one group keeps the other group's current value, so the spec becomes
        // 深空灰,标准款 with that product's prices.
        pick("深空灰");
        assertPrices(R.id.tvRebatePrice, "49.9", "¥99", "深空灰,标准款");

        attend("1001");
    }

    @Test
    public void groupBuyDetailShowsGroupRulesAndASpecChangePicksItsProduct() throws Exception {
        openDetail("空气炸锅", "空气炸锅1号");
        assertEquals("新人专享，成团即发货", text(activity, R.id.tvBrief));
        assertEquals("新人价¥", text(activity, R.id.tvPriceType));
        // The group-buy price field shows 0 here, while the counter price and spec come from the
        // default product.
        assertPrices(R.id.tvCoinPrice, "0", "¥219", "经典黑,3L");
        assertEquals("4人团", text(activity, R.id.tvGroupAllNum));
        assertEquals("中1人", text(activity, R.id.tvGroupNum));
        assertEquals("商品返额2.99元+100新币奖励", text(activity, R.id.canExchange));

        assertEquals(Arrays.asList("颜色", "经典黑", "珍珠白", "容量", "3L", "5L"), openSpecs());
        pick("珍珠白");
        assertPrices(R.id.tvCoinPrice, "0", "¥229", "珍珠白,3L");
        // The rebate line changes together with the picked product, from 2.99 to 3.59.
        assertEquals("商品返额3.59元+100新币奖励", text(activity, R.id.canExchange));

        attend("3001");
    }

    @Test
    public void groupBuyDetailGoesBackOnePageAndAValueInsideAnotherPicksItsProduct() throws Exception {
        activity = HomeTest.openHome();
        Bundle bundle = new Bundle();
        bundle.putString("id", "3101");
        bundle.putInt("type", 4);
        // Navigates straight to treasureGoodsDetailFragment with id 3101 and type 4 instead of
        // searching. The name and webFrame focus are then awaited as in openDetail.
        activity.getNavController().navigate(R.id.treasureGoodsDetailFragment, bundle);
        assertTrue(Remote.idleUntil(() -> "养生壶1号".equals(text(activity, R.id.tvName))
                && activity.findViewById(R.id.webFrame).hasFocus(), 5000));

        // Two links followed in the page: one Back goes back one page and stays on the screen.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.webFrame)).getChildAt(0);
        // pushEntryToHistory fills the shadow WebView's history without loading any page.
        for (String url : new String[]{"about:blank", "about:blank#1", "about:blank#2"}) {
            shadowOf(page).pushEntryToHistory(url);
        }
        SearchTest.back(activity);
        // Exactly one goBack call shows that the single Back press went to the page.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(shows(activity, R.id.treasureGoodsDetailFragment));

        assertPrices(R.id.tvCoinPrice, "69.9", "¥279", "白,白色礼盒");
        // 白 also occurs inside 白色礼盒. The expected spec and price after picking 灰 hold only if spec
        // values are compared as whole strings.
        assertEquals(Arrays.asList("颜色", "白", "灰", "包装", "白色礼盒", "简装"), openSpecs());
        pick("灰");
        assertPrices(R.id.tvCoinPrice, "79.9", "¥289", "灰,白色礼盒");
    }

    @Test
    public void specPickerIsAsTallAsTheRowsItLaysOut() {
        GoodsViewGroup group = new GoodsViewGroup(RuntimeEnvironment.getApplication());
        group.setItems(Arrays.asList(new SpecEntry("1", "白"), new SpecEntry("2", "灰"), new SpecEntry("3", "黑")));
        // Three items and the two default 20 px gaps between them fit one row.
        int width = 3 * DensityUtil.dpToPx(95) + 2 * 20;
        // With AT_MOST width and UNSPECIFIED height, the group chooses its own height, which the
        // assertions check against the row it laid out.
        group.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, width, group.getMeasuredHeight());
        // Equal tops for the first and third child show that all three share one row.
        assertEquals(group.getChildAt(0).getTop(), group.getChildAt(2).getTop());
        // The measured height must end exactly at the row's bottom, with no extra space below it.
        assertEquals(group.getChildAt(2).getBottom(), group.getMeasuredHeight());
    }

    @Test
    public void fortuneDetailShowsItsPricesAndAttendShowsTheQrCodeImage() throws Exception {
        openDetail("智能手机", "智能手机1号");
        assertEquals("每次消耗少量新币，幸运用户免费拿走", text(activity, R.id.tvBrief));
        assertEquals("30新币/次", text(activity, R.id.cost));
        assertEquals("¥3999", text(activity, R.id.tvCounterPrice));

        attend("4001");
        ImageView qrCode = activity.findViewById(R.id.ivQrcode);
        assertTrue(Remote.idleUntil(() -> qrCode.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap image = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        Bitmap served = BitmapFactory.decodeStream(ShopServer.class.getResourceAsStream("pics/white.png"));
        // The centre pixel of the shown QR bitmap must equal the first pixel of the served
        // white.png, so the bitmap is the fetched image.
        assertEquals(served.getPixel(0, 0), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }

    @Test
    public void detailOfAnIdTheServerDoesNotKnowToastsTheServersMessage() throws Exception {
        // Launched directly rather than through search, since the id has to be one the server does
        // not know.
        activity = Remote.launch();
        assertTrue(Remote.idleUntil(() -> shows(activity, R.id.homeFragment2), 5000));
        Bundle bundle = new Bundle();
        bundle.putString("id", "999999");
        bundle.putInt("type", 3);
        activity.getNavController().navigate(R.id.goodsDetailFragment, bundle);
        // Waits for the server's message to appear as the latest toast, compared exactly.
        assertTrue(Remote.idleUntil(() -> "商品不存在或已下架".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // An unknown id leaves the name field empty.
        assertEquals("", text(activity, R.id.tvName));
    }

    /**
     * Searches the hot keyword and focuses the first result card, which must show the given name.
     * It then presses OK and waits for the detail to show that name and for webFrame to take
     * focus.
     */
    private void openDetail(String keyword, String name) throws Exception {
        activity = SearchTest.openSearch();
        SearchTest.searchHotKeyword(activity, keyword);
        SearchTest.firstCard(activity, name);
        ok(activity);
        assertTrue(Remote.idleUntil(() -> name.equals(text(activity, R.id.tvName)), 5000));
        assertTrue(Remote.idleUntil(() -> activity.findViewById(R.id.webFrame).hasFocus(), 1000));
    }

    /**
     * Checks the price field given by id, plus the counter price and spec text that every detail
     * screen shares, against exact formatted strings.
     */
    private void assertPrices(int priceId, String price, String counterPrice, String spec) {
        assertEquals(price, text(activity, priceId));
        assertEquals(counterPrice, text(activity, R.id.tvCounterPrice));
        assertEquals(spec, text(activity, R.id.tvSpecValue));
    }

    /**
     * OK on llMoreSpec opens the spec panel. All texts under llSpecContainer, titles and values
     * together, are returned.
     */
    private List<String> openSpecs() {
        focus(activity, activity.findViewById(R.id.llMoreSpec));
        ok(activity);
        return Remote.texts(activity.findViewById(R.id.llSpecContainer));
    }

    private void pick(String value) {
        // Focuses the view that SearchTest.find returns for this text inside the spec container,
        // then presses OK.
        focus(activity, find(activity.findViewById(R.id.llSpecContainer), value));
        ok(activity);
    }

    private void attend(String goodsId) throws Exception {
        focus(activity, activity.findViewById(R.id.btAttend));
        ok(activity);
        // Pressing attend must navigate to the QR code screen within 3000 ms.
        assertTrue(Remote.idleUntil(() -> shows(activity, R.id.QRCodeFragment), 3000));
        // The value returned by ShopServer.start() is the expected base URL, followed by the
        // white.png path and the goods id as a query parameter.
        assertEquals(ShopServer.start() + "/pics/white.png?goods=" + goodsId,
                activity.getNavController().getCurrentBackStackEntry().getArguments().getString("url"));
    }

    private static Bitmap drawing(View view) {
        // Renders the view into a fresh ARGB bitmap of its current size. The view must already be
        // laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
