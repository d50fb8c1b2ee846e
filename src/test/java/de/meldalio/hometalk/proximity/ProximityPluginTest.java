/*
 * Drives ProximityPlugin through Page and the activity controller's lifecycle in two setups. When
 * the proximity wake-lock level is supported, start holds a wake lock. When a proximity sensor is
 * registered and the manufacturer is set as in the second test, start registers one sensor
 * listener that hides the page content while something is near. In both setups, pause drops the
 * lock or listener and resume restores it while started; stop ends it, and so do teardown or a
 * plugin reset. The plugin keeps its started state as the string "true" or "false" under
 * "proximity" in the default shared preferences.
 */
package de.meldalio.hometalk.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import de.meldalio.hometalk.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class ProximityPluginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the plugin's stored on/off state, or null when nothing has been stored.
     */
    private String stored() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("proximity", null);
    }

    @Test
    public void withTheWakeLockStartHoldsItAndStopReleasesIt() throws Exception {
        // The support flag is set before the page and its plugin exist.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIsWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, true);
        Page page = new Page();
        page.exec("ProximityPlugin", "start");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("true", stored());
        // While started, pausing must let the lock go and resuming must take it again.
        page.controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        page.controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        page.exec("ProximityPlugin", "stop");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("false", stored());
        // After stop, a pause and resume must not take the lock again.
        page.controller.pause().resume();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        page.exec("ProximityPlugin", "start");
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // Starting twice and then tearing the activity down must leave neither the first lock nor
        // the latest one held.
        page.exec("ProximityPlugin", "start");
        page.controller.pause().stop().destroy();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void onSamsungTheSensorHidesThePageWhileSomethingIsNear() throws Exception {
        // With this manufacturer string and a proximity sensor added to the SensorManager shadow,
        // start registers exactly one listener.
        ShadowBuild.setManufacturer("samsung");
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensorManager).addSensor(sensor);
        Page page = new Page();
        // The first child of the content frame is the page view whose visibility the plugin
        // switches.
        View content = ((ViewGroup) page.activity.findViewById(android.R.id.content)).getChildAt(0);

        page.exec("ProximityPlugin", "start");
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        // A reading of 0 counts as near: the content becomes INVISIBLE and FLAG_FULLSCREEN is set.
        // The reading of 5 that follows counts as far and undoes both.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0}).build());
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{5}).build());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(0, page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        page.controller.pause();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        page.controller.resume();
        assertEquals(1, shadowOf(sensorManager).getListeners().size());

        // Stop is sent while near, so it must show the content again as well as unregister the
        // listener.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0}).build());
        page.exec("ProximityPlugin", "stop");
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

        page.exec("ProximityPlugin", "start");
        // A plugin manager reset must unregister the listener just as stop does.
        page.appView.getPluginManager().onReset();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }
}
