/*
 * Blanks the screen while something is near the proximity sensor by holding a proximity wake lock.
 * It also records in the default shared preferences whether that mode is on. start creates and
 * takes the lock, and stop releases and drops it. pause and resume only release and retake a lock
 * that start left in place. The lock and the power manager are static, so all instances share
 * them.
 */
package de.meldalio.hometalk.proximity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import org.apache.cordova.CordovaInterface;

public class PowerManagerProximity implements ProximityInterface {

    private static final String LOG_TAG = "PowerManagerProximity";
    private CordovaInterface cordova;
    private static PowerManager.WakeLock proximityLock = null;

    private static PowerManager powerManager = null;

    public PowerManagerProximity(CordovaInterface cdv) {
        this.cordova = cdv;

        // Each new instance replaces the shared power manager.
        powerManager = (PowerManager) this.cordova.getActivity().getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public void start() {
        Log.d(LOG_TAG, "start");
        if (cordova.getActivity().isFinishing()) return;

        // When the device lacks this lock level, start ends here and leaves the stored flag
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            // Proximity wake lock not supported
            return;
        }

        // A second start keeps the lock that the first one created, so stop still releases it.
        if (proximityLock == null) {
            proximityLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, LOG_TAG);
        }
        // Without reference counting, one release frees the lock however many times it was taken.
        proximityLock.setReferenceCounted(false);
        if (!proximityLock.isHeld()) {
            proximityLock.acquire();
        }

        // Store the proximity state in the shared preferences
        Context context = cordova.getActivity().getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("proximity", "true");
        // commit writes the value before it returns.
        editor.commit();
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop");
        if (proximityLock != null) {
            proximityLock.release();
            // Clearing the reference keeps a later resume from taking the lock again.
            proximityLock = null;
        }

        // Store the proximity state in the shared preferences
        Context context = cordova.getActivity().getApplicationContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("proximity", "false");
        editor.commit();
    }

    @Override
    public void resume() {
        Log.d(LOG_TAG, "onResume");
        if (proximityLock != null && !proximityLock.isHeld()) {
            proximityLock.acquire();
        }
    }

    @Override
    public void pause() {
        Log.d(LOG_TAG, "onPause");
        if (proximityLock != null && proximityLock.isHeld()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This flag keeps the screen off until the object has moved away from the sensor.
                proximityLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
            } else {
                proximityLock.release();
            }
        }
    }
}
