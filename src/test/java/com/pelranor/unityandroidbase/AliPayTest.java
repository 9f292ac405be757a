/*
 * Checks that a payment started through AndroidApi.AliPaySdkPay reaches the game callback as
 * "fail|" or "success|", followed by the result string. PayTask.result chooses the answer, and
 * each test waits for UnityPlayer.messages to fill because the answer arrives asynchronously.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;

import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class AliPayTest extends GameFixture {

    @After
    public void unpaidAgain() {
        // PayTask.result is static, so clearing it keeps a paid answer from leaking into the next
        // test.
        PayTask.result = null;
    }

    @Test
    public void unpaidReachesTheGameAsFail() throws Exception {
        AndroidApi.AliPaySdkPay("order");
        waitFor(() -> !UnityPlayer.messages.isEmpty());
        assertEquals(GAME + "fail|", UnityPlayer.messages.get(0));
    }

    @Test
    public void status9000ReachesTheGameAsSuccess() throws Exception {
        Map<String, String> paid = new HashMap<String, String>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{\"trade_no\":\"42\"}");
        paid.put("memo", "");
        // Status 9000 must come back as success, with the raw result string placed after the bar.
        PayTask.result = paid;
        AndroidApi.AliPaySdkPay("order");
        waitFor(() -> !UnityPlayer.messages.isEmpty());
        assertEquals(GAME + "success|{\"trade_no\":\"42\"}", UnityPlayer.messages.get(0));
    }
}
