/*
 * Changes the volume of one audio stream a step up or down for a script call and answers with the
 * stream's new level. execute reads the stream type and flags from the arguments, then
 * changeVolume posts the change to the activity's UI thread. There the result, or the exception
 * message, goes back through the same callback context.
 */
package de.meldalio.hometalk.audiovolume;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioVolumePlugin extends CordovaPlugin {

    private static final String LOG_TAG = "AudioVolumePlugin";
    public static final String ACTION_VOLUME_UP = "volumeUp";
    public static final String ACTION_VOLUME_DOWN = "volumeDown";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        boolean result = false;

        // A finishing activity claims the action as handled but sends no callback.
        if (cordova.getActivity().isFinishing()) return true;

        if (action.equals(ACTION_VOLUME_UP) || action.equals(ACTION_VOLUME_DOWN)) {
            result = true;
            int type = 0;
            int flag = 0;
            // If the first argument is missing, neither value is read and both stay 0. If only the
            // second is missing, the parsed type is kept with flag 0, so args ["3"] give type 3
            // and flag 0.
            try {
                // First parameter => Type (int)
                type = Integer.parseInt(args.getString(0));
                // Second parameter => Flag (int)
                flag = Integer.parseInt(args.getString(1));
            } catch (JSONException e) {
                // Ignore
            }

            changeVolume(callbackContext, action, type, flag);
        }

        return result;
    }

    private synchronized void changeVolume(final CallbackContext callbackContext, final String action, final int type, final int flag) {
        final CordovaInterface cordova = this.cordova;
        Runnable runnable = new Runnable() {
            public void run() {
                Log.d(LOG_TAG, "Type: " + Integer.toString(type) + " " + action);
                AudioManager audioManager = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
                try {
                    // Direction
                    int direction = AudioManager.ADJUST_RAISE;
                    if (action.equals(ACTION_VOLUME_DOWN)) {
                        direction = AudioManager.ADJUST_LOWER;
                    }
                    // Change audio volume
                    audioManager.adjustStreamVolume(type, direction, flag);
                    // The level is read after the adjustment, so the reply shows the outcome of
                    // this step.
                    int volume = audioManager.getStreamVolume(type);

                    // Return json object
                    JSONObject returnObj = new JSONObject();
                    // Both values are sent as strings, for example {"type":"3","volume":"5"}.
                    returnObj.put("type", Integer.toString(type));
                    returnObj.put("volume", Integer.toString(volume));
                    callbackContext.success(returnObj);

                } catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        };
        this.cordova.getActivity().runOnUiThread(runnable);
    }

}
