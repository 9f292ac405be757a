/*
 * A helper activity that initializes AndroidApi with Unity's current activity if that has not been
 * done yet, then finishes itself.
 */
package com.pelranor.unityandroidbase;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class InitAndroidApiActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// A null handlerMsg marks AndroidApi as not yet initialized, so later launches skip the
		// setup.
		if(AndroidApi.handlerMsg==null)
			AndroidApi.IniAndroidApi(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());
	}

	// Only used for initialisation, so it closes itself right away
	@Override
	protected void onStart() {
		super.onStart();
		finish();
	}
}
