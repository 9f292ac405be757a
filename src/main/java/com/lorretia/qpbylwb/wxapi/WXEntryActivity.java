/*
 * Receives the results that the WeChat SDK sends back to the app. onCreate and onNewIntent hand
 * the launching intent to a shared IWXAPI, and its handleIntent calls back onReq or onResp. onResp
 * turns pay and send-message results into "success|code" or "fail|code" strings for Unity, then
 * closes the activity. The app id comes from WXPayEntryActivity, so its Init has to run before
 * this activity is first created.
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Static, so it is built once with the app id current at that moment and is reused by every
	 * later instance.
	 */
	private static IWXAPI api = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        if (api == null){
			api = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId, true);
	        api.registerApp(WXPayEntryActivity.appId);
        }
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.v("Unity", "WXEntryActivity onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("Unity", "WXEntryActivity onResp, type = " + resp.getType() + "  code = " + resp.errCode);
		
		// An errCode of 0 sends "success|0"; any other value, such as -1, sends "fail|-1".
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.v("Unity", "onPayFinish, errCode = " + resp.errCode);
			Log.v("Unity", "onPayFinish, errStr = " + resp.errStr);
			Log.v("Unity", "onPayFinish, resp.getType() = " + resp.getType());
			if (resp.errCode == 0){
				Log.v("Unity", WXPayEntryActivity.SUCCESS+"|"+resp.errCode);
				AndroidApi.SendUnityMsg(WXPayEntryActivity.SUCCESS+"|"+resp.errCode);
			} else {
				Log.v("Unity", WXPayEntryActivity.FAIL+"|"+resp.errCode);
				AndroidApi.SendUnityMsg(WXPayEntryActivity.FAIL+"|"+resp.errCode);
			}
		} else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			Log.v("Unity", "onShareFinish, errCode = " + resp.errCode);
			if (resp.errCode == 0){
				AndroidApi.SendUnityMsg(WXPayEntryActivity.SUCCESS + "|" + resp.errCode);
			} else {
				AndroidApi.SendUnityMsg(WXPayEntryActivity.FAIL + "|" + resp.errCode);
			}
		}
		// Runs for every response type, and types that match neither branch send nothing to Unity.
		finish();
	}
	
	@Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        Log.v("Unity", "onNewIntent");
    }
}
