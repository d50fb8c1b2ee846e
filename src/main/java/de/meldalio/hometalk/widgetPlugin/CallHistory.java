/*
 * Holds a parsed call-history list together with an unread-call counter supplied by the caller.
 * The constructor decodes a JSON array into CallHistoryItem objects with Gson. The accessors
 * tolerate a null list and fall back to counting flagged items when no counter was given.
 */
package de.meldalio.hometalk.widgetPlugin;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallHistory {
    private List<CallHistoryItem> items = new ArrayList<>();
    /**
     * -1 means no counter is known, and getUnreadItemCount then counts flagged items instead.
     */
    private int unreadCalls = -1;

    //call history item constants
    public final static String TYPE_INCOMING = "INCOMING";
    public final static String TYPE_OUTGOING = "OUTGOING";
    public final static String STATUS_MISSED = "MISSED";
    public final static String STATUS_CALL_IS_ENDED_BY_THE_CALLEE = "CALL-IS-ENDED-BY-THE-CALLEE";
    public final static String STATUS_CALL_IS_ENDED_BY_THE_CALLER = "CALL-IS-ENDED-BY-THE-CALLER";
    public static final String CALL_HISTORY_ITEM_DISPLAY_NAME_UNDEFINED = "undefined";

    public CallHistory(String jsonString, int unreadCalls) {
        //setup parser
        Type collectionType = new TypeToken<List<CallHistoryItem>>(){}.getType();
        final Gson gson = new Gson();

        //try to parse
        try {
            // If parsing throws, both fields keep their initial values, an empty list and -1, so
            // the counter passed in is dropped too.
            items = gson.fromJson(jsonString, collectionType);
            this.unreadCalls = unreadCalls;
        } catch (Exception e) {
            Log.e("CallHistory", "error while parsing", e);
        }
    }

    public int getItemCount() {
        // items can be null after fromJson succeeds, for example with null input, so every
        // accessor checks for it.
        return items == null ? 0 : items.size();
    }

    public int getUnreadItemCount() {
        // A stored counter wins even when it differs from the flagged items. With 10 items of
        // which 2 are flagged and a counter of 4, this returns 4, while with -1 it returns 2.
        if (unreadCalls > -1) return unreadCalls;
        if (items == null) return 0;
        int unreadCount = 0;
        for (CallHistoryItem item : items) {
            if (item.isUnread) unreadCount++;
        }
        return unreadCount;
    }

    public CallHistoryItem getItem(int position) {
        // Positions at or past the end give null rather than an exception.
        if (items == null || position >= items.size()) return null;
        return items.get(position);
    }

    public class CallHistoryItem {
        public String number = "";
        public float startTime = 0;
        public long startTimeInMilliseconds = 0;
        public float duration = 0;
        public String type = "";
        public String status = "";
        public boolean isUnread = false;

        @Override
        public String toString() {
            return "CallHistoryItem{" +
                    "number='" + number + '\'' +
                    ", startTime=" + startTime +
                    ", startTimeInMilliseconds=" + startTimeInMilliseconds +
                    ", duration=" + duration +
                    ", type='" + type + '\'' +
                    ", status='" + status + '\'' +
                    ", isUnread=" + isUnread +
                    '}';
        }
    }
}
