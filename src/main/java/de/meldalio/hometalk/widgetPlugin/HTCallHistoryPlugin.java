/*
 * Cordova plugin that lets the web layer push the call list and the login state into the private
 * SharedPreferences file the widget reads. execute maps each action name to a preference write.
 * Every write goes through changePreferences, which commits the editor and then sends the
 * call-history update broadcast that makes WidgetProvider rebuild. Any exception is logged and
 * reported to the JavaScript caller as an error.
 */
package de.meldalio.hometalk.widgetPlugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.meldalio.hometalk.widget.WidgetProperties;

public class HTCallHistoryPlugin extends CordovaPlugin {

    /**
     * Callback that puts values into an open editor, so changePreferences alone handles opening,
     * committing and broadcasting for every kind of write.
     */
    private interface PreferenceEditor {
        void apply(SharedPreferences.Editor editor);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            //get context
            Context context = cordova.getActivity().getApplicationContext();

            if (WidgetProperties.CORDOVA_PLUGIN_ACTION_SEND_CALLLIST.equals(action)) {
                // The first argument must be the call list as a JSON array. Otherwise getJSONArray
                // throws and the catch below reports the error.
                updateCallHistory(context, args.getJSONArray(0));
                callbackContext.success();
                return true;
            } else if (WidgetProperties.CORDOVA_PLUGIN_ACTION_USER_LOGGED_IN.equals(action)) {
                changeLoginState(context, true);
                callbackContext.success();
                return true;
            } else if (WidgetProperties.CORDOVA_PLUGIN_ACTION_USER_LOGGED_OUT.equals(action)) {
                changeLoginState(context, false);
                callbackContext.success();
                return true;
            } else {
                // Returning false after the error callback tells Cordova the action is not
                // handled.
                callbackContext.error("Invalid action");
                return false;
            }

        } catch (Exception e) {
            Log.e("HTCallHistoryPlugin", "error in plugin", e);
            callbackContext.error(e.getMessage());
            return false;
        }
    }

    private void updateCallHistory(Context context, JSONArray callHistory) throws Exception {
        //create new json array with only the first 10 objects
        //and calculate the counter for unread calls
        int unreadCalls = 0;
        final JSONArray targetList = new JSONArray();
        // Only the first 10 entries are stored, but unread flags are counted over the whole list.
        // For example, 25 calls with unread ones at indexes 3 and 18 store 10 items and a counter
        // of 2. Entries without an isUnread field count as read.
        for (int i = 0; i < callHistory.length(); i++) {
            final JSONObject call = callHistory.getJSONObject(i);
            if (i < 10) targetList.put(call);
            if (call.optBoolean("isUnread", false)) unreadCalls++;
        }

        //encrypt json
        final String targetListAsString = SecurityUtil.encrypt(targetList.toString());

        //store the call history list
        final int unreadCallsCount = unreadCalls;
        // unreadCalls is first copied to a final local because the anonymous editor can only
        // capture final variables.
        changePreferences(context, new PreferenceEditor() {
            @Override
            public void apply(SharedPreferences.Editor editor) {
                editor.putString(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_ITEMS_JSON, targetListAsString);
                editor.putInt(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_UNREAD_COUNTER, unreadCallsCount);
            }
        });
    }

    private void changeLoginState(Context context, final boolean loggedIn) {
        changePreferences(context, new PreferenceEditor() {
            @Override
            public void apply(SharedPreferences.Editor editor) {
                editor.putBoolean(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_LOGIN_STATE, loggedIn);
            }
        });
    }

    private void changePreferences(Context context, PreferenceEditor preferenceEditor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        preferenceEditor.apply(editor);
        // commit writes synchronously before the broadcast goes out, so the widget that reacts to
        // it already reads the new values.
        editor.commit();
        // The broadcast carries only the action and no payload, so receivers must reread the
        // preferences to see what changed.
        context.sendBroadcast(new Intent(WidgetProperties.BROADCAST_ACTION_HT_CALLHISTORY_UPDATED));
    }

}
