/*
 * Calls AppHelperPlugin through Page and checks each action against the Robolectric shadow of what
 * it touches. These are the activity manager's process list, the task, the activity lifecycle, the
 * display state, window flags, the keyguard and the default shared preferences. Plain successes
 * are awaited by the reply prefix and callback id. Results with data are awaited by the callback
 * id together with the JSON fields they must hold.
 */
package de.meldalio.hometalk.apphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import de.meldalio.hometalk.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppHelperPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the shadow's process list with one entry for this package at the given importance.
     */
    private void runAs(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void toForegroundStartsTheLaunchActivityOnlyFromTheBackground() throws Exception {
        Page page = new Page();
        runAs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // While the process is in the foreground, toForeground starts nothing; at the cached
        // importance it starts MainActivity in a new task.
        page.await("S01 " + page.exec("AppHelperPlugin", "toForeground"));
        assertNull(shadowOf(app).getNextStartedActivity());

        runAs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        page.await("S01 " + page.exec("AppHelperPlugin", "toForeground"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("de.meldalio.hometalk.MainActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void toBackgroundMovesTheTaskBack() throws Exception {
        Page page = new Page();
        page.await("S01 " + page.exec("AppHelperPlugin", "toBackground"));
        assertTrue(shadowOf(page.activity).isTaskMovedToBack());
    }

    @Test
    public void getStatesFollowsPauseResumeAndDestroy() throws Exception {
        Page page = new Page();
        // isActive stays true while paused and only turns false after destroy; isForeground
        // follows pause and resume.
        page.await(page.exec("AppHelperPlugin", "getStates"), "\"isForeground\":true", "\"isActive\":true");
        page.controller.pause();
        page.await(page.exec("AppHelperPlugin", "getStates"), "\"isForeground\":false", "\"isActive\":true");
        page.controller.resume();
        page.await(page.exec("AppHelperPlugin", "getStates"), "\"isForeground\":true");
        page.controller.pause().stop().destroy();
        page.exec("AppHelperPlugin", "getStates");
        // After destroy the reply is awaited by its fields alone, without the callback id.
        page.await("\"isForeground\":false", "\"isActive\":false");
    }

    @Test
    public void isScreenOnFollowsTheDisplayState() throws Exception {
        Page page = new Page();
        // The shadow of the default display lets the test switch its state between off and on.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setState(Display.STATE_OFF);
        page.await(page.exec("AppHelperPlugin", "isScreenOn"), "\"isScreenOn\":false");
        display.setState(Display.STATE_ON);
        page.await(page.exec("AppHelperPlugin", "isScreenOn"), "\"isScreenOn\":true");
    }

    @Test
    public void clearActivityFlagsClearsThePushStartFlags() throws Exception {
        int pushFlags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        // A push start sets the three wake-up flags, and clearActivityFlags must remove all of
        // them.
        Page page = new Page(new Intent(Intent.ACTION_MAIN).putExtra("pushStart", true));
        page.await("S01 " + page.exec("AppHelperPlugin", "clearActivityFlags"));
        assertEquals(0, page.activity.getWindow().getAttributes().flags & pushFlags);
    }

    @Test
    public void reenableScreenlockAnswersSuccessAndIsDeviceLockedFollowsTheKeyguard() throws Exception {
        Page page = new Page();
        // reenableScreenlock only has to succeed. isDeviceLocked follows the keyguard's restricted
        // input mode as set on its shadow.
        page.await("S01 " + page.exec("AppHelperPlugin", "reenableScreenlock"));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        page.await(page.exec("AppHelperPlugin", "isDeviceLocked"), "\"isDeviceLocked\":true");
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        page.await(page.exec("AppHelperPlugin", "isDeviceLocked"), "\"isDeviceLocked\":false");
    }

    @Test
    public void decryptGivesBackWhatEncryptMadeWithTheKeptKey() throws Exception {
        Page page = new Page();
        String first = page.await("S01 " + page.exec("AppHelperPlugin", "encrypt", "Geheimnis"));
        // The cipher text is the rest of the reply after its " s". Encrypting the same text twice
        // must give the same result, so the key is kept between calls.
        String cipherText = first.substring(first.indexOf(" s") + 2);
        String second = page.await("S01 " + page.exec("AppHelperPlugin", "encrypt", "Geheimnis"));
        assertEquals(cipherText, second.substring(second.indexOf(" s") + 2));
        // Decrypting that cipher text must give back the plain text.
        String callbackId = page.exec("AppHelperPlugin", "decrypt", cipherText);
        page.await("S01 " + callbackId + " sGeheimnis");
    }

    @Test
    public void saveAndRemoveToSharedPrefsUseTheDefaultPreferences() throws Exception {
        Page page = new Page();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The argument is one string: the key, a comma, then the value. The later cases show that
        // a value may hold commas, that an empty value is stored as an empty string, and that a
        // string with no comma is refused.
        page.await(page.exec("AppHelperPlugin", "saveToSharedPrefs", "PhoneNumber,+49301234567"), "\"saveToSharedPrefs\":true");
        assertEquals("+49301234567", preferences.getString("PhoneNumber", null));
        page.await(page.exec("AppHelperPlugin", "removeToSharedPrefs", "PhoneNumber"), "\"removeToSharedPrefs\":true");
        // removeToSharedPrefs deletes the key rather than blanking its value.
        assertFalse(preferences.contains("PhoneNumber"));
        page.await(page.exec("AppHelperPlugin", "saveToSharedPrefs", "Name,Meier, Anna"), "\"saveToSharedPrefs\":true");
        assertEquals("Meier, Anna", preferences.getString("Name", null));
        page.await(page.exec("AppHelperPlugin", "saveToSharedPrefs", "Name,"), "\"saveToSharedPrefs\":true");
        assertEquals("", preferences.getString("Name", null));
        page.await("F09 " + page.exec("AppHelperPlugin", "saveToSharedPrefs", "PhoneNumber"));
    }
}
