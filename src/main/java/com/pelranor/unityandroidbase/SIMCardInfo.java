/*
 * Looks up the TelephonyManager once in the constructor, and each getProvidersName call then
 * reuses it.
 */
package com.pelranor.unityandroidbase;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
	private TelephonyManager telephonyManager;

	public SIMCardInfo(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	//取SIM卡运营商名称，没有时为""
	public String getProvidersName() {
		String strName = telephonyManager.getSimOperatorName();
		return strName == null ? "" : strName;
	}
}
