package com.adobe.phonegap.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.meldalio.hometalk.MainActivity;

/**
 * Takes the push of an incoming call and starts MainActivity with pushStart when CallValidator
 * accepts it. The gateway check opens a connection, so the checks run on a worker thread.
 */
public class CallPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CallValidator validator = new CallValidator(context, extras);
                    if (validator.isCallValid() && validator.isCallStateIdle() && validator.isGatewayConnectivity()) {
                        Intent start = new Intent(context, MainActivity.class);
                        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        start.putExtra("pushStart", true);
                        context.startActivity(start);
                    }
                } finally {
                    pendingResult.finish();
                }
            }
        }).start();
    }
}
