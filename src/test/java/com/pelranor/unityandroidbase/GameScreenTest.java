package com.pelranor.unityandroidbase;

import static org.junit.Assert.*;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    @Test
    public void launcherStartsGameScreenWithSplash() {
        UnityPlayerPookActivity activity = StartApp.launch(null);
        assertSame(activity, AndroidApi.mainActivity);
        assertNotNull(AndroidApi.handlerMsg);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.imgView.getVisibility());
        AndroidApi.hideSplash();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.imgView.getVisibility());
    }
}
