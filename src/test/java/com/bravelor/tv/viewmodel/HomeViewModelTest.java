/*
 * Exercises HomeViewModel against ShopServer: before each test the server is started or reused and
 * ApiConfig.BASE_URL points at it. reply() triggers a load and polls until the LiveData holds a
 * different object, then returns that object.
 */
package com.bravelor.tv.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.bravelor.tv.Remote;
import com.bravelor.tv.api.ApiConfig;
import com.bravelor.tv.bean.CartPageBean;
import com.bravelor.tv.bean.ProductPageBean;
import com.bravelor.tv.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class HomeViewModelTest {

    @Before
    public void pointAtShop() throws Exception {
        ApiConfig.BASE_URL = ShopServer.start();
    }

    @Test
    public void pageOneReplacesAndLaterPagesAppend() throws Exception {
        HomeViewModel viewModel = new HomeViewModel();
        // Page one holds 40 items; page two is appended, giving 45 with consecutive ids 1001 to
        // 1045, and asking for page one again replaces the list with 40 rather than growing it to
        // 85.
        assertEquals(40, reply(viewModel.rebateGoodsLiveData, () -> viewModel.loadRebateGoods(1)).list.size());
        List<ProductPageBean.ProductPageItem> list = reply(viewModel.rebateGoodsLiveData, () -> viewModel.loadRebateGoods(2)).list;
        assertEquals(45, list.size());
        for (int i = 0; i < list.size(); i++) {
            assertEquals(String.valueOf(1001 + i), list.get(i).id);
        }
        assertEquals(40, reply(viewModel.rebateGoodsLiveData, () -> viewModel.loadRebateGoods(1)).list.size());
    }

    @Test
    public void groupBuyFirstPageIsCachedPerTopicAndShownBeforeTheReply() throws Exception {
        HomeViewModel viewModel = new HomeViewModel();
        reply(viewModel.cartLiveData, () -> viewModel.loadCartList("6", 1));
        // The first-page reply is stored in PrefsUtils under a key built from the topic, here
        // "gouwubao_type_6".
        assertTrue(PrefsUtils.getString("gouwubao_type_6", "").contains("养生壶1号"));

        // A new view model has no reply yet, so these checks run without waiting: topic 7 was
        // never stored and leaves the value null, while topic 6 sets its 40 stored items
        // synchronously.
        HomeViewModel restarted = new HomeViewModel();
        restarted.loadCartList("7", 1);
        assertNull(restarted.cartLiveData.getValue());
        restarted.loadCartList("6", 1);
        CartPageBean cached = restarted.cartLiveData.getValue();
        assertEquals(40, cached.list.size());
        assertEquals("养生壶1号", cached.list.get(0).name);
    }

    private static <T> T reply(MutableLiveData<T> data, Runnable load) throws InterruptedException {
        T before = data.getValue();
        load.run();
        // Compares by reference, so a reply counts even when equal in content, but a load that
        // re-posts the same instance would time out.
        assertTrue(Remote.idleUntil(() -> data.getValue() != before, 5000));
        return data.getValue();
    }
}
