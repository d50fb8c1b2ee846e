/*
 * Holds shared string constants: the shared-preferences file and keys for the stored call history,
 * a broadcast action, widget click actions and extras, and Cordova plugin action names.
 */
package de.meldalio.hometalk.widget;

public class WidgetProperties {

    public static final String T_TAB_MODEL_IDENTIFIER = "Telekom Puls";

    /**
     * Constants used to get or set the call history from {@link android.content.SharedPreferences}
     */
    public static final String SHARED_PREFERENCES_HT_CALL_HISTORY = "de.meldalio.hometalk.widgetPlugin.SHARED_PREFERENCES_HT_CALL_HISTORY";
    /**
     * These values name stored data, so changing one leaves previously saved history under the old
     * key, where it is no longer read; WidgetFactory reads the encrypted JSON list from this key.
     */
    public static final String SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_ITEMS_JSON = "de.meldalio.hometalk.widgetPlugin.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_ITEMS_JSON";
    /**
     * Integer unread counter; WidgetFactory treats a missing value as -1.
     */
    public static final String SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_UNREAD_COUNTER = "de.meldalio.hometalk.widgetPlugin.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_UNREAD_COUNTER";

    /**
     * Key for a stored login state, kept in the same preferences file as the call history.
     */
    public static final String SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_LOGIN_STATE = "de.meldalio.hometalk.widgetPlugin.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_LOGIN_STATE";

    /**
     * Broadcast action sent when the call history was updated.
     */
    public static final String BROADCAST_ACTION_HT_CALLHISTORY_UPDATED = "de.meldalio.htapp.htcallhistoryprovider.update";

    /**
     * Click actions and extras of the widget.
     */
    public static final String CLICK_ACTION_OPEN_APP = "de.meldalio.hometalk.widget.CLICK_ACTION_OPEN_APP";
    /**
     * Action and extra strings travel inside intents, so the sending and the receiving side must
     * use exactly the same text.
     */
    public static final String CLICK_ACTION_OPEN_CALL_LIST = "de.meldalio.hometalk.widget.CLICK_ACTION_OPEN_CALL_LIST";
    public static final String CLICK_ACTION_OPEN_LOGIN = "de.meldalio.hometalk.widget.CLICK_ACTION_OPEN_LOGIN";
    public static final String CLICK_ACTION_LIST_ITEM = "de.meldalio.hometalk.widget.CLICK_ACTION_LIST_ITEM";
    public static final String CLICK_ACTION_OPEN_DIALPAD = "de.meldalio.hometalk.widget.CLICK_ACTION_OPEN_DIALPAD";
    public static final String CLICK_ACTION_OPEN_DIALPAD_WITH_PHONE_NUMBER = "de.meldalio.hometalk.widget.CLICK_ACTION_OPEN_DIALPAD_WITH_PHONE_NUMBER";
    public static final String CLICK_ACTION_EXTRA_PHONE_NUMBER = "de.meldalio.hometalk.widget.CLICK_ACTION_EXTRA_PHONE_NUMBER";
    public static final String CLICK_ACTION_EXTRA_LIST_ITEM_ACTION = "de.meldalio.hometalk.widget.CLICK_ACTION_EXTRA_LIST_ITEM_ACTION";

    /**
     * Action constants for the Cordova plugin.
     */
    public static final String ACTION_OPEN_CALL_LIST = "de.meldalio.hometalk.ACTION_OPEN_CALL_LIST";
    /**
     * Unlike the package-qualified strings above, these are short action names.
     */
    public static final String CORDOVA_PLUGIN_ACTION_SEND_CALLLIST = "sendCallHistoryList";
    public static final String CORDOVA_PLUGIN_ACTION_USER_LOGGED_IN = "userLoggedIn";
    public static final String CORDOVA_PLUGIN_ACTION_USER_LOGGED_OUT = "userLoggedOut";
}
