/*
 * Drives a home-screen widget: it turns click broadcasts from its own views into calls on
 * IntentUtil and rebuilds every widget instance when the call-history update broadcast arrives.
 * onUpdate picks one of three layouts per widget id from the device model and a login flag kept in
 * a private SharedPreferences file, which HTCallHistoryPlugin writes before sending that same
 * update broadcast. Every clickable view gets a broadcast PendingIntent aimed back at this class,
 * so taps return through onReceive, and list rows share one template that carries their real
 * action as an extra. List contents come from WidgetService, bound per widget id.
 */
package de.meldalio.hometalk.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

import de.meldalio.hometalk.R;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Taps on list rows arrive with the shared template action, and the row's fill-in intent
        // carries the real action in an extra. That action replaces the template action and then
        // goes through the same dispatch below as direct clicks. A row without that extra leaves
        // action null, which matches no branch.
        if (WidgetProperties.CLICK_ACTION_LIST_ITEM.equals(action)) {
            action = intent.getStringExtra(WidgetProperties.CLICK_ACTION_EXTRA_LIST_ITEM_ACTION);
        }
        if (WidgetProperties.BROADCAST_ACTION_HT_CALLHISTORY_UPDATED.equals(action)) {
            AppWidgetManager appWidgetmanager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, WidgetProvider.class);
            // Marks the list data stale for every instance of this provider so WidgetService's
            // adapter reloads. It then rebuilds the layouts as well, because a login change can
            // switch a widget between the list screen and the not-logged-in screen.
            appWidgetmanager.notifyAppWidgetViewDataChanged(appWidgetmanager.getAppWidgetIds(cn), R.id.widget_list_list);
            onUpdate(context, appWidgetmanager, appWidgetmanager.getAppWidgetIds(cn));
        } else if (WidgetProperties.CLICK_ACTION_OPEN_CALL_LIST.equals(action)) {
            IntentUtil.openAppCallList(context);
        } else if (WidgetProperties.CLICK_ACTION_OPEN_DIALPAD.equals(action)) {
            IntentUtil.openAppDialPad(context);
        } else if (WidgetProperties.CLICK_ACTION_OPEN_DIALPAD_WITH_PHONE_NUMBER.equals(action)) {
            String phoneNumber = intent.getStringExtra(WidgetProperties.CLICK_ACTION_EXTRA_PHONE_NUMBER);
            // A number tap without the phone-number extra falls back to the plain dial pad instead
            // of passing null on.
            if (phoneNumber == null) {
                IntentUtil.openAppDialPad(context);
            } else {
                IntentUtil.openAppDialPad(context, phoneNumber);
            }
        } else if (WidgetProperties.CLICK_ACTION_OPEN_LOGIN.equals(action)) {
            IntentUtil.openAppLogin(context);
        } else if (WidgetProperties.CLICK_ACTION_OPEN_APP.equals(action)) {
            IntentUtil.openApp(context);
        }

        // Runs after the custom dispatch so the base class still handles the standard widget
        // broadcasts, such as the system update request that ends in onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only devices whose Build.MODEL equals the configured identifier get the call list, and
        // every other device gets the app-icon layout whatever the login state.
        boolean isTTab = WidgetProperties.T_TAB_MODEL_IDENTIFIER.equals(Build.MODEL);

        for (int i=0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteViews;
            if (!isTTab) {
                remoteViews = createAppIconScreen(context);
            } else if (isAppLoggedIn(context)) {
                remoteViews = createListScreen(context, appWidgetId);
            } else {
                remoteViews = createNotLoggedInScreen(context);
            }
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @NonNull
    private RemoteViews createAppIconScreen(Context context) {
        //setup
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_app_icon);

        //set open app button
        Intent onClickIntent = new Intent(context, WidgetProvider.class);
        onClickIntent.setAction(WidgetProperties.CLICK_ACTION_OPEN_APP);
        // Request code 0 is shared by all broadcasts built in this class, yet each stays a
        // distinct PendingIntent because its intent has its own action.
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.widget_app_icon, onClickPendingIntent);

        //return view
        return remoteViews;
    }

    private RemoteViews createListScreen(Context context, int appWidgetId) {
        //setup
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_list);

        //create adapter
        Intent adapterIntent = new Intent(context, WidgetService.class);
        adapterIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent equality ignores extras, so the intent is turned into a URI and set as its own
        // data to make each widget id's adapter intent distinct. Without this, instances would
        // share one remote views factory and show the same list.
        adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_list_list, adapterIntent);

        //set the click template for the list items
        Intent onClickIntent = new Intent(context, WidgetProvider.class);
        onClickIntent.setAction(WidgetProperties.CLICK_ACTION_LIST_ITEM);
        // FLAG_UPDATE_CURRENT keeps a single template PendingIntent and replaces its extras when
        // the widget is rebuilt. On a tap, each row's fill-in intent is merged into it, which
        // supplies the extras that onReceive reads.
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0,
                onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.widget_list_list, onClickPendingIntent);

        //create headline
        Bitmap headlineBitmap = LayoutUtil.createBitmapFromTextView(context, context.getString(R.string.widget_list_headline), TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_grey_38, R.dimen.widget_list_headline_textSize);
        // The headline text is drawn into a bitmap with the given typeface, color and size. If
        // rendering returns null, the layout's own headline image stays unchanged.
        if (headlineBitmap != null) remoteViews.setImageViewBitmap(R.id.widget_list_headline, headlineBitmap);

        //set headline click
        Intent headerClickIntent = new Intent(context, WidgetProvider.class);
        headerClickIntent.setAction(WidgetProperties.CLICK_ACTION_OPEN_DIALPAD);
        PendingIntent headerClickPendingIntent = PendingIntent.getBroadcast(context, 0, headerClickIntent, 0);
        // Tapping the headline opens the dial pad without a number.
        remoteViews.setOnClickPendingIntent(R.id.widget_list_headline, headerClickPendingIntent);

        //return view
        return remoteViews;
    }

    private RemoteViews createNotLoggedInScreen(Context context) {
        //setup
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_not_logged_in);

        //create headline
        Bitmap headlineBitmap = LayoutUtil.createBitmapFromTextView(context, context.getString(R.string.widget_not_logged_in_headline), TelekomTextView.TELEKOM_TYPEFACE_HEAD_ULT, R.color.telekom_grey_38, R.dimen.widget_not_logged_in_headline_textSize);
        if (headlineBitmap != null) remoteViews.setImageViewBitmap(R.id.widget_not_logged_in_headline, headlineBitmap);

        //create message
        Bitmap messageBitmap = LayoutUtil.createBitmapFromTextView(context, context.getString(R.string.widget_not_logged_in_message), TelekomTextView.TELEKOM_TYPEFACE_NOR, R.color.telekom_grey_38, R.dimen.widget_not_logged_in_message_textSize);
        if (messageBitmap != null) remoteViews.setImageViewBitmap(R.id.widget_not_logged_in_message, messageBitmap);

        //set outer click intent
        Intent onClickIntent = new Intent(context, WidgetProvider.class);
        onClickIntent.setAction(WidgetProperties.CLICK_ACTION_OPEN_LOGIN);
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onClickIntent, 0);
        // The click is set on the root view, so a tap anywhere on this screen opens the login
        // screen.
        remoteViews.setOnClickPendingIntent(R.id.widget_not_logged_in_root, onClickPendingIntent);

        //return view
        return remoteViews;
    }

    /**
     * Reads the flag written by HTCallHistoryPlugin.changeLoginState. It defaults to false before
     * any write, so a matching device shows the not-logged-in screen until a login is reported.
     */
    private boolean isAppLoggedIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(WidgetProperties.SHARED_PREFERENCES_HT_CALL_HISTORY_KEY_LOGIN_STATE, false);
    }
}
