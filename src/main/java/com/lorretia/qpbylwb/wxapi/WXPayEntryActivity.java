/*
 * Holds the WeChat app id, secret and partner id that Init sets in static fields. It receives
 * WeChat SDK results the same way WXEntryActivity does: the launching or new intent goes to a
 * shared IWXAPI, onResp reports pay and send-message outcomes to Unity as "success|code" or
 * "fail|code", and then the activity finishes. WXEntryActivity reads appId, SUCCESS and FAIL from
 * this class.
 */
package com.lorretia.qpbylwb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelranor.unityandroidbase.AndroidApi;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Separate from WXEntryActivity's instance, and created once, on the first onCreate, using the
	 * appId current at that time.
	 */
	private static IWXAPI api = null;
	public static final String FAIL = "fail";
	public static final String SUCCESS = "success";
	/**
	 * Empty until Init runs.
	 */
	public static String appId = "";
	public static String appSecret = "";
	public static String partnerId = "";

	/**
	 * Call this before either activity is first created, because each one builds its IWXAPI only
	 * once from appId.
	 */
	public static void Init(String appId, String appSecret, String partnerId)
	{
		WXPayEntryActivity.appId = appId;
		WXPayEntryActivity.appSecret = appSecret;
		WXPayEntryActivity.partnerId = partnerId;

		Log.v("Unity", "Init appId = " + WXPayEntryActivity.appId);
		Log.v("Unity", "Init appSecret = " + WXPayEntryActivity.appId);
		Log.v("Unity", "Init partnerId = " + WXPayEntryActivity.partnerId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        if (api == null){
			api = WXAPIFactory.createWXAPI(this, appId, true);
	        api.registerApp(appId);
        }
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.v("Unity", "WXPayEntryActivity onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("Unity", "onResp, type = " + resp.getType() + "  code = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.v("Unity", "onPayFinish, errCode = " + resp.errCode);
			Log.v("Unity", "onPayFinish, errStr = " + resp.errStr);
			Log.v("Unity", "onPayFinish, resp.getType() = " + resp.getType());
			// For example, errCode 0 sends "success|0" and errCode -1 sends "fail|-1".
			if (resp.errCode == 0){
				Log.v("Unity", SUCCESS+"|"+resp.errCode);
				AndroidApi.SendUnityMsg(SUCCESS+"|"+resp.errCode);
			} else {
				Log.v("Unity", FAIL+"|"+resp.errCode);
				AndroidApi.SendUnityMsg(FAIL+"|"+resp.errCode);
			}
		}
		else  if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
			Log.v("Unity", "onShareFinish, errCode = " + resp.errCode);
			if (resp.errCode == 0){
				AndroidApi.SendUnityMsg(SUCCESS + "|" + resp.errCode);
			} else {
				AndroidApi.SendUnityMsg(FAIL + "|" + resp.errCode);
			}
		}
		// Finishes for every response type, including types that send nothing to Unity.
		finish();
	}

	@Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns this latest one.
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.v("Unity", "onNewIntent");
    }
}
