package de.meldalio.hometalk.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Permissions extends CordovaPlugin {

    /**
     * Set to -1 when the package lookup fails, which sends checks on API 23+ through
     * PermissionChecker.
     */
    int targetSdkVersion;

    /**
     * Initializes the plugin and reads target SDK version.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        try {
            Context context = cordova.getActivity().getApplicationContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = pi.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            targetSdkVersion = -1;
        }
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action the action to execute.
     * @param args the exec() arguments.
     * @param callbackContext the callback context used when calling back into JavaScript.
     * @return whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        // The check runs on the Cordova thread pool. The reply is always an OK result carrying a
        // boolean, never an error.
        if ("checkAddressBookPermissions".equals(action)) {
            cordova.getThreadPool().execute(new Runnable(){
                public void run() {
                    checkPermissions(callbackContext, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                }
            });

        } else if ("checkMicrophonePermissions".equals(action)) {
            cordova.getThreadPool().execute(new Runnable(){
                public void run() {
                    checkPermissions(callbackContext, Manifest.permission.RECORD_AUDIO);
                }
            });

        } else if ("checkNotificationPermissions".equals(action)) {
            // Return true on Android
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * True only if every listed permission is granted, stopping at the first denied one. With no
     * permissions given, the result is true.
     */
    private void checkPermissions(CallbackContext callbackContext, String... permissions) {
        boolean hasPermissions = true;
        for (String permission : permissions) {
            hasPermissions = checkPermission(permission);
            if (!hasPermissions) {
                break;
            }
        }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, hasPermissions));
    }

    /**
     * Checks whether the given permission is granted.
     *
     * @param permission the permission to check.
     * @return true if permission is granted.
     */
    private boolean checkPermission(String permission) {
        boolean hasPermission = true;
        // Below API 23 permissions are granted at install, so the result is always true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Validate if target sdk is 23 or higher
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                hasPermission = cordova.hasPermission(permission);
            } else if (PermissionChecker.checkSelfPermission(cordova.getActivity().getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

}
