package de.meldalio.hometalk.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.meldalio.hometalk.MainActivity;

/**
 * Builds the widget's fill-in intents, which WidgetProvider.onReceive reads back, and starts the
 * app for its clicks. A receiver starts them, so each runs in a new task.
 */
public class IntentUtil {

    public static Intent getFillIntentForDialPad(Context context, String phoneNumber) {
        Intent intent = new Intent();
        intent.putExtra(WidgetProperties.CLICK_ACTION_EXTRA_LIST_ITEM_ACTION, WidgetProperties.CLICK_ACTION_OPEN_DIALPAD_WITH_PHONE_NUMBER);
        intent.putExtra(WidgetProperties.CLICK_ACTION_EXTRA_PHONE_NUMBER, phoneNumber);
        return intent;
    }

    public static Intent getFillIntentForCallList(Context context) {
        Intent intent = new Intent();
        intent.putExtra(WidgetProperties.CLICK_ACTION_EXTRA_LIST_ITEM_ACTION, WidgetProperties.CLICK_ACTION_OPEN_CALL_LIST);
        return intent;
    }

    public static void openApp(Context context) {
        start(context, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * The login is part of the app's page, so this opens the app.
     */
    public static void openAppLogin(Context context) {
        openApp(context);
    }

    public static void openAppCallList(Context context) {
        start(context, new Intent(WidgetProperties.ACTION_OPEN_CALL_LIST, null, context, MainActivity.class));
    }

    public static void openAppDialPad(Context context) {
        start(context, new Intent(Intent.ACTION_DIAL, null, context, MainActivity.class));
    }

    public static void openAppDialPad(Context context, String phoneNumber) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null), context, MainActivity.class));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
