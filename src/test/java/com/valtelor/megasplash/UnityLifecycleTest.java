/*
 * Checks that lifecycle, key, focus, configuration and sensor events reach Unity's player, read
 * back from the lines UnityPlayer logs and, for rotation, from the activity's "Orientation = " log
 * lines. Tests call ShadowLog.clear after start so the lists hold only the calls the test itself
 * causes.
 */
package com.valtelor.megasplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class UnityLifecycleTest {

    @Test public void pauseAndResumeReachUnityWhenEnabled() {
        ActivityController<MegaSplashUnityPlayerActivity> controller = MegaSplashTestSupport.start();
        MegaSplashUnityPlayerActivity.enableUnityPause(true);
        ShadowLog.clear();

        controller.pause();
        // While paused with pausing enabled, the Unity view stops drawing; resume turns drawing
        // back on.
        assertTrue(MegaSplashUnityPlayerActivity.sUnityPlayer.willNotDraw());
        controller.resume();
        assertFalse(MegaSplashUnityPlayerActivity.sUnityPlayer.willNotDraw());
        assertEquals(Arrays.asList("pause", "resume"), MegaSplashTestSupport.unityCalls());
    }

    @Test public void pauseWithoutEnableStillResumes() {
        ActivityController<MegaSplashUnityPlayerActivity> controller = MegaSplashTestSupport.start();
        ShadowLog.clear();

        controller.pause().resume();
        // Without enableUnityPause the pause never reaches Unity, but the resume still does.
        assertEquals(Arrays.asList("resume"), MegaSplashTestSupport.unityCalls());
    }

    @Test public void keysFocusConfigurationAndDestroyReachUnity() {
        ActivityController<MegaSplashUnityPlayerActivity> controller = MegaSplashTestSupport.start();
        MegaSplashUnityPlayerActivity activity = controller.get();
        ShadowLog.clear();

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // An ACTION_MULTIPLE event with repeat count 3 on KEYCODE_A (29) must be logged as
        // "onKeyMultiple 29 3".
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3));
        controller.windowFocusChanged(false);
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
        controller.configurationChange();
        // The configuration change must update the recorded width to match the new 640dp
        // qualifier.
        assertEquals(640, MegaSplashUnityPlayerActivity.sScreenWidth, 0);
        controller.pause().stop().destroy();

        List<String> calls = MegaSplashTestSupport.unityCalls();
        assertEquals(Arrays.asList("onKeyDown 29", "onKeyUp 29", "onKeyMultiple 29 3", "windowFocusChanged false"),
                calls.subList(0, 4));
        // Configuration's text varies, so only the prefix is checked.
        assertTrue(calls.get(4).startsWith("configurationChanged "));
        // Tearing the activity down ends with quit as Unity's last call.
        assertEquals("quit", calls.get(calls.size() - 1));
    }

    @Test public void deviceOrientationReachesChangeRotationWhileResumed() {
        // build, not start: the accelerometer must be registered before setup, when the activity
        // looks for it.
        ActivityController<MegaSplashUnityPlayerActivity> controller = MegaSplashTestSupport.build();
        ShadowSensorManager sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        controller.setup();

        // Each angle with the orientation that changeRotation last logged for it.
        int[][] steps = {{0, 90}, {44, 90}, {45, 180}, {134, 180}, {135, 270}, {224, 270}, {225, 0}, {314, 0}, {315, 90}};
        // The bands are 90 degrees wide and centred on multiples of 90: for example 44 gives 90
        // and 45 gives 180, and 314 gives 0 and 315 gives 90.
        for (int[] step : steps) {
            tilt(sensors, accelerometer, step[0]);
            List<String> rotations = rotations();
            assertEquals("Orientation = " + step[1], rotations.get(rotations.size() - 1));
        }
        // Lying flat gives ORIENTATION_UNKNOWN, which changes nothing.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
        controller.pause();
        // Paused, the listener no longer acts: 90 degrees falls in the 180 band and would
        // otherwise log a new line.
        tilt(sensors, accelerometer, 90);

        // Only changes are logged, so the nine steps give five lines (no line for 44, 134, 224 or
        // 314), and nothing follows for the flat reading or the tilt made while paused.
        assertEquals(Arrays.asList("Orientation = 90", "Orientation = 180", "Orientation = 270", "Orientation = 0", "Orientation = 90"),
                rotations());
    }

    /** Gravity as the accelerometer reads it with the device turned by the angle. */
    static void tilt(ShadowSensorManager sensors, Sensor accelerometer, int angle) {
        double radians = Math.toRadians(angle);
        // Angle 0 gives (0, 9.81), the device upright; angle 90 gives (-9.81, 0).
        float[] values = {(float) (-9.81 * Math.sin(radians)), (float) (9.81 * Math.cos(radians)), 0};
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
    }

    static List<String> rotations() {
        List<String> rotations = MegaSplashTestSupport.logs(MegaSplashUnityPlayerActivity.TAG);
        // The activity's tag carries other messages too, so only the orientation lines are kept.
        rotations.removeIf(message -> !message.startsWith("Orientation = "));
        return rotations;
    }
}
