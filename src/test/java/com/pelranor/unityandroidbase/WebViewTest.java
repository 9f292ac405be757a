/*
 * Drives the in-game web page dialog. Opening it must load the URL with JavaScript on, show the
 * loading bar only while a page loads, and pass page script messages to the game. Closing it by
 * the back button or the back key must send "1|nothing". The orientation tests show that when the
 * page's flag asks for a different orientation, the dialog waits until the configuration has
 * actually turned, so they switch resource qualifiers and poll with waitFor.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WebViewTest extends GameFixture {

    <T extends View> T view(Dialog dialog, String name) {
        // Resolves the view id from its resource name at run time through GetResId.
        return dialog.findViewById(GetResId.getResId_Id(activity, name));
    }

    @Test
    public void pageOpensLoadsAndClosesBackToTheGame() {
        // In the default portrait screen, flag "0" needs no turn, so the dialog opens after a
        // single idle.
        AndroidApi.OpenWebView("http://game/notice", "Notice", "0");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyWebView && dialog.isShowing());
        assertEquals("Notice", ((TextView) view(dialog, "title")).getText().toString());
        WebView webView = view(dialog, "webView");
        assertEquals("http://game/notice", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Robolectric's WebView loads nothing, so the client callbacks are called by hand to check
        // the loading bar.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://game/notice", null);
        assertEquals(View.VISIBLE, view(dialog, "loadingbar").getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://game/notice");
        assertEquals(View.GONE, view(dialog, "loadingbar").getVisibility());

        ((MyWebView.JsInterface) shadowOf(webView).getJavascriptInterface("AndroidApi")).SendUnityMsg("score|7");
        idle();
        assertEquals(GAME + "score|7", UnityPlayer.messages.get(0));

        view(dialog, "webviewBack").performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Index 1 because the score message sent above is index 0.
        assertEquals(GAME + "1|nothing", UnityPlayer.messages.get(1));
    }

    @Test
    public void pageThatNeedsLandscapeOpensOnceTheScreenHasTurned() throws Exception {
        assertEquals("1", AndroidApi.GetScreenOrientation());
        AndroidApi.OpenWebView("http://game/wide", "Wide", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Waiting 700 ms and idling shows the dialog does not open on a timer while the screen
        // stays portrait.
        Thread.sleep(700);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // Turning the configuration to landscape is what lets the pending open go ahead. waitFor
        // polls because the open happens asynchronously.
        RuntimeEnvironment.setQualifiers("+land");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("http://game/wide", shadowOf((WebView) view(dialog, "webView")).getLastLoadedUrl());

        view(dialog, "webviewBack").performClick();
        idle();
        // Closing must leave the requested landscape orientation in place instead of restoring the
        // earlier one.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void landscapeScreenTurnsToPortraitForAPortraitPage() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        AndroidApi.OpenWebView("http://game/tall", "Tall", "0");
        // From landscape, a portrait page must request portrait before it opens.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The back key must close the dialog and send the same "1|nothing" as the back button.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GAME + "1|nothing", UnityPlayer.messages.get(0));
    }
}
