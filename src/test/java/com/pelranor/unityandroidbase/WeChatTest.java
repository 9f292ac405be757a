/*
 * Exercises the game's WeChat bridge against the open SDK under Robolectric. Init reports whether
 * the WeChat package is installed, and pay and share must turn the game's arguments into SDK
 * requests started as activity intents. The two entry activities must forward results to the game
 * as "success|code" or "fail|code". installWeChat registers a package whose signature and metadata
 * pass the SDK's checks. answer replays a response through the SDK's own message channel and
 * captures what UnityPlayer recorded. Init before installation returns false, so tests that need a
 * send install first.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.lorretia.qpbylwb.wxapi.WXEntryActivity;
import com.lorretia.qpbylwb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatTest extends GameFixture {
    /**
     * The seven order fields the pay test expects to find again in the PayReq, keyed as the bridge
     * reads them.
     */
    static final String ORDER = "{\"appid\":\"wxid\",\"partnerid\":\"p1\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
            + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";

    /** WeChat as installed on a phone, signed as the SDK expects, with the pay entry it names. */
    void installWeChat() throws Exception {
        // The SDK compares the installed package's signature with this private constant. Reading
        // it by reflection lets the fake package match whatever value the SDK carries.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature((String) signature.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.metaData = new Bundle();
        // The SDK reads this metadata to choose the activity it starts for payment, and the pay
        // test expects the sent intent to name this class.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    @Test
    public void initReportsTheInstallStateAndPayHandsTheOrderToWeChat() throws Exception {
        // Even with WeChat absent, init must store the app id in WXPayEntryActivity.appId, which
        // answer later puts in the response URI.
        assertFalse(AndroidApi.WeChatSdkInit("wxid", "secret", "partner"));
        assertEquals("wxid", WXPayEntryActivity.appId);
        installWeChat();
        assertTrue(AndroidApi.WeChatSdkInit("wxid", "secret", "partner"));
        AndroidApi.WeChatSdkPay(ORDER);
        // getNextStartedActivity removes the intent it returns, so each send is read exactly once.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm.PayEntry", sent.getComponent().getClassName());
        PayReq req = new PayReq();
        // Rebuilding a PayReq from the extras checks the mapping field by field: for example,
        // "package" must land in packageValue and "timestamp" in timeStamp.
        req.fromBundle(sent.getExtras());
        assertEquals(Arrays.asList("wxid", "p1", "pp", "Sign=WXPay", "n", "1", "s"),
                Arrays.asList(req.appId, req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
    }

    @Test(expected = JSONException.class)
    public void payWithAKeyMissingThrows() throws Exception {
        // With "sign" renamed the key is absent, and the bridge must let the JSONException
        // propagate instead of sending a partial request.
        AndroidApi.WeChatSdkPay(ORDER.replace("\"sign\"", "\"signature\""));
    }

    @Test
    public void shareSendsAWebPageWithTheAppIcon() throws Exception {
        AndroidApi.WeChatSdkInit("wxid", "secret", "partner");
        installWeChat();
        // Flag 0 must pick the chat scene and flag 1 the timeline, as checked below.
        SendMessageToWX.Req chat = share(0);
        SendMessageToWX.Req timeline = share(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("http://game/page", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        assertEquals("Title", chat.message.title);
        assertEquals("Text", chat.message.description);
        // A non-empty thumbnail shows an image was attached to the shared page.
        assertTrue(chat.message.thumbData.length > 0);
    }

    SendMessageToWX.Req share(int flag) {
        AndroidApi.WeChatSdkShare("http://game/page", "Title", "Text", flag);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(shadowOf(app).getNextStartedActivity().getExtras());
        return req;
    }

    /** Starts an entry activity with a response as WeChat sends it, and returns what the game got. */
    String answer(Class<? extends Activity> entry, BaseResp resp) {
        // The SDK's sender uses its own package name when building the message, so overriding it
        // makes the response appear to come from the WeChat package.
        ContextWrapper weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        // The response URI carries the app id stored by init, matching what the entry side
        // registered.
        args.content = "weixin://sendresp?appid=" + WXPayEntryActivity.appId;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(weChat, args);
        idle();
        // Copies the intent the SDK started and adds the token key and value the SDK's handler
        // reads before treating it as a WeChat message.
        Intent intent = new Intent(shadowOf(app).getNextStartedActivity());
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Cleared here so the returned value is only the message this response produced.
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.buildActivity(entry, intent).create().get();
        // Each entry activity must finish inside onCreate once it has handled the response.
        assertTrue(activity.isFinishing());
        // Returns null when the entry activity sent the game nothing.
        return UnityPlayer.messages.isEmpty() ? null : UnityPlayer.messages.get(0);
    }

    @Test
    public void entryActivitiesSendPayAndShareResultsToTheGame() {
        AndroidApi.WeChatSdkInit("wxid", "secret", "partner");
        // Both entry activities must report pay and share results the same way. Default errCode 0
        // gives "success|0", a user cancel gives "fail|-2" and an auth denial gives "fail|-4".
        for (Class<? extends Activity> entry : Arrays.asList(WXPayEntryActivity.class, WXEntryActivity.class)) {
            PayResp paid = new PayResp();
            assertEquals(GAME + "success|0", answer(entry, paid));
            PayResp cancelled = new PayResp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            assertEquals(GAME + "fail|-2", answer(entry, cancelled));
            SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
            assertEquals(GAME + "success|0", answer(entry, shared));
            SendMessageToWX.Resp denied = new SendMessageToWX.Resp();
            denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            assertEquals(GAME + "fail|-4", answer(entry, denied));
        }
    }
}
