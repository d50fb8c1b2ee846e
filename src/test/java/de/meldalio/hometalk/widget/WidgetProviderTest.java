/*
 * Places a WidgetProvider widget on the AppWidgetManager shadow before each test. Each check
 * stores a login state, sends the call-history update broadcast and reads the layout the widget
 * then shows. The device model and the login state choose among an app-icon screen, a list screen
 * and a not-logged-in screen. Clicks are followed through the main looper to the activity they
 * start, and list item clicks are played by sending the provider's click template with
 * IntentUtil's fill-in intents.
 */
package de.meldalio.hometalk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import de.meldalio.hometalk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Each test gets a new widget id whose starting view is the app-icon layout.
        widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_app_icon);
    }

    /** Sends the call-history update broadcast and returns the screen the widget then shows. */
    private View update(boolean loggedIn) {
        // commit writes the login state synchronously, so the provider reads the new value when
        // the broadcast arrives.
        app.getSharedPreferences(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY, Context.MODE_PRIVATE).edit()
                .putBoolean(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_LOGIN_STATE, loggedIn).commit();
        app.sendBroadcast(new Intent(WidgetProperties.BROADCAST_ACTION_HT_CALLHISTORY_UPDATED));
        // The broadcast is delivered on the main looper, so idling it runs the provider before the
        // widget's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(widgetId);
    }

    private Intent click(View view) {
        // A click's PendingIntent also fires through the looper, so the looper is idled before
        // looking for the started activity.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theModelAndTheLoginStateChooseTheScreen() {
        ShadowBuild.setModel("Pixel");
        // With a model other than the list model, the widget shows only the app icon, even when
        // logged in.
        assertNotNull(update(true).findViewById(R.id.widget_app_icon));

        ShadowBuild.setModel("Telekom Puls");
        View list = update(true);
        assertNotNull(list.findViewById(R.id.widget_list_list));
        // The headline image must actually be set, not left empty.
        assertNotNull(((android.widget.ImageView) list.findViewById(R.id.widget_list_headline)).getDrawable());
        assertNull(list.findViewById(R.id.widget_app_icon));

        // Logged out, the list model shows the not-logged-in screen.
        assertNotNull(update(false).findViewById(R.id.widget_not_logged_in_root));
    }

    @Test
    public void eachClickStartsWhatIntentUtilPromises() throws Exception {
        // Robolectric resets the shadowed model between tests, so this test starts on the app-icon
        // screen.
        Intent opened = click(update(true).findViewById(R.id.widget_app_icon));
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals("de.meldalio.hometalk.MainActivity", opened.getComponent().getClassName());

        ShadowBuild.setModel("Telekom Puls");
        Intent login = click(update(false).findViewById(R.id.widget_not_logged_in_root));
        assertEquals(Intent.ACTION_MAIN, login.getAction());

        Intent dialPad = click(update(true).findViewById(R.id.widget_list_headline));
        assertEquals(Intent.ACTION_DIAL, dialPad.getAction());
        // The headline opens the dial pad without a number.
        assertNull(dialPad.getData());

        // A list item click: the launcher sends the list's template with the item's fill-in intent.
        PendingIntent template = PendingIntent.getBroadcast(app, 0,
                new Intent(app, WidgetProvider.class).setAction(WidgetProperties.CLICK_ACTION_LIST_ITEM), PendingIntent.FLAG_NO_CREATE);
        // A number reaches the dial pad as a tel: URI with +, spaces and # escaped as %2B, %20 and
        // %23. A null number gives a dial intent without data.
        String[][] items = {{"+49 30 1234#5", "tel:%2B49%2030%201234%235"}, {null, null}};
        for (String[] item : items) {
            template.send(app, 0, IntentUtil.getFillIntentForDialPad(app, item[0]));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, started.getAction());
            assertEquals(item[1], started.getData() == null ? null : started.getData().toString());
            // The activity is started from outside an activity, which the platform only allows
            // with FLAG_ACTIVITY_NEW_TASK.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The call-list fill-in makes the same template open MainActivity with the call-list
        // action.
        template.send(app, 0, IntentUtil.getFillIntentForCallList(app));
        shadowOf(Looper.getMainLooper()).idle();
        Intent callList = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetProperties.ACTION_OPEN_CALL_LIST, callList.getAction());
        assertEquals("de.meldalio.hometalk.MainActivity", callList.getComponent().getClassName());
    }
}
