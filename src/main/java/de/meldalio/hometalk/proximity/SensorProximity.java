package de.meldalio.hometalk.proximity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.apache.cordova.CordovaInterface;

/**
 * Imitates turning the screen off by going fullscreen and hiding the web content while something
 * is near the sensor.
 */
public class SensorProximity implements SensorEventListener, ProximityInterface {

    private static final String LOG_TAG = "SensorProximity";

    /**
     * True from start until stop. Pause leaves it set, so resume registers again.
     */
    private boolean isSensor = false;
    private CordovaInterface cordova;
    private Window window;

    private SensorManager mSensorManager;
    private Sensor mProximity;

    public SensorProximity(CordovaInterface cdv) {
        this.cordova = cdv;
        this.window = this.cordova.getActivity().getWindow();

        mSensorManager = (SensorManager) this.cordova.getActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void start() {
        isSensor = true;
        register();
    }

    private void register() {
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * The content is made visible on the UI thread, so pausing or stopping never leaves the page
     * hidden, even when the stop action comes in on the bridge's thread.
     */
    private void unregister() {
        // Make sure that the screen is enabled when it finish
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                turnOnScreen();
            }
        });

        mSensorManager.unregisterListener(this);
    }

    @Override
    public void stop() {
        isSensor = false;
        unregister();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isSensor) {
            // Values above 4 mean nothing is near the sensor
            if (event.values[0] > 4) {
                turnOnScreen();
            } else {
                turnOffScreen();
            }
        } else {
            // Listener still registered while inactive
            unregister();
        }
    }

    private void turnOffScreen() {
        WindowManager.LayoutParams lAttrs = window.getAttributes();
        // Requires the content frame to have at least one child. Its first child is the view
        // hidden and shown here.
        View rootView = ((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);

        // Switch to fullscreen and hide the content
        lAttrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        rootView.setVisibility(View.INVISIBLE);
        window.setAttributes(lAttrs);
    }

    private void turnOnScreen() {
        WindowManager.LayoutParams lAttrs = window.getAttributes();
        View rootView = ((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0);

        // Leave fullscreen and show the content
        lAttrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

        rootView.setVisibility(View.VISIBLE);
        window.setAttributes(lAttrs);
    }

    @Override
    public void resume() {
        Log.d(LOG_TAG, "resume");
        if (isSensor) {
            register();
        }
    }

    @Override
    public void pause() {
        Log.d(LOG_TAG, "onPause");
        // Stays registered-for-resume because isSensor is unchanged, and the content is made
        // visible again.
        unregister();
    }

}
