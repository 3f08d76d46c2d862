// Stand-in for the Alipay SDK's PayTask (a billing service, not to be had here).
// Not part of the built jar: the game bundles the real SDK. It answers unpaid every time.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments, unlike the real PayTask, which pays orderInfo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "stand-in: payment cancelled");
        result.put("result", "");
        return result;
    }
}
