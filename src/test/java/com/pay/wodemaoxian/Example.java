/*
 * Drives U07HYGameSDK's toast, Unity message and payment through Robolectric, then calls
 * putString, commit and remove on c, clears the app preferences and builds c again, printing each
 * result. Inputs come from system properties with defaults, so the run can be varied from the
 * command line.
 */
package com.pay.wodemaoxian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.ta.utdid2.b.a.c;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does Unity's part (and the device's) for the plug-in and the device-id store.
 * mvn -q test -Dtest=Example -Dtoast=... -Dmessage=... -Dorder=... -Dkey=... -Dvalue=...
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        // Sends android.util.Log output, including the stub's Unity lines, to the console.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub's static currentActivity gets a Robolectric activity before the SDK is created.
        UnityPlayer.currentActivity = activity;
        U07HYGameSDK sdk = new U07HYGameSDK();

        sdk.showToast(System.getProperty("toast", "hello from Unity"));
        System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
        boolean sent = sdk.callUnity("PayObject", "PayResult", System.getProperty("message", "hello"));
        System.out.println("callUnity returned " + sent);

        // The earlier toast is dropped so that the wait below sees null until the payment shows
        // its own toast.
        ShadowToast.reset();
        sdk.pay(System.getProperty("order", U07HYGameSDKTest.ORDER));
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, idling the main looper so tasks posted to it run; a timeout
        // prints null.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("payment ended, toast: " + ShadowToast.getTextOfLatestToast());

        // External storage is marked mounted before any c is built, as cTest's setUp does.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String key = System.getProperty("key", "utdid");
        String value = System.getProperty("value", "device-1");
        c store = new c(activity, "utdid", "device", false, false);
        store.putString(key, value);
        store.commit();
        System.out.println("read back by a new store: " + new c(activity, "utdid", "device", false, false).getString(key));
        // Empties the app's own "device" preferences so the next lines show what a freshly built c
        // leaves in them.
        activity.getSharedPreferences("device", 0).edit().clear().commit();
        System.out.println("app preferences cleared, they hold: " + activity.getSharedPreferences("device", 0).getAll());
        new c(activity, "utdid", "device", false, false);
        System.out.println("restored from the external copy: " + activity.getSharedPreferences("device", 0).getString(key, ""));
        store.remove(key);
        store.commit();
        System.out.println("after remove: \"" + new c(activity, "utdid", "device", false, false).getString(key) + "\"");
    }
}
