/*
 * Covers the game activity's life. This includes what launching sets up (main activity, handler,
 * keep-screen-on, immersive flags, splash image), how shared text intents become the command line,
 * and the InitAndroidApiActivity route taken for another Unity activity. It also covers the
 * once-per-version shortcut, orientation, exit, and running posted code on the main thread. Most
 * calls go through AndroidApi statics, so the tests check those statics or the activity launched
 * by the fixture.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameScreenTest extends GameFixture {

    @Test
    public void launcherStartsGameScreenWithSplash() {
        assertSame(activity, AndroidApi.mainActivity);
        assertNotNull(AndroidApi.handlerMsg);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.imgView.getVisibility());
        // The splash image's root is the window's decor view, so it is attached to the activity's
        // own window.
        assertSame(activity.getWindow().getDecorView(), activity.imgView.getRootView());
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Exact match: the flags must be hide-navigation, fullscreen and immersive-sticky, and
        // nothing else.
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility());
        AndroidApi.hideSplash();
        // Hiding goes through the main looper, so it only takes effect after idling.
        idle();
        assertEquals(View.GONE, activity.imgView.getVisibility());
    }

    static Intent send(String type, String dateUser) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra("dateUser", dateUser);
    }

    @Test
    public void sharedTextBecomesTheCommandLine() {
        AndroidApi.SetCmdLine("");
        // A value is kept only from text/plain with a long enough dateUser extra. "short",
        // text/html and a missing extra all leave the command line empty, while the 16-character
        // "user=12345678901" is taken.
        StartApp.launch(send("text/plain", "short"));
        StartApp.launch(send("text/html", "user=12345678901"));
        StartApp.launch(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertEquals("", AndroidApi.GetCmdLine());
        StartApp.launch(send("text/plain", "user=12345678901"));
        assertEquals("user=12345678901", AndroidApi.GetCmdLine());
    }

    @Test
    public void newIntentBringsACommandLine() {
        // The activity is paused before the new intent and resumed after it, the way a running
        // game is brought back to the front.
        Robolectric.buildActivity(UnityPlayerPookActivity.class).setup().pause()
                .newIntent(send("text/plain", "login=abcdefghijk")).resume();
        assertEquals("login=abcdefghijk", AndroidApi.GetCmdLine());
    }

    @Test
    public void anotherUnityActivityInitialisesAndroidApi() {
        // Nulling the handler makes AndroidApi look uninitialised, so IniAndroidApiUnity is
        // expected to start InitAndroidApiActivity.
        AndroidApi.handlerMsg = null;
        AndroidApi.IniAndroidApiUnity();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitAndroidApiActivity.class.getName(), started.getComponent().getClassName());
        InitAndroidApiActivity init = Robolectric.buildActivity(InitAndroidApiActivity.class, started).setup().get();
        assertNotNull(AndroidApi.handlerMsg);
        assertSame(UnityPlayer.currentActivity, AndroidApi.mainActivity);
        // The helper activity finishes itself once AndroidApi is set up on
        // UnityPlayer.currentActivity.
        assertTrue(init.isFinishing());
    }

    @Test
    public void shortcutIsAddedOncePerVersion() {
        List<Intent> shortcuts = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
        // The launch in the fixture already sent one install-shortcut broadcast, carrying the app
        // name and icon.
        assertEquals(1, shortcuts.size());
        assertEquals(app.getString(GetResId.getResId_String(app, "app_name")), shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.lorretia.qpbylwb:drawable/app_icon", icon.resourceName);
        shadowOf(app).clearBroadcastIntents();
        AndroidApi.AddShortCut();
        // A second AddShortCut within the same version sends nothing.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void screenOrientationIsRequested() {
        AndroidApi.SetScreenOrientation("0");
        // "0" requests landscape and "1" requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void gameExitFinishesTheActivity() {
        AndroidApi.GameExit("0");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postedMethodRunsOnTheMainThread() {
        Thread[] ran = new Thread[1];
        Message msg = new Message();
        msg.what = AndroidApi.UNITY_MAIN_HANDLE;
        // PostMethod takes a lambda here, and a UNITY_MAIN_HANDLE message runs it when the looper
        // handles the message.
        msg.obj = (AndroidApi.PostMethod) () -> ran[0] = Thread.currentThread();
        AndroidApi.handlerMsg.sendMessage(msg);
        idle();
        // Comparing against the main looper's thread shows that the handler, not the caller, ran
        // the method.
        assertSame(activity.getMainLooper().getThread(), ran[0]);
    }
}
