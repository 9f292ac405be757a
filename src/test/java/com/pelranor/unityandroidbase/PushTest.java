/*
 * Checks through Robolectric shadows that scheduling a notice sets a wake-up alarm at the
 * requested delay, and that firing it posts a notification with the notice's title and text which
 * opens the game activity. It also checks that the clear calls remove shown notifications and
 * cancel a pending alarm. pushAndFire takes one notice from scheduling to delivery, checking the
 * alarm on the way and idling so the delivered broadcast runs before the test reads the
 * notification manager.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends GameFixture {

    /**
     * Gives the alarms the app scheduled, so tests read trigger times and intents without a real
     * clock.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The notice starts with a delay in seconds followed by underscore-separated fields. For
     * example, "60_game_Energy full_Come back and play" must give an alarm about 60000 ms after
     * now.
     */
    void pushAndFire(String notice) throws Exception {
        // Taken before the push, so the trigger is expected at now plus the delay.
        long now = System.currentTimeMillis();
        AndroidApi.pushMessage(notice);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        long seconds = Long.parseLong(notice.split("_")[0]);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // For "5_..." the trigger minus now minus 5000 must lie within 999 ms either way, which
        // absorbs the time spent scheduling.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - seconds * 1000) < 1000);
        // Sending the alarm's PendingIntent acts as the alarm going off, and idle() runs the
        // resulting broadcast on the main looper.
        alarm.operation.send();
        idle();
    }

    @Test
    public void pushedMessagesShowAndAreCleared() throws Exception {
        pushAndFire("60_game_Energy full_Come back and play");
        pushAndFire("5_game_Gift_A gift waits");
        assertEquals(2, notifications().size());
        // The second notice is expected at RestartServiceBroadcast.m_nLastID and the first one
        // just below it, so each fired alarm must take the next ID.
        Notification first = notifications().getNotification(RestartServiceBroadcast.m_nLastID - 1);
        assertEquals("Energy full", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", first.extras.getString(Notification.EXTRA_TEXT));
        Notification second = notifications().getNotification(RestartServiceBroadcast.m_nLastID);
        assertEquals("Gift", second.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification must start the game activity, so the saved intent has to name
        // that class.
        Intent open = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerPookActivity.class.getName(), open.getComponent().getClassName());

        AndroidApi.clearSendNotice();
        assertEquals(0, notifications().size());
    }

    @Test
    public void clearNotificationCancelsThePendingAlarm() {
        AndroidApi.pushMessage("30_game_Title_Text");
        assertNotNull(alarms().getNextScheduledAlarm());
        // Clearing must also cancel the alarm still pending for "30_...", leaving none scheduled.
        AndroidApi.ClearNotification();
        assertNull(alarms().getNextScheduledAlarm());
    }
}
