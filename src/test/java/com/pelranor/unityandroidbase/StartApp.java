/*
 * Boots the app as a launcher would, finding the launcher activity through the manifest instead of
 * naming it, so a broken manifest entry fails here. launch builds the activity and drains the main
 * looper before returning it. start prints the component and package, whether the splash view is
 * visible, and whether AndroidApi.mainActivity points at the new activity.
 */
package com.pelranor.unityandroidbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would: `mvn -q test -Dtest=StartApp`. The tests start the game screen
 * through {@link #launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Resolves the launcher activity from the manifest and takes it through create/start/resume. */
    static UnityPlayerPookActivity launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match, so the manifest must declare at least one launcher activity or
        // get(0) throws IndexOutOfBoundsException.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // A caller's intent keeps its own action and extras but is pointed at the launcher class,
        // while null uses the plain launcher intent.
        Intent start = intent != null ? intent : main;
        start.setClassName(app, launcher.activityInfo.name);
        UnityPlayerPookActivity activity = Robolectric.buildActivity(UnityPlayerPookActivity.class, start).setup().get();
        // Runs work posted during startup, so callers see the settled activity and not one with
        // queued tasks still pending.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() {
        UnityPlayerPookActivity activity = launch(null);
        System.out.println("started " + activity.getComponentName().flattenToShortString()
                + " in package " + activity.getPackageName()
                + ", splash shown: " + (activity.imgView.getVisibility() == View.VISIBLE)
                + ", AndroidApi.mainActivity set: " + (AndroidApi.mainActivity == activity));
    }
}
