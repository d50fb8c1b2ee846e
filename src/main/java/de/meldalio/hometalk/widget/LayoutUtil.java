/*
 * Fills one call-history row of the widget and renders its texts as bitmaps. setCallListItem picks
 * the display name (contact name, raw number or the localized anonymous text), the phone-type
 * label, the call icon and a time-or-date string. It then draws each text with
 * createBitmapFromTextView in a custom typeface and sets the result into an ImageView of the row.
 */
package de.meldalio.hometalk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import de.meldalio.hometalk.R;
import de.meldalio.hometalk.widgetPlugin.CallHistory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LayoutUtil {

    public static RemoteViews setCallListItem(Context context, RemoteViews remoteViews, CallHistory.CallHistoryItem callHistoryItem, PhoneNumberInfo phoneNumberInfo) {
        int type = R.string.call_list_item_type_text_none;
        // The name falls back through three sources: the raw number, which is replaced by the
        // localized text when it is exactly "anonymous", and is overridden by a contact name only
        // if that name is non-blank.
        String name = callHistoryItem.number;

        if (name.equals("anonymous")) {
            name = context.getString(R.string.call_list_item_anonymous_text);
        }

        if (phoneNumberInfo != null) {
            if (phoneNumberInfo.getContactName() != null && !phoneNumberInfo.getContactName().trim().isEmpty()) {
                name = phoneNumberInfo.getContactName();
            }
            // Without contact info the type label stays the "none" string; with it, the phone type
            // is mapped even when the contact name was blank.
            type = getNumberType(phoneNumberInfo.getType());
        }
        // Uppercasing uses German locale rules regardless of the device locale.
        name = name.toUpperCase(Locale.GERMANY);

        // unread calls are shown in the ultra headline typeface
        int nameTypeface = TelekomTextView.TELEKOM_TYPEFACE_NOR;
        if (callHistoryItem.isUnread) {
            nameTypeface = TelekomTextView.TELEKOM_TYPEFACE_HEAD_ULT;
        }

        remoteViews.setImageViewResource(R.id.widget_list_item_icon, getCallIconRes(callHistoryItem.type, callHistoryItem.status));
        long time = callHistoryItem.startTimeInMilliseconds;
        if (time == 0) {
            // Used when no millisecond timestamp is set: startTime is in seconds and is cast to
            // long before multiplying, so 1700000000 becomes 1700000000000 without int overflow.
            time = (long) callHistoryItem.startTime * 1000; // convert to milliseconds
        }
        Bitmap bitmap = createBitmapFromTextView(context, formatTime(time), TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_grey_38, R.dimen.widget_list_item_small_textSize);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_list_item_time, bitmap);
        }

        // The name line uses the unread-dependent typeface and the larger text size; the time and
        // type lines use the normal face at the small size.
        bitmap = createBitmapFromTextView(context, name, nameTypeface, R.color.telekom_grey_38, R.dimen.widget_list_item_big_textSize);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_list_item_name, bitmap);
        }

        bitmap = createBitmapFromTextView(context, context.getString(type), TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_grey_38, R.dimen.widget_list_item_small_textSize);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.widget_list_item_type, bitmap);
        }

        return remoteViews;
    }

    private static int getNumberType(int type) {
        int typeText;

        // Only home fax maps to the fax label; TYPE_MAIN, TYPE_OTHER and every unlisted type, work
        // fax included, share the "other" label.
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                typeText = R.string.call_list_item_type_text_fax;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                typeText = R.string.call_list_item_type_text_home;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                typeText = R.string.call_list_item_type_text_other;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                typeText = R.string.call_list_item_type_text_mobile;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                typeText = R.string.call_list_item_type_text_other;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                typeText = R.string.call_list_item_type_text_pager;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                typeText = R.string.call_list_item_type_text_work;
                break;
            default:
                typeText = R.string.call_list_item_type_text_other;
                break;
        }
        return typeText;
    }

    private static int getCallIconRes(String callDirection, String state) {
        int res;
        // A missed status wins over direction, and any direction other than outgoing gets the
        // incoming icon; both arguments must be non-null.
        if (state.equals(CallHistory.STATUS_MISSED)) {
            res = R.drawable.widget_missed_call_icon;
        } else {
            if (callDirection.equals(CallHistory.TYPE_OUTGOING)) {
                res = R.drawable.widget_outgoing_call_icon;
            } else {
                res = R.drawable.widget_incoming_call_icon;
            }
        }
        return res;
    }

    private static String formatTime(long timeInMilliseconds) {
        Calendar currentDate = Calendar.getInstance();
        Calendar responseDate = Calendar.getInstance();
        responseDate.setTimeInMillis(timeInMilliseconds);

        SimpleDateFormat currentDateFormat;

        // The same calendar day in the default time zone shows the clock time, e.g. "09:05";
        // anything else, including yesterday, shows day and month as "dd.MM.".
        if((currentDate.get(Calendar.YEAR) == responseDate.get(Calendar.YEAR))
                && ((currentDate.get(Calendar.MONTH) + 1) == (responseDate.get(Calendar.MONTH) + 1))
                && (currentDate.get(Calendar.DAY_OF_MONTH) == responseDate.get(Calendar.DAY_OF_MONTH))) {

            currentDateFormat = new SimpleDateFormat("HH:mm");
        }else{
            currentDateFormat = new SimpleDateFormat("dd.MM.");
        }
        return currentDateFormat.format(responseDate.getTime());
    }

    /**
     * telekomTypeface is a TelekomTextView.TELEKOM_TYPEFACE_* code, not an
     * android.graphics.Typeface style.
     */
    public static Bitmap createBitmapFromTextView(Context context, String text, int telekomTypeface, int colorRes, int textSizeRes) {
        // Created without attributes, so its typeface comes only from the setTypeface(int) call
        // below.
        TelekomTextView telekomTextView = new TelekomTextView(context);

        telekomTextView.setText(text);
        telekomTextView.setTypeface(telekomTypeface);
        telekomTextView.setTextColor(context.getResources().getColor(colorRes));
        telekomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(textSizeRes));

        // UNSPECIFIED specs let the view take its natural text size, which then becomes the
        // bitmap's width and height.
        telekomTextView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        telekomTextView.layout(0, 0, telekomTextView.getMeasuredWidth(), telekomTextView.getMeasuredHeight());

        telekomTextView.buildDrawingCache();
        telekomTextView.setDrawingCacheEnabled(true);

        // The bitmap is taken from the drawing cache while caching is still enabled; caching is
        // switched off again afterwards.
        Bitmap bitmap = telekomTextView.getDrawingCache();
        Bitmap bitmapOnScreen = Bitmap.createBitmap(bitmap);

        telekomTextView.setDrawingCacheEnabled(false);

        return bitmapOnScreen;
    }
}
