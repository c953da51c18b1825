package cn.talrator.merchant.socket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talrator.merchant.Harness;
import stubserver.Shop;

import static cn.talrator.merchant.activity.order.OrderListTest.place;
import static cn.talrator.merchant.activity.order.OrderListTest.toast;
import static org.junit.Assert.assertEquals;

/** Live notices: the app listens on the server's WebSocket from its start and toasts each text. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** The app connects when it starts, so the server must listen before. */
    @BeforeClass
    public static void server() throws Exception {
        Harness.server();
    }

    @Test
    public void eachTextTheServerSendsShowsAsAToastAndANewOrderSendsOne() throws Exception {
        // until the app's connection is up
        Harness.until(() -> {
            Harness.server().notices.broadcast("你好");
            return "你好".equals(ShadowToast.getTextOfLatestToast());
        });
        Shop shop = Harness.merchant(3, "272");
        assertEquals("您有新的订单", toast(() -> place(shop, 1, "13855550001")));
    }
}
