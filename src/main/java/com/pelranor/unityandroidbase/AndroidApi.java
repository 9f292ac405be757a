/*
 * Connects a Unity game to Android services through static methods: device and network queries,
 * screen size and orientation, alarms and notifications, SMS, installing, launching and removing
 * apps, a home-screen shortcut, and payment and share hooks. IniAndroidApi must run first, because
 * it stores the host Activity in mainActivity and creates the GCMsgHandler kept in handlerMsg, and
 * the methods below depend on both. Dialogs, downloads, the web view and exiting are not done
 * directly: they are posted to handlerMsg as a Message whose what is one of the int codes near the
 * end, and GCMsgHandler.handleMessage dispatches on that code. Results reach Unity either as
 * string return values, such as "1"/"0" flags, sizes and names, or through SendUnityMsg, which
 * targets the object and function registered with SetCallBack.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorretia.qpbylwb.wxapi.WXPayEntryActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AndroidApi{
	
	static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	/**
	 * Unity target for SendUnityMsg; both this and m_callbackFunction stay empty until SetCallBack
	 * runs, and while either is empty, messages are dropped.
	 */
	static String m_callbackGameObject = "";
	static String m_callbackFunction = "";
	/**
	 * Opaque string stored by SetCmdLine and returned unchanged by GetCmdLine; nothing in this
	 * class parses it.
	 */
	static String g_strCmdLine = ""; //命令行

	/**
	 * Copy buffer shared by every CopyModelToSdcard call, so each call reads and writes at most
	 * 10240 bytes per loop step.
	 */
	static byte[] tmpBuffer = new byte[10240];
	
	/**
	 * Last share type passed to GameShare, parsed from its string argument.
	 */
	public static int iShareType = 0;
	/**
	 * Battery percentage last computed by GetDevicePower or its receiver; it stays -1 until a
	 * valid level and scale have been read.
	 */
	public static int iLevel = -1;
	/**
	 * Host Activity set by IniAndroidApi; methods cast it to UnityPlayerPookActivity where they
	 * need that class, so a different Activity type throws ClassCastException there.
	 */
	public static Activity mainActivity=null;
	
	/**
	 * Intent of the most recent pushMessage alarm, which ClearNotification uses to build a
	 * matching PendingIntent for cancelling.
	 */
	private static Intent pushItem;
	/**
	 * The single web view dialog, created on the first SHOW_WEB_VIEW_MSG, reused afterwards, and
	 * reset to null by WEB_VIEW_QUIT_MSG.
	 */
	private static MyWebView myWebView = null;
	/**
	 * Created by IniAndroidApi; every method that posts a message throws NullPointerException if
	 * it is called before that.
	 */
	public static Handler handlerMsg = null;
	

	public static void hideSplash() {
		((UnityPlayerPookActivity) AndroidApi.mainActivity).hideSplash();
	}

	public static void hideButton() {
		((UnityPlayerPookActivity) AndroidApi.mainActivity).hideButton();
	}

	/**
	 * Registers where SendUnityMsg delivers text: strGO names the Unity game object and strFunc
	 * the method called on it.
	 */
	public static void SetCallBack(String strGO,String strFunc) 
	{
		m_callbackGameObject = strGO;
		m_callbackFunction = strFunc;
		Log.v("Unity","SetCallBack: "+m_callbackGameObject+" "+m_callbackFunction);
	}

	/**
	 * Cancels the pending alarm by rebuilding the same broadcast PendingIntent (request code 0,
	 * action UNITY_NOTIFICATOR); AlarmManager matches on the Intent's action and data, not on its
	 * extras, so this also works when pushItem is still null. Any exception is swallowed.
	 */
	public static void ClearNotification() 
	{
		 try {  
	   		   if(pushItem==null){  
	   		    pushItem = new Intent("UNITY_NOTIFICATOR");
	   		   }  
	   		   AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
	   		   PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mainActivity, 0, pushItem, 0);
	   		   am.cancel(alarmPendingIntent);  
	   		 } catch (Exception _e) {;}
	}

	/**
	 * Cancels notification ids from RestartServiceBroadcast.m_nLastID down to 0; with m_nLastID =
	 * 3 it cancels 3, 2, 1 and 0, then resets the counter so the next id range starts again at 0.
	 */
	public static void clearSendNotice() 
	{
		try {  
			NotificationManager nManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			for(int i=RestartServiceBroadcast.m_nLastID;i>=0;i--)
			{
				nManager.cancel(i);  
			}
			RestartServiceBroadcast.m_nLastID = 0;
		}catch (Exception _e) {;}
	}
	//开启闹钟推送消息
	public static void pushMessage(String notice)
	{
       // notice has the form seconds_appname_title_content; "60_Game_Hi_Come back" sets an alarm
       // 60 seconds from now. Fewer than four parts throws ArrayIndexOutOfBoundsException, any
       // underscore inside the text shifts the fields, and parts after the fourth are ignored.
       int timestamp=Integer.parseInt(notice.split("_")[0]);

       Intent intent = new Intent("UNITY_NOTIFICATOR");
       intent.putExtra("appname", notice.split("_")[1]);
       intent.putExtra("title", notice.split("_")[2]);
       intent.putExtra("content", notice.split("_")[3]);
       
       // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new call replaces
       // the previous alarm and its extras instead of adding a second one.
       PendingIntent pi = PendingIntent.getBroadcast(mainActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
       AlarmManager am = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);

       Calendar calendar = Calendar.getInstance();
       calendar.add(Calendar.SECOND, timestamp);

       pushItem = intent;	        
       long alarmTime= calendar.getTimeInMillis();
       // RTC_WAKEUP fires at wall-clock time and wakes the device; the UNITY_NOTIFICATOR broadcast
       // is then handled by whatever receiver is registered for that action.
       am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
	}

	public static void SendUnityMsg(String strMsg) 
	{
		Log.v("Unity", "send: "+m_callbackGameObject + " " + m_callbackFunction+ " "+strMsg);
		// Both callback fields must be set through SetCallBack first; otherwise the message is
		// only logged, yet hideButton still runs.
		if(!"".equals(m_callbackGameObject) && !"".equals(m_callbackFunction))
		{
			UnityPlayer.UnitySendMessage(m_callbackGameObject, m_callbackFunction, strMsg);
		}
		hideButton();
	}

	public static void SetCmdLine(String strCmdLine) 
	{
		g_strCmdLine = strCmdLine;
	}

	public static String GetCmdLine() 
	{
		return g_strCmdLine;
	}

	/**
	 * Looks up any installed package by name and returns its versionName, or "" when the package
	 * is missing or the lookup throws.
	 */
	public static String GetAppVersionRt(String strAppName) 
	{
		try{
			PackageManager pm = mainActivity.getPackageManager();  
			PackageInfo pi = pm.getPackageInfo(strAppName, 0);
			if(pi!=null)
			{
				return pi.versionName;
			}
		}catch(Exception ex){;}   
		return "";
	}

	public static String GetSelfVersion() 
	{
		return GetAppVersionRt(mainActivity.getPackageName());
	}

	//添加快捷方式
	public static void AddShortCut()
	{
		Log.d("Unity","开始添加快捷方式");
		try{
			SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(mainActivity);
			// The preference key joins a fixed prefix with this app's version, so the shortcut is
			// attempted at most once per installed version.
			String strVer = "forest_key_shortcut_qpbylwb"+GetSelfVersion();
			int iShortcutAdded = spGame.getInt(strVer,0);
			Log.d("Unity","添加快捷方式 strVer="+strVer+",iShortcutAdded="+iShortcutAdded);
			if(iShortcutAdded!=0)
			{
				return;
			}
            SharedPreferences.Editor editor = spGame.edit();
            // The flag is stored before the shortcut broadcast is sent, so if a later step fails,
            // it is not retried for this version.
            editor.putInt(strVer, 1);
            editor.commit();
		}catch(Exception ex)
		{
			Log.e("Unity","添加快捷方式 error="+ex.toString());
		}
		// If reading or writing preferences threw, execution still reaches here; hasShortcut is
		// the second guard against creating a duplicate.
		if(!hasShortcut(mainActivity))
		{
			Resources resources = mainActivity.getResources();//获得res资源对象
			// The icon and label are looked up by resource name at run time; a missing "app_name"
			// string makes getString throw Resources.NotFoundException.
			int iIconID = resources.getIdentifier("app_icon", "drawable", GetSelfPackageName()); // 根据一个资源名获得该资源对应的资源id
			
			// Legacy launcher broadcast: the shortcut launches this Activity class through an
			// ACTION_MAIN/LAUNCHER intent, with "duplicate" false so the launcher does not create
			// a second copy.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			//获取应用程序名称
			int appNameId = mainActivity.getResources().getIdentifier("app_name", "string", GetSelfPackageName());
			String strAppName = mainActivity.getResources().getString(appNameId);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);  
            //快捷方式图标  
            Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(mainActivity,iIconID);    
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			//快捷方式如果存在则不重建
			shortcut.putExtra("duplicate",false);
			//点击快捷方式跳转
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);  
	        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);   
	        launchIntent.setClass(mainActivity, mainActivity.getClass());  
	        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent); 
            mainActivity.sendBroadcast(shortcut);
			Log.d("Unity","添加快捷方式 iconId="+iIconID+",appNameId="+appNameId+",strAppName="+strAppName+",iconRes="+iconRes);
		}
	}
	/** 
	* 得到系统中的某类快捷方式的表的权限 
	* @param permission "com.android.launcher.permission.READ_SETTINGS" | "com.android.launcher.permission.WRITE_SETTINGS" 
	*/ 
	@SuppressWarnings("deprecation")
	static String getAuthorityFromPermission(Context context , String permission) { 
		// Scans the content providers of every installed package and returns the authority of the
		// first one whose read or write permission equals the argument; returns null when none
		// matches or when permission is null.
		if (permission == null)  return null; 
		List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS); 
		if (packinfos != null) { 
			for (PackageInfo info : packinfos) {
				ProviderInfo ps[] = info.providers;
				if (ps != null) { 
					for (ProviderInfo provider : ps) { 
						if (permission.equals(provider.readPermission))
						{
							return provider.authority;
						}
						if (permission.equals(provider.writePermission))
						{
							return provider.authority;
						}
					} 
				} 
			} 
		} 
		return null; 
	}
	/**
	*判断是否有快捷方式
	* 
	*/
	public static boolean hasShortcut(Context cx)
	{
		// Returns true only when a launcher favorites table can be found and holds a row titled
		// with this app's label; a missing authority, a null cursor or any exception gives false.
		boolean result=false;
		String title =null;		
		Uri CONTENT_URI=null;
		String AUTHORITY=null;
		try{
			final PackageManager pm =  cx.getPackageManager();
			title=pm.getApplicationLabel(pm.getApplicationInfo(cx.getPackageName(),PackageManager.GET_META_DATA)).toString();
				// Providers guarded by the read-settings permission are tried first, then those
				// guarded by the write-settings permission.
				AUTHORITY = getAuthorityFromPermission(cx,"com.android.launcher.permission.READ_SETTINGS");
				if(AUTHORITY==null)
				{
					AUTHORITY = getAuthorityFromPermission(cx,"com.android.launcher.permission.WRITE_SETTINGS");
				}  
				if(AUTHORITY==null)
				{
					Log.e("Unity","判断是否有快捷方式 title:no authority");
					return result;
				}
				CONTENT_URI= Uri.parse("content://"+AUTHORITY+"/favorites?notify=true");
				// Matches on the title column only, so another shortcut with the same label also
				// counts.
				Cursor	c =cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{title},null);
				if(c!=null && c.getCount()>0){
					result=true;
				}  
				if(c!=null){
					c.close();
				}
		}catch(Exception ex)
		{
			Log.e("Unity","判断是否有快捷方式 error="+ex.toString());
		}
		Log.d("Unity","判断是否有快捷方式 title="+title+",result="+result+",sdk="+Build.VERSION.SDK_INT+",uri="+CONTENT_URI+",c="+CONTENT_URI+",AUTHORITY="+AUTHORITY);
		return result;
	}
	
	/**
	 * Copies an APK asset to sdPath, replacing any existing file, and returns true only if the
	 * whole copy finished without an IOException.
	 */
	public static boolean CopyModelToSdcard(String assetPath,String sdPath)
	{
		boolean ret = false;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			File model = new File(sdPath);
			if(model.exists())
			{
				model.delete();
			}
			in = mainActivity.getResources().getAssets().open(assetPath);
			out = new FileOutputStream(sdPath);
			while (true)
			{
				// read may return 0, which writes nothing and loops again; only -1 ends the copy.
				int iBytes = in.read(tmpBuffer);
				if(iBytes>0)
				{
					out.write(tmpBuffer,0,iBytes);
				}
				if(iBytes<0)
				{
					break;
				}
			}
			out.flush();
			out.close();
			in.close();
			System.out.println("CopyModelToSdcard: "+assetPath+" "+sdPath);
			ret = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			System.out.println("CopyModelToSdcard Exception: "+assetPath+" "+sdPath);
		}
		finally
		{
			// Closing again here covers the exception path; on success the streams have already
			// been closed above.
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) {;}
		}
		return ret;
	}
	//取应用包名
	public static String GetSelfPackageName() {
		return mainActivity.getPackageName();
	}
	//退出游戏调用
	public static void GameExit(String strCode)
	{
		Message msg = new Message();
        msg.what = GAME_EXIT_MSG;
        handlerMsg.sendMessage(msg);
	}

	public static boolean IsSDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	//取设备ID
	public static String GetMacAddr() {
		TelephonyManager tm;
		String strDeviceID;
		tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			strDeviceID = "";
		} else {
			strDeviceID = tm.getDeviceId();
			if (strDeviceID == null) {
				strDeviceID = "";
			} else {
				if (strDeviceID.length() > 19) {
					strDeviceID = strDeviceID.substring(0, 19);
				}
			}
		}
		return strDeviceID;
	}
	
	/**
	 * Returns "" unless GetNetStatusName reports "WIFI"; otherwise it returns whatever WifiInfo
	 * reports as the MAC address.
	 */
	public static String GetWifiMacAddr() {
		String netName = GetNetStatusName();		
		if (!netName.equals("WIFI")) {
			return "";
		} else {
			WifiManager wifi = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
	       WifiInfo info = wifi.getConnectionInfo();
	       return info.getMacAddress();
		}
     }	

	//取网络状态
	public static String GetNetStatusName() {
		ConnectivityManager conMan = (ConnectivityManager) mainActivity.getSystemService(
				Context.CONNECTIVITY_SERVICE);
        //wifi为WIFI，其他为3G/GPRS
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();  
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {  
        	int type = networkInfo.getType();
            if(type==ConnectivityManager.TYPE_WIFI){  
            	return "WIFI";
            }else{  
            	return "3G/GPRS";
            }  
        }else  {  
        	return "NO NETWORK";
        }
	}

	public static String GetScreenOrientation() {
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// "1" means portrait (taller than wide) and "0" everything else, square included; these
		// are the same codes SetScreenOrientation accepts.
		if (dm.heightPixels > dm.widthPixels) {
			return "1";
		} else {
			return "0";
		}
	}

	
	//弹出提示对话框
	public static void ShowOSMsg(String strTitle, String strMsg, String strBtnConfirm, String strBtnCancel) {
		CoutionDlgMsg.ShowCoutionDlg(strTitle,strMsg,strBtnConfirm);
	}
	
	//取OS版本号
	public static String GetOsVersion() {
		String str = android.os.Build.VERSION.RELEASE;
		// Both this and GetDeviceUserName cap the string at 31 characters.
		if (str.length() > 31) {
			str = str.substring(0, 31);
		}
		return str;
	}
	public static String GetDeviceUserName() {
		String str = android.os.Build.MODEL;
		if (str.length() > 31) {
			str = str.substring(0, 31);
		}
		return str;
	}
	
	public static void UpdateApkByUrl(String strURL) {
		System.out.println("UpdateApkByUrl  " + strURL);
        Message msg = new Message();
        // Handled as SHOW_UPDATE_DLG_MSG, which starts DownLoadApk.Download with this URL on the
        // handler's thread.
        msg.what = SHOW_UPDATE_DLG_MSG;
        msg.obj = strURL;
        handlerMsg.sendMessage(msg);	
	}
	
	public static void OpenWebView(String strURL, String strTitle, String strNeedLandscape) {
	   	System.out.println("OpenWebView   " + strURL + "  " + strTitle+" "+strNeedLandscape);    		
		// Width and height are passed as empty strings, so SHOW_WEB_VIEW_MSG uses its
		// landscape-flag form of MyWebView.InitInfo if that message is handled.
		WebViewDlgMsg.ShowWebViewDlg(mainActivity, strTitle,strURL,strNeedLandscape,"","");
	}
	
	public static String CanSendSMS()
	{
		TelephonyManager teleManage = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// "1" only when the SIM state is READY; an absent, locked or unknown SIM gives "0".
		if (teleManage.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return "1";
		}
		return "0";

	}	
	public static String GetIMSI() {
		Log.v("Unity","GetIMSI Start");
		TelephonyManager teleManage = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleManage == null) {
			Log.v("Unity","GetIMSI = null");
			// When the value is unavailable, this returns the four-character string "null", not a
			// Java null.
			return "null";
		}
		String strIMSI = teleManage.getSubscriberId();
		if (strIMSI == null) {
			Log.v("Unity","GetIMSI = null");
			return "null";
		}
		System.out.println("GetIMSI  " + strIMSI);
		Log.v("Unity","GetIMSI = " + strIMSI);
		return strIMSI;
	}
	
	public static void SendSMS(String strContent, String strDesPhone) {
		SmsManager smsManager = SmsManager.getDefault();
		try {			
			// Text without the marker "nsjzc" is split with divideMessage and sent as a multipart
			// message with no status intents; text with the marker goes out as one message with a
			// sent-status PendingIntent built from an empty Intent.
			if(strContent.indexOf("nsjzc")==-1)
			{
				ArrayList<String> texts = smsManager.divideMessage(strContent);
				smsManager.sendMultipartTextMessage(strDesPhone,
						null, texts, null, null);  
			}
			else
			{
				PendingIntent mPI = PendingIntent.getBroadcast(mainActivity , 0,  
						new Intent() , 0);  	
				smsManager.sendTextMessage(strDesPhone, null, strContent, mPI, null);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("DesPhone " + strDesPhone);
		System.out.println("SendSMS " + strContent);
	}

	/**
	 * Returns an 11-character number or the string "null"; "+8613800000000" (14 characters,
	 * starting "+86") becomes "13800000000". Other 14-character values and any length other than
	 * 11 give "null", and an 11-character value is returned without checking its digits.
	 */
	public static String GetPhoneNum() {
		TelephonyManager teleManage = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNum = teleManage.getLine1Number();		
		if (strPhoneNum == null) {
			strPhoneNum = "null";
		} else {
			if (strPhoneNum.length() == 14) {
				if (strPhoneNum.startsWith("+86")) {
					strPhoneNum = strPhoneNum.substring(3);
				} else {
					strPhoneNum = "null";
				}
			} else if (strPhoneNum.length() != 11) {
				strPhoneNum = "null";
			}
		}
		System.out.println("GetPhoneNum  " + strPhoneNum);
		return strPhoneNum;
	}	

	public static String GetNetWorkOperator() {
		SIMCardInfo siminfo = new SIMCardInfo(mainActivity);
		return siminfo.getProvidersName();
	}
	
	
	//昵称检查
	public static String CheckNickNameCorrect(String strName)
	{
		//只能使用汉字、字母、数字和下划线,但字母、数字、下划线不能作为开头，并且不能使用纯数字。 
		Pattern pattern = Pattern.compile("^[\u4E00-\u9FA5][\u4E00-\u9FA5][\u4E00-\u9FA5A-Za-z0-9\\_]{0,8}$");
		Matcher mc = pattern.matcher(strName);
		if( mc.matches() ){
			return "1";
		}
		else{
			return "0";
		}
	}
	
	
	public static void SetScreenOrientation(String strOrientation)
	{
		// Integer.valueOf throws NumberFormatException on non-numeric text; numbers other than 0
		// (landscape) and 1 (portrait) change nothing.
		int iOrientation = Integer.valueOf(strOrientation);
		if (iOrientation == 0) {
			// The request is skipped when the orientation is already set, so the Activity is not
			// reconfigured for nothing.
			if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (iOrientation == 1) {
			if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * Returns the default display's size in pixels as decimal text; GetScreenWidth does the same
	 * for the width.
	 */
	public static String GetScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);		
		return String.valueOf(dm.heightPixels);

	}
	
	public static String GetScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return String.valueOf(dm.widthPixels);

	}

	/****************
	*
	* 用群的 key 发起手Q客户端申请加群
	*
	******************/
	public static boolean joinQQGroup(String key) 
	{
		return ((UnityPlayerPookActivity) AndroidApi.mainActivity).joinQQGroup(key);
	}

	public static void copyTextToClipboard(String text) 
	{
		((UnityPlayerPookActivity) AndroidApi.mainActivity).copyTextToClipboard(text);
	}

	/**
	 * Always returns false and does nothing else.
	 */
	public static boolean ExitGame() 
	{
		return false;
	 }

	public static boolean WeChatSdkInit(String appId,String appSecret,String partnerId) 
	{
		// Init is called before the check, so the payment entry activity has its ids even when the
		// result is false because the app is missing or unsupported.
		WXPayEntryActivity.Init(appId, appSecret,partnerId);
		return ((UnityPlayerPookActivity) AndroidApi.mainActivity).WXIsAppInstalledAndSupported();
	}

	public static void WeChatSdkPay(String orderInfo) throws JSONException 
	{
		Log.v("Unity","WeChatSdkPay Start");
		((UnityPlayerPookActivity) AndroidApi.mainActivity).WXPay(orderInfo);
		Log.v("Unity","WeChatSdkPay End");
	}
	
	public static void WeChatSdkShare(String url, String title, String description,int flag)
	{
		Log.v("Unity","WeChatSdkShare Start");
		((UnityPlayerPookActivity) AndroidApi.mainActivity).WXShareURL(url,title,description,flag);
		Log.v("Unity","WeChatSdkShare End");
	}

	public static void AliPaySdkInit() 
	{
	}

	public static void AliPaySdkPay(String orderInfo) 
	{
		Log.v("Unity","AliPaySdkPay");
	 	AliPaySdkCharge sdk = new AliPaySdkCharge(mainActivity);
		sdk.Pay(orderInfo);
	}

	public static void GameShare(String strShareType,String strSharedImageURL,String strTitle,String strSharedText,
							String strDownloadUrl,String strAppId,String strAppKey,String szAppKeyUrl)
	{
		// Only the share type is kept; the image, texts, URLs and keys are not used here.
		// Non-numeric input throws NumberFormatException.
		iShareType = Integer.valueOf(strShareType);
	}
	
	/**
	 * strUrl is treated as a package name: "1" when that package is installed, "0" when the lookup
	 * throws NameNotFoundException.
	 */
	public static String CanOpenApp(String strUrl)
	{
		
		PackageInfo packageInfo; 
		try { 
		        packageInfo = mainActivity.getPackageManager().getPackageInfo(strUrl, 0); 
		} catch (PackageManager.NameNotFoundException e) { 
			        packageInfo = null; 
			        e.printStackTrace(); 
		}   
		if(packageInfo !=null ){  
			return "1";
		}
		else{  
			return "0";
		}   
	}
	
	public static void OpenApp(String strUrl,String strActivityName,String strUserName,String strPassword)
	{
		boolean isIntentSafe = false;
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK with an explicit component starts the named Activity of package
		// strUrl in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(strUrl, strActivityName));
		intent.setAction(Intent.ACTION_SEND);
		// Credentials and the text/plain type are attached only when both are non-empty; a null
		// user name or password throws NullPointerException.
		if(!strUserName.equals("") && !strPassword.equals("")){
			intent.putExtra("userName", strUserName);
			intent.putExtra("password", strPassword);
			intent.setType("text/plain");
		}
		PackageManager packageManager = mainActivity.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		// queryIntentActivities is checked first, so an Activity that cannot be resolved is
		// skipped without throwing ActivityNotFoundException.
		isIntentSafe = activities.size() > 0;
		if (isIntentSafe) {
			mainActivity.startActivity(intent);
		}
	}
	
	public static void DownLoadApp(String strUrl)
	{
        // Handled as SHOW_DOWNLOAD_DLG_MSG, which passes this URL to DownLoadApk.Download with a
        // download label.
        Message msg = new Message();
        msg.what = SHOW_DOWNLOAD_DLG_MSG;
        msg.obj = strUrl;
        handlerMsg.sendMessage(msg);
	}
	public static String GetDevicePower()
	{
		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			        // The receiver removes itself on its first delivery, so it updates iLevel at
			        // most once per call.
			        context.unregisterReceiver(this);
			        int rawlevel = intent.getIntExtra("level", -1);
			        int scale = intent.getIntExtra("scale", -1);
			        int level = -1;
			        if (rawlevel >= 0 && scale > 0) {
			            // Integer percentage truncated toward zero: level 45 on scale 50 gives 90,
			            // and 1 on scale 3 gives 33.
			            level = (rawlevel * 100) / scale;
				       	System.out.println("level: "+level); 			        
				    	iLevel = level;
			       }
			    }
			};
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky: its current value comes back at once, the receiver gets it later
		Intent battery = mainActivity.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
		// When level or scale is missing or invalid, iLevel keeps its previous value, which is -1
		// if no reading has succeeded yet.
		if (battery != null && battery.getIntExtra("level", -1) >= 0 && battery.getIntExtra("scale", -1) > 0) {
			iLevel = (battery.getIntExtra("level", -1) * 100) / battery.getIntExtra("scale", -1);
		}
	    return String.valueOf(iLevel);
	}
	
	/**
	 * Returns "1" for mobile, "0" for Wi-Fi, and "-1" for no active network or any other type;
	 * unlike GetNetStatusName it does not check that the network is connected.
	 */
	public static String GetNetType()
	{	
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if(networkInfo == null) {
			return String.valueOf(netType);
		}
		  
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
		    netType = 1; //CONNECTION_TYPE_MOBILE
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
		    netType = 0; //CONNECTION_TYPE_WIFI
		} 
		return String.valueOf(netType);
	}
	
	public static void InstallApp(String strAppPath)
	{
		File file = new File(strAppPath);
		if (file.exists())
		{
		// 修改APK权限
		String[] chmodArgs = { "chmod", "644", strAppPath };
		exec(chmodArgs);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri=Uri.fromFile(file);
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer,
		// which asks the user to confirm.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		System.out.println("InstallGame uri="+uri);
		mainActivity.startActivity(intent);
		}
		else
		{
		CoutionDlgMsg.ShowCoutionDlg("错误","安装文件不存在","确定");
		}
	}	
	
	/**
	 * Runs a command and returns its output, with stderr read to its end first, then a newline,
	 * then stdout; it returns "" if starting or reading fails. The process is destroyed afterwards
	 * in every case.
	 */
	public static String exec(String[] args) {
		String result = "";
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = 0;
			process = processBuilder.start();
			errIs = process.getErrorStream();
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write('\n');
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			result = new String(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	public static void DeleteApp(String strUrl)
	{
		// ACTION_DELETE with a package: URI opens the system uninstall prompt for that package;
		// strUrl must be a package name.
		Uri packageURI = Uri.parse("package:"+strUrl);
		System.out.println("DeleteGame uri="+packageURI);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mainActivity.startActivity(uninstallIntent);
	}	
	
	public static String CheckPhoneNumCorrect(String strPhoneNum)
	{
//	    移动号段
		Pattern pattern = Pattern.compile("^[1]{1}(([3]{1}[4-9]{1})|([5]{1}[0-27-9]{1})|([8]{1}[23478]{1})|([4]{1}[7]{1}))[0-9]{8}$");
		Matcher mc = pattern.matcher(strPhoneNum);
		if( mc.matches() ){
			return "1";
		}
		else{
//			联通号段
			pattern = Pattern.compile("^[1]{1}(([3]{1}[0-2]{1})|([5]{1}[56]{1})|([8]{1}[56]{1}))[0-9]{8}$");
			mc = pattern.matcher(strPhoneNum);
			if( mc.matches() ){
				return "1";
			}
			else
			{
//			电信号段
				pattern = Pattern.compile("^[1]{1}(([3]{1}[3]{1})|([5]{1}[3]{1})|([8]{1}[019]{1}))[0-9]{8}$");
				mc = pattern.matcher(strPhoneNum);
				if( mc.matches() ){
					return "1";
				}
				else
				{
					return "0";
				}
			}
		}
	}
	
	/**
	 * Both branches return a path ending in "/": the "pelranor" folder on mounted external
	 * storage, otherwise the app's private data directory built from its package name.
	 */
	public static String GetSDResPath()
	{
		String strPath;
		String strStatus = Environment.getExternalStorageState();
		if(strStatus.equals(Environment.MEDIA_MOUNTED))
		{
			strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			strPath = strPath+"/pelranor/";
			System.out.println("GetSDResPath:strPath="+strPath);

		}
		else
		{
			strPath = "/data/data/"+ mainActivity.getApplicationInfo().packageName + "/";
			System.out.println("GetSDResPath:not find sd card resPath,strPath=" + strPath);
		}	
		
		return strPath;
	}

	public static void StartVibrator(int vibTimeLen) {
		Vibrator vib = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
		//震动指定的毫秒数
		vib.vibrate(vibTimeLen);
	}

	 public static void OpenBrowser(String strUrl)
	 {
	     try {
             Intent intent = new Intent();
             intent.setAction(Intent.ACTION_VIEW);
             Uri content_url = Uri.parse(strUrl);
             intent.setData(content_url);
             // The explicit class targets the stock browser; if it is missing, startActivity
             // throws and the catch falls back to any app that handles ACTION_VIEW for the URL.
             intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
             mainActivity.startActivity(intent);
         } catch (Exception e) {
        	//系统浏览器打不开时使用通用方式打开
        	Uri uri = Uri.parse(strUrl); 
 			Intent it = new Intent(Intent.ACTION_VIEW, uri);
 			// This fallback is not guarded, so a URL that no app can open throws out of
 			// OpenBrowser.
 			mainActivity.startActivity(it); 
         }
	 }

	//亿动vac扣费请求
    public static void nativeSendAddCoinByAdScoreReq(String strAppName, int iScore) {
    }

    //关闭网页
    public static void nativeWebViewClose() {
        // Tells Unity the web view closed, using the "code|text" form that WEB_VIEW_QUIT_MSG
        // relies on.
        SendUnityMsg("1|nothing");
    }

    //社交分享
    public static void nativeSendShareLogByPlatformType(int iSharePlatformType, int iShareResult) {
		// Reports a share result as "platform|result"; platform 2 with result 0 sends "2|0".
		SendUnityMsg(iSharePlatformType+"|"+iShareResult);
    }

    public static void nativeSendSetUserNameAndPwdReq(String strUserName, String strPassword) {
    }

    //不支持
    public static void nativeCallbackYiDongVacResult(int iVacResult, String strInfo) {

    }
	public static void IniAndroidApiUnity() {
		// Starts InitAndroidApiActivity from Unity's current Activity with request code 1,
		// forwarding that Activity's launch extras so they survive the hop.
		Intent intent = new Intent(UnityPlayer.currentActivity, InitAndroidApiActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle extras = UnityPlayer.currentActivity.getIntent().getExtras();
		if (extras != null)
		{
			intent.putExtras(extras);
		}
		UnityPlayer.currentActivity.startActivityForResult(intent, 1);
	}
	/**
	 * Must run before any other method here. cls is not used. The handler is built with Handler's
	 * no-argument constructor, so it binds to the Looper of the calling thread, and every posted
	 * message is handled there.
	 */
	public static void IniAndroidApi(Activity mainAct,Class<?> cls) {
		// 设置全局变量  
		AndroidApi.mainActivity = mainAct;
		AndroidApi.handlerMsg = new GCMsgHandler(AndroidApi.mainActivity);
		// Keeps the screen on for as long as this window is visible.
		mainAct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
				    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}
	
	/**
	 * Message what codes for handlerMsg; UNITY_MAIN_HANDLE expects msg.obj to be a PostMethod,
	 * which is run on the handler's thread.
	 */
	public static final int UNITY_MAIN_HANDLE = 193;
	
	/**
	 * msg.obj is a String passed unchanged to SendUnityMsg.
	 */
	public static final int WEB_VIEW_PARAM = 178;//游戏内置网页返回参数
	
	public static final int SHOW_COUTION_DLG_MSG = 161;
	public static final int SHOW_DOWNLOAD_DLG_MSG = 162;
	public static final int SHOW_WEB_VIEW_MSG = 163;
	public static final int GAME_EXIT_MSG = 164;  //游戏退出消息
	public static final int WEB_VIEW_QUIT_MSG = 165;
	public static final int SHOW_TIPS_MSG = 166;
	public static final int SHOW_UPDATE_DLG_MSG = 167;
	public static final int SHOW_BAIDU_PUSH_MSG = 168;  //百度推送消息
	public static final int BAIDU_RESPONSE_MSG = 169;  //百度推送返回消息
	
	/**
	 * Work posted with UNITY_MAIN_HANDLE; handle() runs on the handler's thread.
	 */
	public interface PostMethod{
		void handle();
	}
	
	/**
	 * Performs on the thread that called IniAndroidApi the work that other methods post by message
	 * code; each case casts msg.obj to the type that code implies, so posting a wrong object type
	 * throws ClassCastException.
	 */
	static class GCMsgHandler extends Handler {
		WeakReference<Activity> mActivity;
		// One retry for the handler, so that a later bind success removes the one that was posted
		Runnable runnable= new Runnable(){
			@Override
			public void run() {
				Log.d("Runnable run", "bind try");
			}
		};
		GCMsgHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNITY_MAIN_HANDLE:
				PostMethod method = (PostMethod)msg.obj;
				method.handle();
				break;
			case SHOW_COUTION_DLG_MSG:
				{
					// A modal dialog with one confirm button and no click action; touching outside
					// does not close it.
					CoutionDlgMsg dlgMsg = (CoutionDlgMsg)msg.obj;
					AlertDialog alert = new AlertDialog.Builder(mainActivity)
					.setTitle(dlgMsg.strTitle)
					.setMessage(dlgMsg.strMsg)
					.setPositiveButton(dlgMsg.strBtnConfirm,null)
					.create();
					alert.setCanceledOnTouchOutside(false);
					alert.show();
				}
				break;
			case SHOW_DOWNLOAD_DLG_MSG:
				{
					String appName = "下载程序";
					DownLoadApk.Download((String)msg.obj,appName,mainActivity);
				}
				break;
			case SHOW_WEB_VIEW_MSG:
				System.out.println("SHOW_WEB_VIEW_MSG:strNeedRotate="+WebViewDlgMsg.m_strNeedLandscape
						+",strWidth=("+WebViewDlgMsg.m_strWidth.length()+")"+WebViewDlgMsg.m_strWidth
						+",strHeight=("+WebViewDlgMsg.m_strHeight.length()+")"+WebViewDlgMsg.m_strHeight);
				// The landscape flag or a missing width or height selects the flag form of
				// InitInfo; only when the flag is not "1" and both sizes are present is the sized
				// form used.
				if(WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1") || WebViewDlgMsg.m_strWidth.length()==0 || WebViewDlgMsg.m_strHeight.length()==0)
				{
					MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,WebViewDlgMsg.m_strNeedLandscape);
				}
				else
				{
					MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle,WebViewDlgMsg.m_strWidth,WebViewDlgMsg.m_strHeight);
				}
		    	
				// The dialog is created once and shown again on later messages until
				// WEB_VIEW_QUIT_MSG clears it.
				if (myWebView == null)
				{
					myWebView = new MyWebView(mainActivity);
				}
				myWebView.show();
	        	hideButton();
				break;
			case GAME_EXIT_MSG:
				{
					// finish alone would leave the process alive; killProcess ends it at once.
					mainActivity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());    //结束本进程
					break;
				}
			case WEB_VIEW_QUIT_MSG:
				// Does nothing if no web view is open, so Unity gets no close message in that
				// case.
				if (myWebView != null)
				{
					// If strNeedRotate is "1", landscape is requested again before the dialog is
					// dismissed.
					if(MyWebView.strNeedRotate.equalsIgnoreCase("1"))
					{
						mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					System.out.println("dismiss webView");
					myWebView.dismiss();
					myWebView = null;

					nativeWebViewClose();

				}
				break;
			case WEB_VIEW_PARAM:
				String strParam = (String)msg.obj;
				SendUnityMsg(strParam);
				break;
			case SHOW_TIPS_MSG:
				String strTips = (String)msg.obj;
				Toast.makeText(mainActivity, strTips, Toast.LENGTH_LONG).show();
				break;
			case SHOW_UPDATE_DLG_MSG:
				{
					String strappName = "更新程序";
					DownLoadApk.Download((String)msg.obj,strappName,mainActivity);
				}
				break;
			case SHOW_BAIDU_PUSH_MSG:
				{
					String summary = (String)msg.obj;
					AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
					builder.setMessage(summary);
					builder.setCancelable(true);
		
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
				break;
			case BAIDU_RESPONSE_MSG:
				{
					// arg1 holds the result code: 0 removes any delayed runnable still queued, and
					// any other code queues it again after 3600000 ms (one hour).
					int errorCode = msg.arg1;
					if(errorCode == 0){
						Log.d("Bind Success", "Bind Success");
						removeCallbacks(runnable);
					}else if(errorCode!=0){
						Log.d("Bind Fail", "Bind Fail errorCode: " + errorCode);
						if(errorCode==30607){
							Log.d("Bind Fail", "update channel token-----!");
						}
						postDelayed(runnable, 3600000);
					}
					break;
				}
			}
		}
	}
}
