package de.meldalio.hometalk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The start page as the tests play it: MainActivity started under Robolectric, the Cordova
 * bridge opened as cordova.js opens it (polling mode), plug-ins called through it, and every
 * message that reaches the page kept in order.
 */
public class Page {
    public static final String START_PAGE = "file:///android_asset/www/index.html";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView appView;
    public final List<String> received = new ArrayList<>();
    private final CordovaBridge bridge;
    private final int secret;
    private int calls;

    public Page(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        appView = ReflectionHelpers.getField(activity, "appView");
        bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
        secret = Integer.parseInt(bridge.promptOnJsPrompt(START_PAGE, "0", "gap_init:0"));
    }

    public Page() {
        this(new Intent(Intent.ACTION_MAIN));
    }

    /** The plug-ins Cordova has created so far, by feature name. */
    public Map<String, CordovaPlugin> plugins() {
        PluginManager pluginManager = appView.getPluginManager();
        return ReflectionHelpers.getField(pluginManager, "pluginMap");
    }

    /** Calls a plug-in as cordova.exec does and returns the callback id of the call. */
    public String exec(String service, String action, Object... args) throws Exception {
        String callbackId = service + (++calls);
        take(bridge.jsExec(secret, service, action, callbackId, new JSONArray(Arrays.asList(args)).toString()));
        return callbackId;
    }

    /** Waits, running the main looper, until a message holding each fragment reaches the page. */
    public String await(String... fragments) throws Exception {
        for (int i = 0; i < 500; i++) {
            for (String message : received) {
                if (containsAll(message, fragments)) {
                    return message;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            take(bridge.jsRetrieveJsMessages(secret, false));
            Thread.sleep(10);
        }
        throw new AssertionError("no message with " + Arrays.toString(fragments) + " in " + received);
    }

    private static boolean containsAll(String message, String[] fragments) {
        for (String fragment : fragments) {
            if (!message.contains(fragment)) {
                return false;
            }
        }
        return true;
    }

    /** Splits the bridge's packed messages ("<length> <message>" each) and keeps them. */
    private void take(String packed) {
        int at = 0;
        while (packed != null && at < packed.length()) {
            int space = packed.indexOf(' ', at);
            int length = Integer.parseInt(packed.substring(at, space));
            received.add(packed.substring(space + 1, space + 1 + length));
            at = space + 1 + length;
        }
    }
}
