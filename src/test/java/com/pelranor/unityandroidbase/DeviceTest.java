/*
 * Exercises AndroidApi's device queries against Robolectric shadows: storage path and asset
 * copying, network type and MAC address, device id, OS and screen values, battery level, vibration
 * and nickname checks. Each test first sets a shadow state and then compares the string AndroidApi
 * returns, since results come back as strings such as "1" and "0". GameFixture mounts external
 * storage before each test, and the storage tests rely on that.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

public class DeviceTest extends GameFixture {

    @Test
    public void bundledAssetIsCopiedOut() throws Exception {
        assertTrue(AndroidApi.IsSDCardExist());
        String dir = AndroidApi.GetSDResPath();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelranor/", dir);
        // Makes sure the target folder exists before CopyModelToSdcard writes into it.
        new File(dir).mkdirs();
        File out = new File(dir, "font.png");
        assertTrue(AndroidApi.CopyModelToSdcard("images/clock_font.png", out.getPath()));
        try (InputStream asset = app.getAssets().open("images/clock_font.png")) {
            // A byte-for-byte comparison with the asset shows that the copy is complete, not just
            // that a file was created.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(out.toPath()));
        }
        // An asset path that does not exist must give false rather than an exception.
        assertFalse(AndroidApi.CopyModelToSdcard("no/such.asset", new File(dir, "none").getPath()));
    }

    @Test
    public void withoutExternalStorageResourcesStayInAppData() {
        // Overrides the mounted state that GameFixture set up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(AndroidApi.IsSDCardExist());
        // The fallback is the app's /data/data/<package>/ folder, ending in a slash like the
        // external path.
        assertEquals("/data/data/" + app.getPackageName() + "/", AndroidApi.GetSDResPath());
    }

    /**
     * A negative type leaves no active network at all; any other value installs a connected
     * NetworkInfo of that type.
     */
    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkInfo() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("WIFI", AndroidApi.GetNetStatusName());
        // GetNetType encodes wifi as "0", mobile as "1" and no network as "-1".
        assertEquals("0", AndroidApi.GetNetType());
        assertEquals("02:00:00:aa:bb:cc", AndroidApi.GetWifiMacAddr());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("3G/GPRS", AndroidApi.GetNetStatusName());
        assertEquals("1", AndroidApi.GetNetType());
        // With a mobile network active, no wifi MAC is reported, even though the WifiManager still
        // holds one.
        assertEquals("", AndroidApi.GetWifiMacAddr());
        network(-1);
        assertEquals("NO NETWORK", AndroidApi.GetNetStatusName());
        assertEquals("-1", AndroidApi.GetNetType());
    }

    @Test
    public void deviceIdIsCutTo19Characters() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("86012345678901234567890");
        // The 23-digit id is cut to its first 19 characters, and a null id gives an empty string.
        assertEquals("8601234567890123456", AndroidApi.GetMacAddr());
        shadowOf(tm).setDeviceId(null);
        assertEquals("", AndroidApi.GetMacAddr());
    }

    @Test
    public void systemAndScreen() {
        assertEquals(Build.VERSION.RELEASE, AndroidApi.GetOsVersion());
        ShadowBuild.setModel("A model name that is longer than thirty-one characters");
        // The model name is cut to its first 31 characters.
        assertEquals("A model name that is longer tha", AndroidApi.GetDeviceUserName());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(String.valueOf(dm.widthPixels), AndroidApi.GetScreenWidth());
        assertEquals(String.valueOf(dm.heightPixels), AndroidApi.GetScreenHeight());
        // Orientation is "1" only when the screen is taller than it is wide, so a square screen
        // also gives "0".
        assertEquals(dm.heightPixels > dm.widthPixels ? "1" : "0", AndroidApi.GetScreenOrientation());
    }

    @Test
    public void batteryLevel() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
        // Level 30 on a scale of 50 is 30 * 100 / 50 = 60 percent, read from the sticky battery
        // broadcast.
        assertEquals("60", AndroidApi.GetDevicePower());
    }

    @Test
    public void vibrates() {
        AndroidApi.StartVibrator(300);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The millisecond duration reaches the vibrator unchanged.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void nickNames() {
        // Mixed Chinese characters, letters, digits and an underscore pass. The failing names are
        // two and eleven characters long, so the accepted length lies between them as the check
        // counts it.
        assertEquals("1", AndroidApi.CheckNickNameCorrect("张三abc_12"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("张a"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("张三abcdefghi"));
    }
}
