/*
 * Saves the parameters of a web view dialog request in static fields and asks AndroidApi's handler
 * to show it with a SHOW_WEB_VIEW_MSG message. Each call overwrites the fields. Sometimes it first
 * sets the requested orientation and waits on a background thread.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

class WebViewDlgMsg {
	
	private static Activity mainActivity = null;

	public static String m_strTitle;
	public static String m_strUrl;
	public static String m_strNeedLandscape;  
	public static String m_strWidth;
	public static String m_strHeight;
	public static String m_strOldScreen;
	static void ShowWebViewDlg(Activity activity, String strTitle, String strUrl, String strNeedLandscape, String strWidth, String strHeight) {
		mainActivity = activity;
		m_strTitle = strTitle;
		m_strUrl = strUrl;
		m_strNeedLandscape = strNeedLandscape;  
		m_strWidth = strWidth;
		m_strHeight = strHeight;
		// Orientations are compared as strings "0" and "1", ignoring case.
		m_strOldScreen = AndroidApi.GetScreenOrientation() ;
		// When the current and requested values match as "1"/"1" or "0"/"0", a background check
		// follows. Any other pair, including values other than "0" or "1", sends SHOW_WEB_VIEW_MSG
		// at once.
		if ((m_strOldScreen.equalsIgnoreCase("1") && m_strNeedLandscape.equalsIgnoreCase("1")) ||
			(m_strOldScreen.equalsIgnoreCase("0") && m_strNeedLandscape.equalsIgnoreCase("0")))
		{
			// "1" requests landscape and "0" portrait.
			if (m_strOldScreen.equalsIgnoreCase("1"))
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Checks every 500 ms until the screen has turned, then sends SHOW_WEB_VIEW_MSG.
			new Thread()
	        {
				public void run()
				{
					while (true)
					{
						// Breaks once GetScreenOrientation reports the value opposite to
						// m_strNeedLandscape, such as need "1" and current "0". The loop reads the
						// static field, so a later call can change what it waits for.
						if (((m_strNeedLandscape.equalsIgnoreCase("1") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("0")))
							|| (m_strNeedLandscape.equalsIgnoreCase("0") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("1")) )
						{
							Message msg = new Message();
							msg.what = AndroidApi.SHOW_WEB_VIEW_MSG;

							// Sent from this background thread; the handler receives it on its own
							// looper's thread.
							AndroidApi.handlerMsg.sendMessage(msg);
							break;
						}else
						{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								// An interrupt is only printed and the loop carries on.
								e.printStackTrace();
							}
						}
					}
				};
			}.start();
			
		}else
		{
			Message msg = new Message();
			msg.what = AndroidApi.SHOW_WEB_VIEW_MSG;

			AndroidApi.handlerMsg.sendMessage(msg);			
		}
	}
}
