// Stand-in for the Unity engine's UnityPlayer (not to be had here).
// Not part of the built jar: Unity supplies the real one. The host sets currentActivity;
// UnitySendMessage logs what Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Invokes nothing, unlike Unity, which calls methodName on gameObject.
        Log.i("Unity", gameObject + " / " + methodName + " / " + message);
    }
}
