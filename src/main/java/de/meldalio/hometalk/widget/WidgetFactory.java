/*
 * Supplies the rows of a collection widget that shows recent calls. onDataSetChanged reads the
 * call history JSON from private shared preferences, decrypts it and rebuilds a CallHistory.
 * getCount and getViewAt then expose that history as a header, one row per call and a footer. Call
 * rows resolve their numbers through a caching contacts lookup and take their look from
 * LayoutUtil. Rows set fill-in intents so that taps open the dial pad or the call list.
 */
package de.meldalio.hometalk.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.meldalio.hometalk.R;
import de.meldalio.hometalk.widgetPlugin.CallHistory;
import de.meldalio.hometalk.widgetPlugin.SecurityUtil;

public class WidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private final SharedPreferences sharedPreferences;
    private CallHistory callHistory;
    /**
     * Shared by all rows of this factory, so repeated numbers in the list hit the cache instead of
     * querying contacts.
     */
    private ContactsAdapter contactsAdapter;

    public WidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY, Context.MODE_PRIVATE);

        //30 secs, 5 min
        this.contactsAdapter = new CachingContactsAdapter(new ContactsAdapterImpl(), 30000, 300000);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        String jsonCallHistoryItems = sharedPreferences.getString(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_ITEMS_JSON, null);
        // Defaults to -1 when the key was never written.
        int numberOfUnreadItems = sharedPreferences.getInt(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_UNREAD_COUNTER, -1);

        // No stored history and a value that fails to decrypt are both replaced with an empty JSON
        // array before parsing; a decrypt error is logged.
        if (jsonCallHistoryItems == null) {
            jsonCallHistoryItems = "[]";
        } else {
            try {
                jsonCallHistoryItems = SecurityUtil.decrypt(jsonCallHistoryItems);
            } catch (Exception e) {
                jsonCallHistoryItems = "[]";
                Log.e("WidgetFactory", "error while decrypt jsonString", e);
            }
        }

        callHistory = new CallHistory(jsonCallHistoryItems, numberOfUnreadItems);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Two extra rows frame the calls: with 3 calls the count is 5 (header, calls, footer), and
        // with none it is 2. Before the first onDataSetChanged there is no history and the count
        // is 0.
        return callHistory != null ? callHistory.getItemCount() + 2 : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv;

        final int count = getCount();
        // The header is checked first, so these position tests assume a count of at least 2; the
        // middle positions 1 to count-2 are calls.
        if (position == 0) {
            rv = createHeaderViews(count > 2);
        } else if (position == count - 1) {
            rv = createFooterViews(count);
        } else {
            rv = createCallListItem(position);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One type each for the header, call row and footer layouts.
        return 3;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so they do not follow items across data changes.
        return false;
    }

    private RemoteViews createCallListItem(int position) {
        //get the right list index depending on the position
        CallHistory.CallHistoryItem callHistoryItem = callHistory.getItem(position - 1);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        // A null item leaves an empty list-item layout with no click intent.
        if (callHistoryItem != null) {
            PhoneNumberInfo phoneNumberInfo = contactsAdapter.resolveNumber(context, callHistoryItem.number);
            LayoutUtil.setCallListItem(context, rv, callHistoryItem, phoneNumberInfo);
            // Fill-in intents are merged into the pending-intent template of the collection view;
            // this one is built from the call's number for the dial pad.
            rv.setOnClickFillInIntent(R.id.widget_list_item, IntentUtil.getFillIntentForDialPad(context, callHistoryItem.number));
        }

        return rv;
    }

    private RemoteViews createHeaderViews(boolean showCallList) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_header);
        int numberOfUnreadItems = callHistory.getUnreadItemCount();

        // The counter badge is visible only for a positive unread count.
        if (numberOfUnreadItems > 0) {
            Bitmap bitmap = LayoutUtil.createBitmapFromTextView(context, String.valueOf(numberOfUnreadItems),
                TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_white, R.dimen.widget_list_header_counter_textSize);

            if (bitmap != null) {
                rv.setImageViewBitmap(R.id.widget_list_header_counter, bitmap);
            }
            rv.setViewVisibility(R.id.widget_list_header_counter, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.widget_list_header_counter, View.GONE);
        }

        //start app
        if (showCallList) {
            // With at least one call the header opens the call list; with an empty list it opens
            // the dial pad with no number.
            rv.setOnClickFillInIntent(R.id.widget_list_header_root, IntentUtil.getFillIntentForCallList(context));
        } else {
            rv.setOnClickFillInIntent(R.id.widget_list_header_root, IntentUtil.getFillIntentForDialPad(context, null));
        }

        return rv;
    }

    private RemoteViews createFooterViews(int listSize) {
        // listSize is the full count from getCount, so 2 means no calls. That case gets the
        // no-items texts, a headline typeface and a dial-pad click; any other size gets the normal
        // texts and a call-list click.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_list_footer);
        //if the list is empty display a different headline
        if (listSize == 2) {

            Bitmap firstLineBitmap = LayoutUtil.createBitmapFromTextView(context, context.getString(R.string.widget_list_footer_first_line_no_items),
                TelekomTextView.TELEKOM_TYPEFACE_HEAD_ULT, R.color.telekom_grey_38, R.dimen.widget_not_logged_in_headline_textSize);

            if (firstLineBitmap != null) {
                rv.setImageViewBitmap(R.id.widget_list_footer_first_line, firstLineBitmap);
            }

            Bitmap secondLineBitmap = LayoutUtil.createBitmapFromTextView(context, context.getString(R.string.widget_list_footer_second_line_no_items),
                TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_grey_38, R.dimen.widget_not_logged_in_message_textSize);

            if (secondLineBitmap != null) {
                rv.setImageViewBitmap(R.id.widget_list_footer_second_line_fet, secondLineBitmap);
            }

            //hide normal line and show fet second line
            rv.setViewVisibility(R.id.widget_list_footer_second_line, View.GONE);
            rv.setViewVisibility(R.id.widget_list_footer_second_line_fet, View.VISIBLE);

            rv.setOnClickFillInIntent(R.id.widget_list_footer_root, IntentUtil.getFillIntentForDialPad(context, null));

        } else {
            Bitmap firstLineBitmap = LayoutUtil.createBitmapFromTextView(context, context.getString(R.string.widget_list_footer_first_line_normal),
                TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_grey_38, R.dimen.widget_not_logged_in_message_textSize);

            if (firstLineBitmap != null) {
                rv.setImageViewBitmap(R.id.widget_list_footer_first_line, firstLineBitmap);
            }

            Bitmap secondLineBitmap = LayoutUtil.createBitmapFromTextView(context, context.getString(R.string.widget_list_footer_second_line_normal),
                TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_grey_38, R.dimen.widget_not_logged_in_message_textSize);

            if (secondLineBitmap != null) {
                rv.setImageViewBitmap(R.id.widget_list_footer_second_line, secondLineBitmap);
            }

            //show normal line and hide fet second line
            rv.setViewVisibility(R.id.widget_list_footer_second_line, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_list_footer_second_line_fet, View.GONE);

            //start app
            rv.setOnClickFillInIntent(R.id.widget_list_footer_root, IntentUtil.getFillIntentForCallList(context));
        }
        return rv;
    }
}
