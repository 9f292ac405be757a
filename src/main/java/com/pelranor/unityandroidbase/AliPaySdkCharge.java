/*
 * Runs an Alipay payment on a worker thread and reports the outcome to Unity. Pay starts a thread
 * that calls PayTask.payV2 with the order string and posts the result map to a Handler bound to
 * the activity's main looper. That handler wraps the map in PayResult and sends "success|info" or
 * "fail|info" through AndroidApi.SendUnityMsg. The handler is created in the constructor, so an
 * instance must be constructed before Pay is called.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPaySdkCharge 
{
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	private Activity mActivity = null;	
	public AliPaySdkCharge(final Activity activityIn)
	{
		mActivity = activityIn;
		mHandler = new Handler(mActivity.getMainLooper())
		{
			public void handleMessage(Message msg) {
				Log.v("Unity", "handleMessage Start");
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the map returned by payV2, which the pay thread puts into the
					// message.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					Log.v("Unity", "1 = " + resultStatus);
					Log.v("Unity", "2 = " + payResult.getResult());
					Log.v("Unity", "3 = " + payResult.getMemo());
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。						
						AndroidApi.SendUnityMsg(SUCCESS+"|"+resultInfo);
					} else {
						// 该笔订单真实的支付结果，需要依赖服务端的异步通知。						
						AndroidApi.SendUnityMsg(FAIL+"|"+resultInfo);
					}				
					break;
				}
				default:
					break;
				}
				Log.v("Unity", "handleMessage Over");
			}
		};
	}
	public void Pay(final String orderInfo)
	{
		Log.v("Unity", "Pay Start!");
		Log.v("Unity", "orderInfo = "+orderInfo);
		Runnable payRunnable = new Runnable() 
			{
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());
		
				// sendMessage moves the result back to the main looper, where handleMessage runs.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		Log.v("Unity", "Pay Over!");
	}
	/**
	 * The null initializer runs before the constructor body, so the handler assigned in the
	 * constructor is not overwritten.
	 */
	private Handler mHandler = null;
}
