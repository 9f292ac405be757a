/*
 * Checks the path messages take to the game. SendUnityMsg and the native callbacks reach
 * UnityPlayer.messages only after a non-empty callback is set, and handler messages bring up
 * dialogs and toasts once the main looper runs.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameMessagesTest extends GameFixture {

    @Test
    public void messagesReachTheGameOnlyOnceACallbackIsSet() {
        // With empty names, messages are dropped, so "lost" must not appear in the list checked
        // later.
        AndroidApi.SetCallBack("", "");
        AndroidApi.SendUnityMsg("lost");
        assertTrue(UnityPlayer.messages.isEmpty());
        AndroidApi.SetCallBack("GameRoot", "OnMessage");
        AndroidApi.SendUnityMsg("hello");
        AndroidApi.nativeWebViewClose();
        AndroidApi.nativeSendShareLogByPlatformType(2, 0);
        // nativeWebViewClose arrives as "1|nothing", and the share log as type and result joined
        // by a bar, so (2, 0) gives "2|0".
        assertEquals(Arrays.asList(GAME + "hello", GAME + "1|nothing", GAME + "2|0"), UnityPlayer.messages);
    }

    @Test
    public void messageBoxAndTips() {
        AndroidApi.ShowOSMsg("Title", "Body", "OK", "Cancel");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Body", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        Message msg = new Message();
        msg.what = AndroidApi.SHOW_TIPS_MSG;
        msg.obj = "Saved";
        // SHOW_TIPS_MSG carries its text in obj, and the text is shown as a toast once the looper
        // runs.
        AndroidApi.handlerMsg.sendMessage(msg);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameShareSetsTheShareType() {
        AndroidApi.GameShare("3", "", "", "", "", "", "", "");
        // The first argument is a numeric string that is parsed into iShareType.
        assertEquals(3, AndroidApi.iShareType);
    }
}
