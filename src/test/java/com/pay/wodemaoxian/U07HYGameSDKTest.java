/*
 * Tests U07HYGameSDK against the Robolectric runtime and the two stubs. Each test gets a fresh
 * activity in UnityPlayer.currentActivity and a new SDK. Payment tests wait for a toast, then
 * check its text and the Unity messages, which the stub logs under tag "Unity". Without a shadow,
 * PayTask answers unpaid; PaidPayTask swaps in a paid answer for one test.
 */
package com.pay.wodemaoxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class U07HYGameSDKTest {

    /**
     * Also used as Example's default order.
     */
    static final String ORDER = "app_id=2021&biz_content=%7B%22out_trade_no%22%3A%22070817%22%2C%22total_amount%22%3A%220.01%22%7D&sign=a%2Bb";

    private U07HYGameSDK sdk;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new U07HYGameSDK();
    }

    @Test
    public void showToastShowsTheText() {
        sdk.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callUnityHandsUnityTheThreeStrings() {
        assertTrue(sdk.callUnity("PayObject", "PayResult", "hi"));
        // The stub logs object, method and message joined by " / ".
        assertEquals("PayObject / PayResult / hi", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void unpaidPaymentToastsFailureAndTellsUnityNothing() throws InterruptedException {
        payAndWait();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // No Unity log line means the SDK sent Unity no message on failure.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidPaymentToastsSuccessAndTellsUnityTheOrderNumber() throws InterruptedException {
        payAndWait();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        assertEquals(1, unity.size());
        // Exactly one message, sent to the same object and method as in callUnity's test.
        assertEquals("PayObject / PayResult / 100,070817", unity.get(0).msg);
    }

    private void payAndWait() throws InterruptedException {
        sdk.pay(ORDER);
        long deadline = System.currentTimeMillis() + 10000;
        // Waits at most ten seconds for a first toast, running main-looper tasks between naps; on
        // timeout the caller's assertion sees null.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Makes PayTask answer paid, for this test alone. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            Map<String, String> result = new HashMap<String, String>();
            // Only resultStatus is set, so a PayResult built from this map has null memo and
            // result.
            result.put("resultStatus", "9000");
            return result;
        }
    }
}
