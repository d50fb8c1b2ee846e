/*
 * Cordova host activity that loads the start page once on creation. When it is launched with, or
 * later receives, an intent with the pushStart extra set, it makes its window turn the screen on,
 * keep it lit and show over the lock screen.
 */
package de.meldalio.hometalk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("MainActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        final Intent myIntent = getIntent();
        prepareWindow(myIntent);
        loadUrl(launchUrl);
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Log.d("MainActivity", "onNewIntent()");
        super.onNewIntent(intent);
        // A running instance receives later intents here, so the flags must be applied again. They
        // are never cleared, so later non-push intents keep them.
        prepareWindow(intent);
    }

    private void prepareWindow(final Intent intent) {
        if (intent.getBooleanExtra("pushStart", false)) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);   // turn screen on
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // backlight
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // lock screen
        }
    }
}
