/*
 * Checks, under Robolectric, that starting the activity builds its view tree and sets Unity up,
 * and that page script messages reach Unity only while forwarding is on. Each test starts through
 * MegaSplashTestSupport, which clears the static flags first, and reads what Unity received from
 * the lines UnityPlayer logs under its tag.
 */
package com.valtelor.megasplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MegaSplashUnityPlayerActivityTest {

    @Test public void startPutsUnityViewInItsLayoutThroughTheFragment() {
        MegaSplashUnityPlayerActivity activity = MegaSplashTestSupport.start().get();

        View unityView = MegaSplashUnityPlayerActivity.sUnityPlayer.getView();
        // The fragment's frame wraps the Unity view, so two getParent steps are needed to reach
        // the Unity view layout.
        View unityLayout = (View) unityView.getParent().getParent();
        assertEquals(MegaSplashUnityPlayerActivity.UNITY_VIEW_LAYOUT_ID, unityLayout.getId());
        assertEquals(MegaSplashUnityPlayerActivity.MAIN_LAYOUT_ID, ((View) unityLayout.getParent()).getId());
        // support-v4 wraps the fragment's view in a frame of its own.
        assertSame(unityView.getParent(), activity.getSupportFragmentManager().findFragmentByTag("MSUnityPlayerFragment").getView());
        // UnityPlayer.init logs "init 1 false" when it is called with glesMode 1 and trueColor8888
        // false.
        assertTrue(MegaSplashTestSupport.unityCalls().contains("init 1 false"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(MegaSplashUnityPlayerActivity.sScreenWidth > 0 && MegaSplashUnityPlayerActivity.sScreenHeight > 0);
    }

    @Test public void pageMessageReachesUnityUntilDisabled() {
        MegaSplashTestSupport.start();
        MSJavaScriptBridge android = (MSJavaScriptBridge)
                shadowOf(MegaSplashUnityPlayerActivity.sWebView).getJavascriptInterface("Android");

        // A receiver object and method must be set before a page message can go out, and
        // enableUnityMessages(false) must then stop "y".
        MegaSplashUnityPlayerActivity.initUnityMessageReceiver("Game", "OnPage");
        android.sendUnityMessage("x");
        MegaSplashUnityPlayerActivity.enableUnityMessages(false);
        android.sendUnityMessage("y");

        // The payload is the sender tag, the number 5 the activity adds for page messages, and the
        // page's text, joined by '|'.
        assertTrue(MegaSplashTestSupport.unityCalls().contains("UnitySendMessage Game OnPage MegaSplashUnityPlayerActivity|5|x"));
        // Checked on the joined list, so any logged line containing "|5|y" fails it.
        assertFalse(MegaSplashTestSupport.unityCalls().toString().contains("|5|y"));
    }
}
