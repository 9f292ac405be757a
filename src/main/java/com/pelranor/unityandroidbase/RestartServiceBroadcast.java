/*
 * Turns an alarm broadcast into a status-bar notification. Its title and text come from the
 * intent's "title" and "content" extras, and tapping it starts the app's launcher activity. Each
 * receipt first raises the shared static counter and uses it as the id, so within one process a
 * new notification does not replace the previous one.
 */
package com.pelranor.unityandroidbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "UNITY_NOTIFICATOR" alarm set by AndroidApi.pushMessage and shows its notification.
 */
public class RestartServiceBroadcast extends BroadcastReceiver {
	// Id of the last notification shown; AndroidApi.clearSendNotice cancels down from it
	public static int m_nLastID = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(GetResId.getResId_Drawable(context, "app_icon"))
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("content"))
				.setContentIntent(pi)
				.build();
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Pre-increment makes the first id 1, and m_nLastID then equals the id just shown.
		nManager.notify(++m_nLastID, notification);
	}
}
