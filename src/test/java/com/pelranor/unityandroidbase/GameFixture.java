/*
 * Base for the Robolectric tests. Before each test it mounts external storage, launches the game
 * activity through StartApp.launch, registers "GameRoot"/"OnMessage" as the callback and empties
 * UnityPlayer.messages. idle and waitFor drive the main looper for work that is posted to it or
 * that finishes on another thread.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The game screen started from the launcher intent, with the game's callback set. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameFixture {
    /**
     * Prefix that each recorded game message carries: the callback object and method registered in
     * startGame, followed by the payload.
     */
    static final String GAME = "GameRoot OnMessage ";
    UnityPlayerPookActivity activity;
    Application app;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = StartApp.launch(null);
        AndroidApi.SetCallBack("GameRoot", "OnMessage");
        // Cleared after the launch and SetCallBack, so only messages sent by the test body are
        // counted.
        UnityPlayer.messages.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeping lets background threads progress, and idling after each sleep runs whatever
        // they posted to the main looper; 200 rounds of 50 ms make up the limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The final assert turns a timeout into a test failure instead of letting the test
        // continue.
        assertTrue(condition.getAsBoolean());
    }
}
