/*
 * Checks what HTCallHistoryPlugin writes to the widget's call-history preferences and that each
 * action ends with the update broadcast. sendCallHistoryList keeps only the first ten calls and
 * stores them encrypted, so SecurityUtil.decrypt is needed to read them back; the unread count it
 * stores covers all twelve calls. userLoggedIn and userLoggedOut set the login flag, and an
 * argument that is not a list fails.
 */
package de.meldalio.hometalk.widgetPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.meldalio.hometalk.Page;
import de.meldalio.hometalk.widget.WidgetProperties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HTCallHistoryPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences stored = app.getSharedPreferences(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY, Context.MODE_PRIVATE);

    private void assertUpdateBroadcastSent() {
        // Only the latest broadcast is checked. Clearing the list afterwards lets the next check
        // see only broadcasts sent after this one.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(WidgetProperties.BROADCAST_ACTION_HT_CALLHISTORY_UPDATED, last.getAction());
        shadowOf(app).clearBroadcastIntents();
    }

    @Test
    public void sendCallHistoryListStoresTheFirstTenEncryptedAndCountsUnreadOverAll() throws Exception {
        JSONArray calls = new JSONArray();
        for (int i = 0; i < 12; i++) {
            // Calls 1, 10 and 11 are unread. Calls 10 and 11 fall outside the ten kept, so a
            // stored count of 3 shows that the counter covers the whole list.
            calls.put(new JSONObject().put("number", "03012345" + i).put("isUnread", i == 1 || i >= 10));
        }
        Page page = new Page();
        page.await("S01 " + page.exec("HTCallHistoryPlugin", "sendCallHistoryList", calls));

        assertEquals(3, stored.getInt(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_UNREAD_COUNTER, -1));
        String items = stored.getString(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_ITEMS_JSON, null);
        // The first call's number must not appear in plain text in the stored value.
        assertFalse(items.contains("030123450"));
        JSONArray kept = new JSONArray(SecurityUtil.decrypt(items));
        assertEquals(10, kept.length());
        // The tenth kept item is call 9, so the first ten calls are kept in order.
        assertEquals("030123459", kept.getJSONObject(9).getString("number"));
        assertUpdateBroadcastSent();
    }

    @Test
    public void userLoggedInAndOutFlipTheLoginState() throws Exception {
        String loginState = WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_LOGIN_STATE;
        Page page = new Page();
        page.await("S01 " + page.exec("HTCallHistoryPlugin", "userLoggedIn"));
        assertTrue(stored.getBoolean(loginState, false));
        assertUpdateBroadcastSent();
        page.await("S01 " + page.exec("HTCallHistoryPlugin", "userLoggedOut"));
        // Reading with a default of true makes the check fail if the flag were missing instead of
        // set to false.
        assertFalse(stored.getBoolean(loginState, true));
        assertUpdateBroadcastSent();
        // "no list" is not a JSON array, so the call gets the F09 answer.
        page.await("F09 " + page.exec("HTCallHistoryPlugin", "sendCallHistoryList", "no list"));
    }
}
