package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer: the game's side of the Java bridge.
 * It holds the current activity and records each message sent to the game.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message that reached the game, as "gameObject method message". */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        System.out.println("UnitySendMessage: " + line);
        messages.add(line);
    }
}
