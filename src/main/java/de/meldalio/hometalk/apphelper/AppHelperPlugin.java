/*
 * Connects JavaScript calls to Android services. execute matches the action string and hands off
 * to helpers that report or change app and window state, save or remove strings in the default
 * shared preferences, or encrypt and decrypt strings with a stored AES key. The lifecycle
 * callbacks keep two static fields current, gForeground and gWebView, and getStates reads them
 * back. On first use, encrypt and decrypt go through getKey, which creates and saves a key through
 * generateKey and setKey; later calls reuse that key. Each recognized action answers its callback
 * once, with success or with the exception message.
 */
package de.meldalio.hometalk.apphelper;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelperPlugin extends CordovaPlugin { 

    /// GLOBALS
    private static final String LOG_TAG = "AppHelperPlugin";

    /**
     * These values must match, character for character, the action strings the JavaScript side
     * passes to execute; a mismatch lands in the final else branch.
     */
    public static final String ACTION_REMOVE_SHARED_PREFS = "removeToSharedPrefs";
    public static final String ACTION_SAVE_SHARED_PREFS = "saveToSharedPrefs";
    public static final String ACTION_FOREGROUND = "toForeground";   //to front
    public static final String ACTION_BACKGROUND  = "toBackground"; //to background
    public static final String GET_STATES = "getStates";             //foreground and active state
    public static final String GET_IS_SCREEN_ON = "isScreenOn";      //get screen state
    public static final String ACTION_CLEAR_FLAGS = "clearActivityFlags";      //clear window flags
    public static final String ACTION_REENABLE_SCREENLOCK = "reenableScreenlock";
    public static final String ACTION_IS_DEVICE_LOCKED = "isDeviceLocked";
    public static final String ACTION_DATA_ENCRYPT = "encrypt";
    public static final String ACTION_DATA_DECRYPT = "decrypt";

    public static final String APP_PREFS_NAME = "HT_PREFS";
    /**
     * Key, in the activity's private preferences, under which the Base64 form of the AES key is
     * stored; getKey treats an empty value as "no key yet".
     */
    public static final String PREFS_NAME = "htrandomtoken";

    //internal
    private static boolean gForeground                      = false;
    /**
     * Static, so every instance of the plugin shares it. It is set in initialize and cleared in
     * onDestroy, and isActive reports whether it is non-null.
     */
    private static CordovaWebView gWebView                  = null;
    private static android.os.PowerManager.WakeLock proximityLock = null;
    private static android.app.KeyguardManager.KeyguardLock kgl = null;

    /**
     * Executes the request.
     * @param action            The action to execute.
     * @param args              JSONArry of arguments for the plugin.
     * @param callbackContext   The callback id used when calling back into JavaScript.
     * @return                  True if the action was valid, false otherwise.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Only the final else branch sets this to false; that tells Cordova the action is unknown.
        // Every matched branch answers through callbackContext instead.
        boolean isValidAction = true;
        
        // don't process anything when system is busy shutting down activity
        if (cordova.getActivity().isFinishing()) {
            // Returns true without answering the callback, so JavaScript gets neither success nor
            // error while the activity is finishing.
            return true;
        }
        
        // The application context supplies system services and the package name; starting an
        // activity from it needs FLAG_ACTIVITY_NEW_TASK.
        Context context = cordova.getActivity().getApplicationContext();

        // action bring to front
        if(action.equals(ACTION_FOREGROUND)) 
        {
            try {
                // Success is reported whether or not the app was in the background, so calling
                // this while already in front is harmless.
                if(isInBackground()) { 
                  // if it is in background move to front
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
                    // Required because startActivity is called on a non-activity context; without
                    // the flag Android rejects the start.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                callbackContext.success();
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        // action back to background
        } else if(action.equals(ACTION_BACKGROUND)) 
        {
            try {
                // moveTaskToBack runs on the UI thread. success below is sent right after queuing
                // the runnable, so it does not prove the task has already moved.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        cordova.getActivity().moveTaskToBack(true);
                    }});
                callbackContext.success();
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        // action get foreground and active state
        } else if(action.equals(GET_STATES)) 
        {
            try {
                // Example: after onResume the result is {"isForeground":true,"isActive":true};
                // after onDestroy both are false.
                JSONObject stateObj = getStates();
                callbackContext.success(stateObj);
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        // action get device screen state
        } else if(action.equals(GET_IS_SCREEN_ON)) 
        {
            try {
                JSONObject stateObj = isScreenOn(context);
                callbackContext.success(stateObj);
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        // clear queued up flags
        } else if(action.equals(ACTION_CLEAR_FLAGS)) 
        {
            try {
                clearFlags();
                callbackContext.success();
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        }  else if(action.equals(ACTION_REENABLE_SCREENLOCK)) {
            try {
                screenLockReenable(context);
                callbackContext.success();
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        } 
        else if(action.equals(ACTION_IS_DEVICE_LOCKED)) {
            try {
                JSONObject stateObj = isDeviceLocked(context);
                callbackContext.success(stateObj);
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        } 
        else if(action.equals(ACTION_DATA_ENCRYPT)) {
            try {
                // args.getString throws JSONException when no first argument exists; the catch
                // turns that into an error callback.
                String message =  args.getString(0);
                callbackContext.success(encrypt(message));
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        }
        else if(action.equals(ACTION_DATA_DECRYPT)) {
            try {
                String message =  args.getString(0);
                callbackContext.success(decrypt(message));
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        }
        else if(action.equals(ACTION_SAVE_SHARED_PREFS)) {
            try {
                String message =  args.getString(0);
                Log.d(LOG_TAG, "STRING key value " + message);
                // The limit of 2 splits only at the first comma: "token,a,b" gives key "token" and
                // value "a,b". Input with no comma yields one element, so ary[1] throws and the
                // catch reports an error.
                String[] ary = message.split(",", 2);
                Log.d(LOG_TAG, ary.toString());
                String key = ary[0];
                String value = ary[1];
                Log.d(LOG_TAG, "STRING key value " + key+ value);
                // saveToSharedPrefs returns {"saveToSharedPrefs":true} on success and {} if
                // storing failed; both reach JavaScript through success, so the caller must check
                // the field.
                callbackContext.success(saveToSharedPrefs(key, value));
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        }
        else if(action.equals(ACTION_REMOVE_SHARED_PREFS)) {
            try {
                String key =  args.getString(0);
                Log.d(LOG_TAG, "STRING key value " + key);
                // As with saving, a failed removal still reaches success, but as an empty object.
                callbackContext.success(removeToSharedPrefs(key));
            } catch(Exception e) {
                callbackContext.error(e.getMessage());
            }
        }
        else {
            Log.v(LOG_TAG, "[" + LOG_TAG + "::execute] Called invalid action: "+ action);
            isValidAction = false;
        }

        return isValidAction;
    }

    /**
     * Reads only the static lifecycle fields, so it needs neither a context nor the UI thread.
     */
    private static JSONObject getStates() throws JSONException 
    {
      Boolean isActive = isActive();
      Boolean isInForeground = isInForeground();
      JSONObject returnObj = new JSONObject();
      returnObj.put("isForeground", isInForeground);
      returnObj.put("isActive", isActive);

      return returnObj;
    }

    /**
     * True when any display reports STATE_ON. Display.getState exists only from API 20
     * (KITKAT_WATCH); below that the check is skipped and the result stays false.
     */
    private JSONObject isScreenOn(Context context) throws JSONException {
     DisplayManager dm;
     boolean isScreenOn = false;
     JSONObject returnObj = new JSONObject();

     dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
     for (Display display : dm.getDisplays()) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
             Log.d(LOG_TAG, "ScreenStatus : " + display.getState());
             if (display.getState() == Display.STATE_ON ) {
               isScreenOn = true;
             }
         }
     }
     returnObj.put("isScreenOn", isScreenOn);
     return returnObj;
    }

    private void clearFlags() throws JSONException {
        // Window flags are changed on the UI thread. Removing these three flags lets the screen
        // time out again and stops the activity from showing over the lock screen.
        cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override public void run(){
                            Window window = cordova.getActivity().getWindow();
                            window.clearFlags (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
                            window.clearFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            window.clearFlags (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); 
                       }});
    }

    private void screenLockReenable(Context context) throws JSONException {
      // intentionally does nothing
    }

    private JSONObject isDeviceLocked(Context context) throws JSONException {
      // inKeyguardRestrictedInputMode is true while the keyguard is showing, and that value
      // becomes isDeviceLocked.
      android.app.KeyguardManager myKM = (android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      JSONObject returnObj = new JSONObject();
      if( myKM.inKeyguardRestrictedInputMode()) {
        Log.d(LOG_TAG, ":::: inKeyguardRestrictedInputMode");
        returnObj.put("isDeviceLocked", true);
      } else {
        Log.d(LOG_TAG, ":::: NOT inKeyguardRestrictedInputMode");
        returnObj.put("isDeviceLocked", false);
      }
      return returnObj;
    }

    // event methods

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The plugin is assumed to start in the foreground; onPause and onResume toggle the flag
        // after this.
        gForeground = true;
        gWebView = webView;
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        gForeground = false;
    }

    @Override
    public void onResume(boolean multitasking) {
       super.onResume(multitasking);
       gForeground = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destruction getStates reports isForeground false and isActive false until
        // initialize runs again.
        gForeground = false;
        gWebView = null;
    }

    // global states

    private static boolean isInForeground() {
        return gForeground;
    }

    /**
     * Starts from true and clears it only on positive evidence that this package is in front. This
     * differs from the gForeground flag, which is driven by lifecycle callbacks.
     */
    private boolean isInBackground() {
       Context context = cordova.getActivity().getApplicationContext();
       boolean isInBackground = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Android 5.0 and above

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        
        // From API 21, the check looks for any running process with IMPORTANCE_FOREGROUND whose
        // package list contains this app's package.
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                    }
                }
            }
        }
      } else {
        
        // deprecated from Android 5.0 onwards

        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);

        // get the info from the currently running task
        ComponentName componentInfo = taskInfo.get(0).topActivity;

        // First if the same package name for both the activity on the top and app package name
        if (componentInfo.getPackageName().equals(context.getPackageName())) {
            isInBackground = false;
        }

      }

      return isInBackground;
    }

    private static boolean isActive() {
        return gWebView != null;
    }


    /**
     * Writes to the default shared preferences, a different store from the activity preferences
     * that hold the AES key. commit writes synchronously before the result is built.
     */
    private JSONObject saveToSharedPrefs(String PREFS_KEY, String text) {
        JSONObject returnObj = new JSONObject();

      try{
            Context context = cordova.getActivity().getApplicationContext();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            Log.d(LOG_TAG, "Prefs::: " + PREFS_KEY + text);
            editor.putString(PREFS_KEY, text);
            editor.commit();
            returnObj.put("saveToSharedPrefs", true);
        } catch (Exception d) {
        }

        return returnObj;
    }

    private JSONObject removeToSharedPrefs(String key) {
        JSONObject returnObj = new JSONObject();

      try{
            Context context = cordova.getActivity().getApplicationContext();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            Log.d(LOG_TAG, "Prefs::: " + key);
            editor.remove(key);
            // apply writes asynchronously, unlike commit in saveToSharedPrefs, so the result can
            // return before the change reaches disk; reads in this process see the removal at
            // once.
            editor.apply();
            returnObj.put("removeToSharedPrefs", true);
        } catch (Exception d) {
        }

        return returnObj;
    }

    //encrypt and decrypt

    private SecretKey getKey() throws Exception{

        // if no key exists yet, generate one and store it in the activity's preferences

        SharedPreferences prefs = cordova.getActivity().getPreferences(Context.MODE_PRIVATE);
        // An empty default means the preference has never been written; that is the only case that
        // triggers key generation.
        String stringKey = prefs.getString(PREFS_NAME, "");
        
        if(stringKey.equals("")) {
            // generateKey saves the key through setKey with commit, so the re-read on the next
            // line finds it.
            generateKey();
            stringKey = prefs.getString(PREFS_NAME, "");
        }
        
        // A 256-bit key decodes to 32 bytes, which SecretKeySpec wraps for AES without further
        // checks.
        byte[] encodedKey    = Base64.decode(stringKey, Base64.DEFAULT);
        SecretKey key = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
        return key;
    }

    private void setKey(SecretKey skey){
        // Base64.DEFAULT may insert line breaks; Base64.decode in getKey accepts them.
        String stringKey = Base64.encodeToString(skey.getEncoded(), Base64.DEFAULT);
        SharedPreferences prefs = cordova.getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_NAME, stringKey);
        editor.commit();
    }

    private String encrypt(String data) throws Exception
    {
        // getBytes uses the platform default charset, and decrypt rebuilds the string with the
        // same default, so a round trip on the same device returns the original text.
        byte[] cleartext = data.getBytes();
        BASE64Encoder base64encoder = new BASE64Encoder();

        // PKCS5 padding always rounds up to the next 16-byte block: 5 bytes becomes 16 bytes (24
        // Base64 chars), and 16 bytes becomes 32 bytes (44 chars) because a full padding block is
        // added.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey());

        // decrypt expects exactly this Base64 form, produced with the same key, as its input.
        return base64encoder.encode(cipher.doFinal(cleartext));
    }
 
    private String decrypt(String cipherText) throws Exception
    {
        BASE64Decoder base64decoder = new BASE64Decoder();
        byte[] cipherTextBytes = base64decoder.decodeBuffer(cipherText);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKey secret = getKey();
        cipher.init(Cipher.DECRYPT_MODE, secret);

        // Input whose decoded length is not a multiple of 16 makes doFinal throw; execute reports
        // that as an error callback.
        byte[] cleartextBytes = cipher.doFinal(cipherTextBytes);
        return new String(cleartextBytes); 
    }

    /**
     * Each call makes a new 256-bit key and overwrites the stored one, so text encrypted earlier
     * can no longer be decrypted with getKey.
     */
    public SecretKey generateKey() throws Exception {

    SecureRandom secureRandom = new SecureRandom();
    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
    keyGenerator.init(256, secureRandom);
    SecretKey key = keyGenerator.generateKey();
    setKey(key);
    return key;
  }
}
