/*
 * Sends the app out of the foreground on request from script. "goHome" opens the home screen over
 * it, while "goBack" moves the app's task to the back and opens the home screen only when that
 * move fails. Each known action reports success or the exception message to the callback.
 */
package de.meldalio.hometalk.backbutton;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class BackButtonPlugin extends CordovaPlugin {

    private static final String LOG_TAG = "BackButtonPlugin";
    public static final String ACTION_HOME = "goHome";
    public static final String ACTION_BACK = "goBack";

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        boolean result = true;

        // While the activity is finishing, every action, known or not, is claimed as handled and
        // gets no callback.
        if (cordova.getActivity().isFinishing()) return result;

        if (action.equals(ACTION_HOME)) {
            try {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                cordova.getActivity().startActivity(startMain);
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else if (action.equals(ACTION_BACK)) {
            try {

                // Passing true lets the task move even when this activity is not the root of its
                // task.
                boolean success = cordova.getActivity().moveTaskToBack(true);
                if (!success) {
                    Intent sendAppToBackground = new Intent(Intent.ACTION_MAIN);
                    sendAppToBackground.setAction(Intent.ACTION_MAIN);
                    sendAppToBackground.addCategory(Intent.CATEGORY_HOME);
                    cordova.getActivity().startActivity(sendAppToBackground);
                }

                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else {
            // Returning false tells the bridge that the action is unknown.
            Log.v(LOG_TAG, " [BackButtonPlugin::execute] Called invalid action: " + action);
            result = false;
        }

        return result;
    }

}
