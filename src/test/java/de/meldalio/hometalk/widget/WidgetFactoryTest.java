/*
 * Stores a call history through HTCallHistoryPlugin, then builds WidgetService's list factory and
 * applies its rows as a launcher would, checking the header, one row per call and the footer. Row
 * texts are shown as bitmaps, so assertShows compares each image pixel by pixel with what
 * LayoutUtil renders for the expected text, typeface and size. Clicks are checked through the
 * fill-in intent each applied row carries. The second test shows that an empty history, or stored
 * items the factory can't read, leave only a header and a footer.
 */
package de.meldalio.hometalk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.meldalio.hometalk.Page;
import de.meldalio.hometalk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The factory WidgetService hands out, after the data set changed. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        // Calling onDataSetChanged lets the factory load what the plugin stored before any count
        // or row is read.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent());
        factory.onDataSetChanged();
        return factory;
    }

    /** Applies a row as the launcher does for a list item. */
    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        // Fill-in intents only take effect on views marked as collection children, so fillIn needs
        // this flag to find one.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(app, new FrameLayout(app));
    }

    /** Whether the image shows the text as LayoutUtil renders it. */
    private static void assertShows(View row, int imageId, String text, int typeface, int textSize) {
        // Each text is shown as an image, so the drawable must be a BitmapDrawable.
        BitmapDrawable image = (BitmapDrawable) ((ImageView) row.findViewById(imageId)).getDrawable();
        // sameAs compares size, config and every pixel, so the text, typeface, grey colour and
        // size resource must all match. The text doubles as the failure message.
        assertTrue(text, image.getBitmap().sameAs(LayoutUtil.createBitmapFromTextView(row.getContext(), text, typeface, R.color.telekom_grey_38, textSize)));
    }

    private static Intent fillIn(View view) {
        // The applied row keeps its fill-in as a RemoteResponse in its tag under the platform's
        // internal fillInIntent id. getLaunchOptions pairs the intent with options, and first is
        // the intent.
        return ((RemoteViews.RemoteResponse) view.getTag(com.android.internal.R.id.fillInIntent)).getLaunchOptions(view).first;
    }

    @Test
    public void rowsShowWhatThePluginStoredWithNamesFromTheContacts() throws Exception {
        TestContactsProvider.register();
        // The calls cover a number found in TestContactsProvider, an unknown number that gives its
        // start under a different key, and an unread missed anonymous call.
        JSONArray calls = new JSONArray()
                .put(new JSONObject().put("number", "030 12345678").put("type", "INCOMING").put("status", "CALL-IS-ENDED-BY-THE-CALLER")
                        .put("startTimeInMilliseconds", System.currentTimeMillis()))
                .put(new JSONObject().put("number", "+4940555000").put("type", "OUTGOING").put("status", "CALL-IS-ENDED-BY-THE-CALLEE")
                        .put("startTime", 1700000000))
                .put(new JSONObject().put("number", "anonymous").put("type", "INCOMING").put("status", "MISSED").put("isUnread", true));
        Page page = new Page();
        page.await("S01 " + page.exec("HTCallHistoryPlugin", "sendCallHistoryList", calls));

        RemoteViewsService.RemoteViewsFactory factory = factory();
        // Five rows: a header, one row for each of the three calls, and a footer.
        assertEquals(5, factory.getCount());

        View header = row(factory, 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.widget_list_header_counter).getVisibility());
        // The counter shows 1, because only the anonymous call has isUnread set.
        assertShows(header, R.id.widget_list_header_counter, "1", TelekomTextView.TELEKOM_TYPEFACE_NOR, R.dimen.widget_list_header_counter_textSize);
        // A header click asks to open the call list.
        assertEquals(WidgetProperties.CLICK_ACTION_OPEN_CALL_LIST,
                fillIn(header).getStringExtra(WidgetProperties.CLICK_ACTION_EXTRA_LIST_ITEM_ACTION));

        // Each row lists the shown name, the shown type, the icon resource and the number a click
        // hands to the dial pad. 030 12345678 resolves to Erika, so it is shown upper-cased with
        // its mobile type as Mobil. The unknown number is shown as it is with Unbekannt, and
        // anonymous is shown as ANONYM.
        String[][] rows = {
                {"ERIKA", "Mobil", String.valueOf(R.drawable.widget_incoming_call_icon), "030 12345678"},
                {"+4940555000", "Unbekannt", String.valueOf(R.drawable.widget_outgoing_call_icon), "+4940555000"},
                {"ANONYM", "Unbekannt", String.valueOf(R.drawable.widget_missed_call_icon), "anonymous"}};
        for (int i = 0; i < rows.length; i++) {
            View row = row(factory, i + 1);
            // Only the third row, the unread missed call, draws its name in the HEAD_ULT face; the
            // others use Typeface.NORMAL.
            assertShows(row, R.id.widget_list_item_name, rows[i][0], i == 2 ? TelekomTextView.TELEKOM_TYPEFACE_HEAD_ULT : Typeface.NORMAL, R.dimen.widget_list_item_big_textSize);
            assertShows(row, R.id.widget_list_item_type, rows[i][1], Typeface.NORMAL, R.dimen.widget_list_item_small_textSize);
            assertEquals(Integer.parseInt(rows[i][2]), shadowOf(((ImageView) row.findViewById(R.id.widget_list_item_icon)).getDrawable()).getCreatedFromResId());
            assertEquals(rows[i][3], fillIn(row).getStringExtra(WidgetProperties.CLICK_ACTION_EXTRA_PHONE_NUMBER));
        }

        View footer = row(factory, 4);
        // With calls present, the footer shows the second line and hides the _fet line, the
        // reverse of the empty case below.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.widget_list_footer_second_line).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.widget_list_footer_second_line_fet).getVisibility());
        assertShows(footer, R.id.widget_list_footer_first_line, "Alle Anrufe", TelekomTextView.TELEKOM_TYPEFACE_NOR, R.dimen.widget_not_logged_in_message_textSize);
    }

    @Test
    public void anEmptyOrUnreadableHistoryGivesTheEmptyList() throws Exception {
        Page page = new Page();
        page.await("S01 " + page.exec("HTCallHistoryPlugin", "sendCallHistoryList", new JSONArray()));
        RemoteViewsService.RemoteViewsFactory factory = factory();
        // An empty history still gives two rows: a header and a footer.
        assertEquals(2, factory.getCount());
        assertEquals(View.GONE, row(factory, 0).findViewById(R.id.widget_list_header_counter).getVisibility());
        // The empty header's click carries no phone number.
        assertEquals(null, fillIn(row(factory, 0)).getStringExtra(WidgetProperties.CLICK_ACTION_EXTRA_PHONE_NUMBER));
        View footer = row(factory, 1);
        assertEquals(View.GONE, footer.findViewById(R.id.widget_list_footer_second_line).getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.widget_list_footer_second_line_fet).getVisibility());
        // With no calls, the footer's first line uses the headline face and headline size instead
        // of the normal ones.
        assertShows(footer, R.id.widget_list_footer_first_line, "Keine Anrufe", TelekomTextView.TELEKOM_TYPEFACE_HEAD_ULT, R.dimen.widget_not_logged_in_headline_textSize);

        // Overwriting the stored items with a string the factory can't read as history must still
        // give the empty two-row list rather than fail.
        app.getSharedPreferences(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY, Context.MODE_PRIVATE).edit()
                .putString(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_ITEMS_JSON, "bm90IGVuY3J5cHRlZA==").commit();
        // A fresh factory is built so that it reads the overwritten value.
        assertEquals(2, factory().getCount());
    }
}
