/*
 * Carries the title, message and button text of a caution dialog. ShowCoutionDlg posts them to
 * AndroidApi.handlerMsg, which must already be set.
 */
package com.pelranor.unityandroidbase;

import android.os.Message;

class CoutionDlgMsg {	
	public CoutionDlgMsg(String strTitleIn,String strMsgIn,String strBtnConfirmIn)
	{
		strTitle = strTitleIn;
		strMsg = strMsgIn;
		strBtnConfirm = strBtnConfirmIn;
	}
	
	static void ShowCoutionDlg(String strTitleIn,String strMsgIn,String strBtnConfirmIn)
	{
		Message msg = new Message();
		msg.what=AndroidApi.SHOW_COUTION_DLG_MSG;		
		msg.obj=new CoutionDlgMsg(strTitleIn,strMsgIn,strBtnConfirmIn);	
		// Throws if AndroidApi.handlerMsg is still null.
		AndroidApi.handlerMsg.sendMessage(msg);
	}
	
	public String strTitle;
	public String strMsg;
	public String strBtnConfirm;
}
