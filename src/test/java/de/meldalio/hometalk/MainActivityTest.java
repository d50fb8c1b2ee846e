/*
 * Starts MainActivity through Page and checks two things. The first is that each expected plug-in
 * is created under its feature name with the right class, and that the start page is loaded. The
 * second is that the pushStart extra sets the three wake-up window flags, whether it arrives when
 * the activity is created or later through onNewIntent.
 */
package de.meldalio.hometalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Turn screen on, keep screen on and show when locked. Results are masked with these, so other
     * window flags do not matter.
     */
    private static final int PUSH_FLAGS = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

    @Test
    public void startCreatesEveryPluginOfConfigXmlAndLoadsTheStartPage() {
        Page page = new Page();
        Map<String, CordovaPlugin> plugins = page.plugins();
        String[][] expected = {
                {"AppHelperPlugin", "de.meldalio.hometalk.apphelper.AppHelperPlugin"},
                {"AudioVolumePlugin", "de.meldalio.hometalk.audiovolume.AudioVolumePlugin"},
                {"BackButtonPlugin", "de.meldalio.hometalk.backbutton.BackButtonPlugin"},
                {"DetectDensity", "de.meldalio.hometalk.detectdensity.DetectDensity"},
                {"Permissions", "de.meldalio.hometalk.permissions.Permissions"},
                {"ProximityPlugin", "de.meldalio.hometalk.proximity.ProximityPlugin"},
                {"HTCallHistoryPlugin", "de.meldalio.hometalk.widgetPlugin.HTCallHistoryPlugin"},
                {"WebRTC", "com.talrono.webrtc.WebRTC"}};
        for (String[] plugin : expected) {
            // The feature name is the assertion message, so a failure names the plug-in with the
            // wrong class; a plug-in that was not created fails with a NullPointerException
            // instead.
            assertEquals(plugin[0], plugin[1], plugins.get(plugin[0]).getClass().getName());
        }
        String loaded = shadowOf((WebView) page.appView.getView()).getLastLoadedUrl();
        assertEquals(Page.START_PAGE, loaded);
        System.out.println("MainActivity started: page " + loaded + ", plug-ins " + plugins.keySet());
    }

    @Test
    public void pushStartWakesTheScreenFromOnCreateAndFromOnNewIntent() {
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("pushStart", true);
        assertEquals(PUSH_FLAGS, new Page(push).activity.getWindow().getAttributes().flags & PUSH_FLAGS);

        Page page = new Page();
        // A plain start sets none of the flags, and a new intent without pushStart leaves them
        // unset; only the pushed intent adds them to the running activity.
        assertEquals(0, page.activity.getWindow().getAttributes().flags & PUSH_FLAGS);
        page.controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(0, page.activity.getWindow().getAttributes().flags & PUSH_FLAGS);
        page.controller.newIntent(push);
        assertEquals(PUSH_FLAGS, page.activity.getWindow().getAttributes().flags & PUSH_FLAGS);
    }
}
