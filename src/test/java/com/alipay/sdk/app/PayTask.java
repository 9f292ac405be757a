package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the place of Alipay's PayTask in the tests, so that no payment reaches for Alipay or the
 * network (Robolectric cannot instrument the SDK's class to shadow it). It answers unpaid unless a
 * test sets {@link #result}.
 */
public class PayTask {
    public static Map<String, String> result;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        if (result != null) {
            return result;
        }
        Map<String, String> unpaid = new HashMap<String, String>();
        unpaid.put("resultStatus", "4000");
        unpaid.put("result", "");
        unpaid.put("memo", "unpaid");
        return unpaid;
    }
}
