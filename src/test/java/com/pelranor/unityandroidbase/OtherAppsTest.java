/*
 * Tests AndroidApi calls that deal with other apps and the system. These are package and version
 * queries, opening another app with login extras, installing, uninstalling, browsing, joining a QQ
 * group, the clipboard and running a shell command. Other apps are simulated by adding PackageInfo
 * entries and activities to the shadow PackageManager. Results are read from the activity's queue
 * of started intents.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OtherAppsTest extends GameFixture {

    /**
     * Registers a package that has only a name and a version, which is enough for the version
     * lookups and CanOpenApp.
     */
    void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void packageQueries() {
        install("com.example.hall", "2.3");
        assertEquals("2.3", AndroidApi.GetAppVersionRt("com.example.hall"));
        // An unknown package gives an empty version string rather than an exception.
        assertEquals("", AndroidApi.GetAppVersionRt("com.example.none"));
        assertEquals("1.0", AndroidApi.GetSelfVersion());
        assertEquals("com.lorretia.qpbylwb", AndroidApi.GetSelfPackageName());
        assertEquals("1", AndroidApi.CanOpenApp("com.example.hall"));
        assertEquals("0", AndroidApi.CanOpenApp("com.example.none"));
    }

    @Test
    public void openAppStartsItWithTheLoginOnlyWhenItIsThere() throws Exception {
        // The package is known but has no matching activity yet, so OpenApp must start nothing.
        AndroidApi.OpenApp("com.example.hall", "com.example.hall.Main", "", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName hall = new ComponentName("com.example.hall", "com.example.hall.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(hall);
        // The activity must accept ACTION_SEND with text/plain, which is the form OpenApp uses to
        // pass userName and password.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(hall, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        AndroidApi.OpenApp("com.example.hall", "com.example.hall.Main", "user", "secret");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("user", started.getStringExtra("userName"));
        assertEquals("secret", started.getStringExtra("password"));
    }

    @Test
    public void installDeleteAndBrowse() throws Exception {
        AndroidApi.InstallApp("/no/such/game.apk");
        idle();
        // A missing file shows a dialog and starts no installer.
        assertEquals("安装文件不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any existing file is enough, since the install intent only points at it.
        File apk = File.createTempFile("game", ".apk");
        AndroidApi.InstallApp(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        AndroidApi.DeleteApp("com.example.hall");
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.hall", delete.getDataString());

        AndroidApi.OpenBrowser("http://game/home");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://game/home", browse.getDataString());
        // The browser intent names a specific package instead of leaving the choice to the system.
        assertEquals("com.android.browser", browse.getComponent().getPackageName());

        // exec returns the command's output, so echo's text must appear in it.
        assertTrue(AndroidApi.exec(new String[] {"echo", "hello"}).contains("hello"));
    }

    @Test
    public void qqGroupAndClipboard() {
        assertTrue(AndroidApi.joinQQGroup("abc123"));
        // The key sits URL-encoded inside the data URI, hence the %3D just before it.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("k%3Dabc123"));
        // With activity checking on, an intent that no activity resolves makes the start fail, and
        // joinQQGroup then returns false.
        shadowOf(app).checkActivities(true);
        assertFalse(AndroidApi.joinQQGroup("abc123"));

        AndroidApi.copyTextToClipboard("player 42");
        // The clipboard write is posted to the main looper, so the test idles before reading it.
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
