package com.valtelor.megasplash;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the activity as Android does, with the code's static state cleared first. */
class MegaSplashTestSupport {
    static ActivityController<MegaSplashUnityPlayerActivity> build() {
        // Robolectric keeps one class loader per SDK, so static fields outlive a test.
        MegaSplashUnityPlayerActivity.sIsUnityMessagesEnabled = false;
        MegaSplashUnityPlayerActivity.sLoadScreenActive = false;
        MegaSplashUnityPlayerActivity.sEnableBackButtonHide = false;
        MegaSplashUnityPlayerActivity.sEnableUnityPause = false;
        MegaSplashUnityPlayerActivity.sUnityMessage = null;
        NativeUI.sUIInitialized = false;
        NativeUI.sIsUIVisible = false;
        // This does not create the activity yet, so callers can add sensors first, as
        // UnityLifecycleTest does.
        return Robolectric.buildActivity(MegaSplashUnityPlayerActivity.class);
    }

    static ActivityController<MegaSplashUnityPlayerActivity> start() {
        // setup runs create, start, postCreate, resume and visible in turn.
        return build().setup();
    }

    static void idle(long millis) {
        // Moves the paused main-looper clock forward and runs the animation frames that fall due
        // in that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages logged under the tag, in order. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // The log holds every entry since the test began, unless ShadowLog.clear has been called.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** What reached the Unity stand-in, one line a call. */
    static List<String> unityCalls() {
        // The UnityPlayer in stubs logs each call under this tag.
        return logs("UnityPlayer");
    }
}
