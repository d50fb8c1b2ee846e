/*
 * Maps the screen's density in dpi to the name of a resource bucket and returns that name to
 * script. execute accepts only "getDensity". The lookup runs on the activity's UI thread and
 * reports either the name or the exception message through the callback.
 */
package de.meldalio.hometalk.detectdensity;

import android.util.DisplayMetrics;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class DetectDensity extends CordovaPlugin {

    private static final String TAG = "DetectDensity";
    public static final String ACTION_GET_DENSITY = "getDensity";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        boolean result = false;

        // A finishing activity claims the action as handled without replying.
        if (cordova.getActivity().isFinishing()) return true;

        if (action.equals(ACTION_GET_DENSITY)) {
            result = true;
            getDensity(callbackContext);
        }

        return result;
    }

    private synchronized void getDensity(final CallbackContext callbackContext) {
        final CordovaInterface cordova = this.cordova;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // A dpi between two buckets takes the higher one, as the platform scales its
                    // resources down: 420 yields "xxhdpi" and 560 "xxxhdpi". Only 213 is "tvdpi".
                    String resourceSuffix = "ldpi";

                    DisplayMetrics metrics = new DisplayMetrics();
                    cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int dpi = metrics.densityDpi;

                    // Each test is a strict greater-than, so a dpi equal to a bucket's value stays
                    // in that bucket: 480 is "xxhdpi", 320 "xhdpi", 240 "hdpi" and 160 "mdpi".
                    if (dpi > 480) {
                        resourceSuffix = "xxxhdpi";
                    } else if (dpi > 320) {
                        resourceSuffix = "xxhdpi";
                    } else if (dpi > 240) {
                        resourceSuffix = "xhdpi";
                    } else if (dpi == 213) {
                        resourceSuffix = "tvdpi";
                    } else if (dpi > 160) {
                        resourceSuffix = "hdpi";
                    } else if (dpi > 120) {
                        // Nothing is set for 120 or less, so those values keep the starting
                        // "ldpi".
                        resourceSuffix = "mdpi";
                    }

                    Log.v(TAG, "DPI of the device is: " + Integer.toString(dpi));
                    Log.v(TAG, "Calculated density is: " + resourceSuffix);
                    callbackContext.success(resourceSuffix);
                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        };

        this.cordova.getActivity().runOnUiThread(runnable);
    }

}
