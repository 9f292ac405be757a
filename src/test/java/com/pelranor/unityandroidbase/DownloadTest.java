/*
 * Runs AndroidApi's APK download and install flow against a local HTTP server that serves a
 * 5000-byte file and honours a Range header. Each test starts a download, waits for either the
 * install activity or an error dialog, and checks which requests the server saw. The download
 * target is game.apk at the root of external storage, so a test can leave a partial file there to
 * be resumed.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class DownloadTest extends GameFixture {
    /**
     * The cast stores i mod 256 in byte i, so a shifted or truncated copy fails the array
     * comparison.
     */
    static final byte[] APK = new byte[5000];
    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
    }
    HttpServer server;
    /**
     * Synchronized because the server thread appends while the test thread reads.
     */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    String url;

    @Before
    public void serveApk() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf records a missing header as "null", which is how the expected lists
            // spell a request without a range.
            ranges.add(String.valueOf(range));
            // Strips every non-digit, so "bytes=2000-" becomes 2000; this reading only fits
            // open-ended ranges of that form.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            boolean noLength = exchange.getRequestURI().getPath().contains("nolength");
            // A length of 0 makes the server use chunked transfer, so the nolength path sends no
            // Content-Length. A resume gets status 206 and the remaining length, for example 3000
            // for a start of 2000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, noLength ? 0 : APK.length - from);
            exchange.getResponseBody().write(APK, from, APK.length - from);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system pick a free port, and the actual port is read back after start.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    File downloaded() {
        return new File(Environment.getExternalStorageDirectory(), "game.apk");
    }

    void installStarts() throws Exception {
        // The download finishes on another thread, so the test polls until an activity start is
        // queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(downloaded()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(downloaded().toPath()));
    }

    String errorShown() throws Exception {
        // A ProgressDialog is also an AlertDialog, so it is skipped until a plain error dialog
        // appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void updateDownloadsTheApkAndInstallsIt() throws Exception {
        AndroidApi.UpdateApkByUrl(url);
        idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals("更新程序", shadowOf(progress).getTitle().toString());
        installStarts();
        // A fresh download sends exactly one request, with no Range header.
        assertEquals(Arrays.asList("null"), ranges);
        idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void recentPartialFileIsResumed() throws Exception {
        // Writes the first 2000 bytes of the real file, as an interrupted earlier download would
        // leave them.
        Files.write(downloaded().toPath(), Arrays.copyOf(APK, 2000));
        AndroidApi.DownLoadApp(url);
        installStarts();
        // The first request carries no range, and the second resumes at byte 2000, the size of the
        // partial file.
        assertEquals(Arrays.asList("null", "bytes=2000-"), ranges);
    }

    @Test
    public void serverWithoutLengthShowsAnError() throws Exception {
        AndroidApi.DownLoadApp(url.replace("game", "nolength"));
        assertEquals("更新失败，无法获取安装包大小 ，请检查您的网络稍候再试", errorShown());
    }

    @Test
    public void noExternalStorageShowsAnError() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AndroidApi.DownLoadApp(url);
        assertEquals("SD卡无法使用，请确定SD卡可用后重试", errorShown());
    }
}
