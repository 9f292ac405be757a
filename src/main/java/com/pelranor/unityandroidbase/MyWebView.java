package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The in-game web page, shown by AndroidApi's handler on SHOW_WEB_VIEW_MSG.
 */
public class MyWebView extends Dialog {

	public static String strNeedRotate = "0";
	private static String strUrl = "";
	private static String strTitle = "";
	private static int iWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private static int iHeight = ViewGroup.LayoutParams.MATCH_PARENT;

	private WebView webView;
	private TextView titleView;
	private View loadingBar;

	// What the page calls as AndroidApi.SendUnityMsg(str): the string goes to the game
	public static class JsInterface {
		@JavascriptInterface
		public void SendUnityMsg(String strParam) {
			Message msg = new Message();
			msg.what = AndroidApi.WEB_VIEW_PARAM;
			msg.obj = strParam;
			AndroidApi.handlerMsg.sendMessage(msg);
		}
	}

	// The page fills the screen
	public static void InitInfo(String url, String title, String needLandscape) {
		strUrl = url;
		strTitle = title;
		strNeedRotate = needLandscape;
		iWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		iHeight = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	// The page is a window of width x height pixels
	public static void InitInfo(String url, String title, String width, String height) {
		strUrl = url;
		strTitle = title;
		strNeedRotate = "0";
		iWidth = Integer.parseInt(width);
		iHeight = Integer.parseInt(height);
	}

	public MyWebView(Activity activity) {
		super(activity, GetResId.getResId_Style(activity, "dialog"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GetResId.getResId_Layout(getContext(), "webview"));
		titleView = (TextView) findViewById(GetResId.getResId_Id(getContext(), "title"));
		loadingBar = findViewById(GetResId.getResId_Id(getContext(), "loadingbar"));
		webView = (WebView) findViewById(GetResId.getResId_Id(getContext(), "webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsInterface(), "AndroidApi");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingBar.setVisibility(View.GONE);
			}
		});
		findViewById(GetResId.getResId_Id(getContext(), "webviewBack")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(GetResId.getResId_Id(getContext(), "btnForward")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.goForward();
			}
		});
	}

	// The back key and the webviewBack button close the page through AndroidApi's handler, so the game is told
	@Override
	public void onBackPressed() {
		AndroidApi.handlerMsg.sendEmptyMessage(AndroidApi.WEB_VIEW_QUIT_MSG);
	}

	// Runs on every show, so a dialog shown again takes the page last given to InitInfo
	@Override
	protected void onStart() {
		super.onStart();
		getWindow().setLayout(iWidth, iHeight);
		titleView.setText(strTitle);
		webView.loadUrl(strUrl);
	}
}
