package de.meldalio.hometalk.proximity;

import android.os.Build;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class ProximityPlugin extends CordovaPlugin {
    private static final String LOG_TAG = "ProximityPlugin";

    private ProximityInterface proximityImpl;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // Check the proximity implementation to use
        if (Build.MANUFACTURER.equals("samsung")) {
            proximityImpl = new SensorProximity(cordova);
        } else {
            proximityImpl = new PowerManagerProximity(cordova);
        }
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action  The action to execute.
     * @param args    The exec() arguments.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Neither action sends a callback. JavaScript only learns whether the action name was
        // valid.
        if (action.equals("start")) {
            proximityImpl.start();

        } else if (action.equals("stop")) {
            proximityImpl.stop();

        } else {
            return false;
        }

        return true;
    }

    /**
     * Stop proximity listener.
     */
    public void onDestroy() {
        // Stopping here releases the lock or listener and restores visible content before the page
        // is gone.
        proximityImpl.stop();
    }

    /**
     * Stop proximity listener.
     */
    public void onReset() {
        // A page reload stops proximity handling, so it must be started again.
        proximityImpl.stop();
    }

    /**
     * Resume proximity listening.
     */
    public void onResume(boolean multitasking) {
        // The backend is resumed after the superclass call.
        super.onResume(multitasking);
        Log.d(LOG_TAG, "onResume");
        proximityImpl.resume();
    }

    /**
     * Pause proximity listening.
     */
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        Log.d(LOG_TAG, "onPause");
        proximityImpl.pause();
    }

}
