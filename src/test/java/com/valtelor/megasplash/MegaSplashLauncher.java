package com.valtelor.megasplash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: starts the activity under Robolectric as Android launches it, with the shipped
 * assets, and prints its log. Surefire runs it only when it is named (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class MegaSplashLauncher {
    @Test public void launch() {
        // Sends Robolectric's log to standard output so the run prints it.
        ShadowLog.stream = System.out;
        // This is the same intent Android uses to start the app from its launcher icon.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(MegaSplashUnityPlayerActivity.class, intent).setup();
        // Lets the splash slide in over its Duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the slide the layout should be at 0 and the Unity view one screen width to the
        // left, as SplashTest checks.
        System.out.println("splash layout at x=" + NativeUI.sViewLayout.getX()
                + ", Unity view at x=" + MegaSplashUnityPlayerActivity.sUnityPlayer.getX());
    }
}
