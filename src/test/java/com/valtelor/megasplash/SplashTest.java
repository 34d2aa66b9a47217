/*
 * Exercises the splash layer: a WebView inside NativeUI's layout that slides in over the Unity
 * view, which waits one screen width to the left. Tests replace the static settings in
 * sProperties, call loadSplash, hideLoadscreen, showWebView and the NativeUI methods, and step the
 * main looper with idle to drive the slides. They expect a slide to be part-way after 250 ms and
 * finished after 550 ms. The static fields outlive a test, so each one starts through
 * MegaSplashTestSupport.
 */
package com.valtelor.megasplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The width the activity recorded, in pixels; the off-screen and slide positions below are
     * measured against it.
     */
    static float width() {
        return MegaSplashUnityPlayerActivity.sScreenWidth;
    }

    /**
     * UnityPlayer.getView returns the player itself, so this view's x and y are the Unity view's
     * position.
     */
    static View unityView() {
        return MegaSplashUnityPlayerActivity.sUnityPlayer;
    }

    /** Hands the started activity other settings and loads the splash from them. */
    static WebView loadSplash(MegaSplashUnityPlayerActivity activity, String... keysAndValues) {
        // Arguments are read as key, value pairs: ("File", "", "Link", url) gives File "" and Link
        // url.
        Properties properties = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2)
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        MegaSplashUnityPlayerActivity.sProperties = properties;
        // When the settings name a page, loadSplash puts a new WebView in sWebView, so the view
        // returned is the one just loaded.
        activity.loadSplash();
        return MegaSplashUnityPlayerActivity.sWebView;
    }

    @Test public void shippedSettingsTakeEffect() {
        // The shipped file leaves BackButtonHide to its default.
        MegaSplashUnityPlayerActivity activity = MegaSplashTestSupport.start().get();

        // Both values come from the shipped settings read at start: landscape orientation, and
        // back-button hiding left at its default of true.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(MegaSplashUnityPlayerActivity.sEnableBackButtonHide);
    }

    @Test public void localPageSlidesInOverOffScreenUnityView() {
        MegaSplashTestSupport.start();
        ShadowWebView webView = shadowOf(MegaSplashUnityPlayerActivity.sWebView);
        View layout = NativeUI.sViewLayout;

        // The local page is loaded as data read from the assets, not by address, so its text must
        // equal what loadAsset returns.
        assertEquals(MegaSplashUnityPlayerActivity.loadAsset("splash.html"), webView.getLastLoadDataWithBaseURL().data);
        assertEquals(Color.BLACK, webView.getBackgroundColor());
        assertSame(layout, MegaSplashUnityPlayerActivity.sWebView.getParent());
        assertEquals(NativeUI.UI_VIEW_LAYOUT_ID, layout.getId());
        // While the splash shows, the Unity view sits at x = -width, fully off the left edge.
        assertEquals(-width(), unityView().getX(), 0);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // The slide starts from FromX = 1 (a step of the clock may already have passed).
        assertEquals(width(), layout.getX(), width() / 20);
        MegaSplashTestSupport.idle(250);
        // Strictly between the two ends, so the layout is still moving at 250 ms.
        assertTrue(layout.getX() > 0 && layout.getX() < width());
        MegaSplashTestSupport.idle(300);
        // After 550 ms in all, the slide has ended exactly at x = 0.
        assertEquals(0, layout.getX(), 0);
    }

    @Test public void webAddressSplashLoadsTheLink() {
        MegaSplashUnityPlayerActivity activity = MegaSplashTestSupport.start().get();

        // An empty File falls through to Link, which is loaded by address.
        WebView webView = loadSplash(activity, "File", "", "Link", "https://example.com/splash");

        assertEquals("https://example.com/splash", shadowOf(webView).getLastLoadedUrl());
        assertSame(NativeUI.sViewLayout, webView.getParent());
    }

    @Test public void splashSettingsBranches() {
        MegaSplashUnityPlayerActivity activity = MegaSplashTestSupport.start().get();
        WebView shipped = MegaSplashUnityPlayerActivity.sWebView;

        // Without the file: no splash.
        MegaSplashUnityPlayerActivity.sProperties = null;
        activity.loadSplash();
        // With no settings at all, loadSplash leaves the earlier WebView in place.
        assertSame(shipped, MegaSplashUnityPlayerActivity.sWebView);

        // File over Link.
        WebView both = loadSplash(activity, "File", "splash.html", "Link", "https://example.com/");
        // When both are set, File wins: nothing is loaded by address and the page comes in as
        // data.
        assertNull(shadowOf(both).getLastLoadedUrl());
        assertTrue(shadowOf(both).getLastLoadDataWithBaseURL().data.contains("<html>"));

        // A page that can't be read shows nothing.
        WebView missing = loadSplash(activity, "File", "missing.html");
        // An unreadable page gets a WebView that is never attached and never loaded.
        assertNull(missing.getParent());
        assertNull(shadowOf(missing).getLastLoadDataWithBaseURL());
    }

    @Test public void settingRules() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                MegaSplashUnityPlayerActivity.getOrientationByName("SCREEN_ORIENTATION_PORTRAIT"));
        // Unknown, empty and null names all give -1.
        assertEquals(-1, MegaSplashUnityPlayerActivity.getOrientationByName("NO_SUCH_ORIENTATION"));
        assertEquals(-1, MegaSplashUnityPlayerActivity.getOrientationByName(""));
        assertEquals(-1, MegaSplashUnityPlayerActivity.getOrientationByName(null));

        MegaSplashUnityPlayerActivity.sProperties = null;
        // Without settings the caller's default comes back.
        assertTrue(MegaSplashUnityPlayerActivity.getBooleanProperty("BackButtonHide", true));
        Properties properties = new Properties();
        properties.setProperty("Duration", "soon");
        MegaSplashUnityPlayerActivity.sProperties = properties;
        // A value that does not parse, and a key that is absent, both give the default instead of
        // an error.
        assertEquals(0.5f, MegaSplashUnityPlayerActivity.getFloatProperty("Duration", 0.5f), 0);
        assertEquals(2f, MegaSplashUnityPlayerActivity.getFloatProperty("ToX", 2f), 0);
    }

    @Test public void hideSlidesBackOnceAndReturnsUnityView() {
        MegaSplashTestSupport.start();
        MegaSplashTestSupport.idle(600);
        View layout = NativeUI.sViewLayout;

        // The hide slides the layout back to the right, from x = 0 to x = width.
        MegaSplashUnityPlayerActivity.hideLoadscreen();
        MegaSplashTestSupport.idle(250);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(layout.getX() > 0 && layout.getX() < width());
        MegaSplashTestSupport.idle(300);
        // Once the slide ends, the layout is hidden at x = width and the Unity view is back at (0,
        // 0).
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals(width(), layout.getX(), 0);
        assertEquals(0, unityView().getX(), 0);
        assertEquals(0, unityView().getY(), 0);

        // A second call does nothing.
        MegaSplashUnityPlayerActivity.moveView(5, 5);
        MegaSplashUnityPlayerActivity.hideLoadscreen();
        // Had the second hide acted, it would have put the Unity view back at x = 0; x staying at
        // 5 shows it did nothing.
        assertEquals(5, unityView().getX(), 0);
    }

    @Test public void showDuringHideSlideEndsVisible() {
        MegaSplashTestSupport.start();
        MegaSplashTestSupport.idle(600);
        View layout = NativeUI.sViewLayout;

        MegaSplashUnityPlayerActivity.hideLoadscreen();
        MegaSplashTestSupport.idle(250);
        // A show that arrives during the hide slide must cancel it; otherwise the slide's end
        // would hide the layout again.
        MegaSplashUnityPlayerActivity.showWebView("https://example.com/", false);
        MegaSplashTestSupport.idle(600);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(0, layout.getX(), 0);

        // A show without animation stops the slide too.
        NativeUI.hideUI(true);
        MegaSplashTestSupport.idle(250);
        // After hideUI(true) has run for 250 ms, an unanimated showUI must also stop that slide
        // and leave the layout visible at x = 0.
        NativeUI.showUI(false);
        MegaSplashTestSupport.idle(600);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(0, layout.getX(), 0);
    }

    @Test public void backHidesSplashOnlyWhenEnabledAndNeverFinishes() {
        MegaSplashUnityPlayerActivity activity = MegaSplashTestSupport.start().get();
        MegaSplashTestSupport.idle(600);

        MegaSplashUnityPlayerActivity.sEnableBackButtonHide = false;
        pressBack(activity);
        // With hiding disabled, back leaves the splash up.
        assertTrue(MegaSplashUnityPlayerActivity.sLoadScreenActive);

        MegaSplashUnityPlayerActivity.sEnableBackButtonHide = true;
        pressBack(activity);
        MegaSplashTestSupport.idle(600);
        assertFalse(MegaSplashUnityPlayerActivity.sLoadScreenActive);
        assertEquals(View.INVISIBLE, NativeUI.sViewLayout.getVisibility());

        pressBack(activity);
        // Back after the splash has gone is not passed on to finish the activity.
        assertFalse(activity.isFinishing());
    }

    static void pressBack(MegaSplashUnityPlayerActivity activity) {
        // A down and an up are both sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test public void gameLoadsAddressesAndMovesTheLayout() {
        MegaSplashTestSupport.start();
        MegaSplashTestSupport.idle(600);
        View layout = NativeUI.sViewLayout;
        ShadowWebView webView = shadowOf(MegaSplashUnityPlayerActivity.sWebView);

        // setWebViewUrl loads the address into the same WebView at once.
        MegaSplashUnityPlayerActivity.setWebViewUrl("https://example.com/a");
        assertEquals("https://example.com/a", webView.getLastLoadedUrl());

        MegaSplashUnityPlayerActivity.hideLoadscreen();
        MegaSplashTestSupport.idle(600);
        MegaSplashUnityPlayerActivity.showWebView("https://example.com/b", false);
        assertEquals("https://example.com/b", webView.getLastLoadedUrl());
        // showWebView(..., false) makes the layout visible at once; x reaches 0 once the looper
        // has run.
        assertEquals(View.VISIBLE, layout.getVisibility());
        MegaSplashTestSupport.idle(600);
        assertEquals(0, layout.getX(), 0);

        NativeUI.hideUI(false);
        // hideUI(false) hides at once, with no slide.
        assertEquals(View.INVISIBLE, layout.getVisibility());
        NativeUI.moveView(100, 50);
        NativeUI.showUI(false);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // showUI(false) puts the layout back at x = 0 even after a moveView while hidden.
        assertEquals(0, layout.getX(), 0);
        NativeUI.moveView(10, 20);
        // moveView places the layout at the given pixel coordinates.
        assertEquals(10, layout.getX(), 0);
        assertEquals(20, layout.getY(), 0);
    }
}
