/*
 * A Unity host activity that loads two native libraries, sets up the AndroidApi helper once per
 * instance, covers the window with a full-screen splash image and keeps the system bars hidden in
 * immersive mode. Launch and later intents go through processExtraData: onNewIntent stores the new
 * intent with setIntent, and the onResume that follows reads it, passing long enough shared text
 * to AndroidApi.SetCmdLine. The public methods (splash hiding, clipboard copy, group join and the
 * three WX calls) have no callers in this file. All three WX methods share one lazily created
 * IWXAPI, registered with WXPayEntryActivity.appId on first use.
 */
package com.pelranor.unityandroidbase;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorretia.qpbylwb.wxapi.WXPayEntryActivity;
import com.tencent.gcloud.unity.GCloudPlayerActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.text.Format;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UnityPlayerPookActivity extends GCloudPlayerActivity {

    Format dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Set to this once in onCreate; hideButton casts it back to this class and copyTextToClipboard
     * uses it as the Context, so both need onCreate to have run.
     */
    Context mContext = null;
    ImageView imgView = null;

    /**
     * Created by whichever WX method runs first and reused by the others.
     */
    private IWXAPI wxApi = null;

    static {
        // Runs once when the class is initialized, before any instance exists; a library that
        // cannot be found throws UnsatisfiedLinkError here.
        System.loadLibrary("abase");
        System.loadLibrary("gcloud");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Skips the remaining setup if this instance has already set mContext; super.onCreate has
        // run either way.
        if (mContext != null)
            return;
        mContext = this;


        Log.i("Unity", "init android api");
        // AndroidApi is initialized before the other AndroidApi calls below.
        AndroidApi.IniAndroidApi(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());


        // onResume calls this too, so the launch intent is handled here and again on the first
        // resume.
        processExtraData();

        AndroidApi.AddShortCut();

        AndroidApi.clearSendNotice();
        // splash image shown over the Unity view until hideSplash() is called
        imgView = new ImageView(this);
        // The drawable is looked up by name through GetResId, not through the R constant.
        imgView.setImageResource(GetResId.getResId_Drawable(this, "splash"));
        imgView.setBackgroundColor(Color.parseColor("#ffffff"));
        imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgView.setAdjustViewBounds(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // addContentView layers the image over the content already set, and MATCH_PARENT makes it
        // cover the whole window until hideSplash hides it.
        this.addContentView(imgView, params);
        hideButton();
    }

    /**
     * Can be called from any thread; the change is posted to the UI thread because views may only
     * be touched there, and GONE also frees the image's layout space.
     */
    public void hideSplash() {
        runOnUiThread(new Runnable() {
            public void run() {
                imgView.setVisibility(View.GONE);
            }

        });

    }

    public void hideButton() {
        this.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                View decorView = ((UnityPlayerPookActivity) mContext).getWindow().getDecorView();
                // Hides the navigation and status bars; with IMMERSIVE_STICKY a swipe shows them
                // briefly and they hide again on their own.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        System.out.println("onResume");
        processExtraData();


        // Reapplied on every resume, not only at creation.
        hideButton();
    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        System.out.println("onNewIntent");


        super.onNewIntent(newIntent);
        // Replaces the stored intent so that getIntent in processExtraData, run on the onResume
        // that follows, sees this intent rather than the original launch intent.
        setIntent(newIntent);
    }

    /**
     * Accepts the "dateUser" extra only if it is longer than 10 characters: a 10-character value
     * returns 0 and an 11-character value is passed to SetCmdLine and returns 1. A missing extra
     * returns 0; processExtraData ignores the result.
     */
    int handleSendText(Intent intent) {
        String strData = intent.getStringExtra("dateUser");
        int nHandle = 0;

        if (strData != null && strData.length() > 10) {
            System.out.println(strData);
            AndroidApi.SetCmdLine(strData);
            nHandle = 1;
        }

        return nHandle;
    }


    /**
     * Passes text shared to the app (ACTION_SEND, text/plain) on as the command line.
     */
    private void processExtraData() {
        Intent intent = getIntent();

        String action = intent.getAction();
        String type = intent.getType();

        // Any other action, a null type or a type other than exactly "text/plain" leaves the
        // intent unhandled.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            }
        }
    }

    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unencoded after an already percent-encoded URL carried as a query
        // parameter; any exception from startActivity, such as no activity handling the scheme,
        // makes the method return false.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public void copyTextToClipboard(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled "playerId"; only its text is set.
                ClipData clipData = ClipData.newPlainText("playerId", text);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Each of the seven keys is read with getString, which throws JSONException if one is missing,
     * so no request is sent in that case. The request's appId comes from the JSON, while the API
     * is registered with WXPayEntryActivity.appId.
     */
    public void WXPay(String jsonString) throws JSONException {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId);
            wxApi.registerApp(WXPayEntryActivity.appId);
        }

        PayReq req = new PayReq();
        JSONObject json = new JSONObject(jsonString);
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.packageValue = json.getString("package");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.sign = json.getString("sign");

        Log.v("Unity", "appId = " + req.appId);
        Log.v("Unity", "partnerId = " + req.partnerId);
        Log.v("Unity", "prepayId = " + req.prepayId);
        Log.v("Unity", "packageValue = " + req.packageValue);
        Log.v("Unity", "nonceStr = " + req.nonceStr);
        Log.v("Unity", "timeStamp = " + req.timeStamp);
        Log.v("Unity", "sign = " + req.sign);

        wxApi.sendReq(req);


    }

    public boolean WXIsAppInstalledAndSupported() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId);
            wxApi.registerApp(WXPayEntryActivity.appId);
        }

        boolean bInstalled = wxApi.isWXAppInstalled();
        // Support means the installed app's API level is at least PAY_SUPPORTED_SDK_INT; it is
        // only logged, and the method returns the install status alone.
        boolean bSupported = wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        Log.v("Unity", "isWXAppInstalled = " + bInstalled);
        Log.v("Unity", "isWXAppSupportAPI = " + bSupported);
        return bInstalled;
    }

    public void WXShareURL(String url, String title, String description, int scene) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId);
            wxApi.registerApp(WXPayEntryActivity.appId);
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
        mediaMessage.title = title;
        mediaMessage.description = description;
        // The app icon drawable is found by name and decoded into a bitmap to serve as the share
        // thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), GetResId.getResId_Drawable(mContext, "app_icon"));
        mediaMessage.setThumbImage(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the transaction ID.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        // Scene 0 shares to a chat session; any other value, such as 1 or -1, posts to the
        // timeline.
        req.scene = (scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        wxApi.sendReq(req);
    }


}
