/*
 * Drives CallPushReceiver under Robolectric and checks which pushes start MainActivity. Before
 * each test, a local HTTP server on a free loopback port answers every request with an empty 200.
 * Its port goes into the WebRTCGatewayUrl preference, stored next to a PhoneNumber. push()
 * broadcasts the push, waits for the receiver's worker thread and returns whatever activity was
 * started. Each test then changes one input: the callee, the gateway, the phone's call state or
 * the stored preferences.
 */
package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import de.meldalio.hometalk.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer gateway;

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the gateway
        // URL.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            // A length of -1 sends the headers with no body, so any path gets an empty 200 reply.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        gateway.start();
        // commit() writes synchronously, so the preferences are in place before the receiver's
        // thread reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PhoneNumber", "+4930123456")
                .putString("WebRTCGatewayUrl", "ws://127.0.0.1:" + gateway.getAddress().getPort() + "/gateway")
                .commit();
    }

    @After
    public void stopGateway() {
        gateway.stop(0);
    }

    /** Delivers the push as the push service does and returns the activity it started, if any. */
    private Intent push(String callee) throws Exception {
        // The receiver must be registered for this action; the assert below checks that it is
        // found for it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("callee", callee);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        assertEquals(CallPushReceiver.class, receivers.get(0).getClass());
        app.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to onReceive, which calls goAsync and
        // starts its thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps the pending result from goAsync. Its future completes when the worker's
        // finally calls finish(), so waiting on it (up to 10 seconds) means every check has run.
        // getNextStartedActivity gives null when nothing was started.
        ShadowBroadcastPendingResult result = Shadow.extract(shadowOf(receivers.get(0)).getOriginalPendingResult());
        result.getFuture().get(10, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aValidCallStartsMainActivityWithPushStart() throws Exception {
        Intent started = push("30123456");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("pushStart", false));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Starting MainActivity from the pushed intent checks that pushStart sets the wake-up
        // window flags.
        int flags = Robolectric.buildActivity(MainActivity.class, started).setup().get().getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    }

    @Test
    public void aCallToAnotherNumberStartsNothing() throws Exception {
        // A callee one digit longer than the accepted one must start nothing.
        assertNull(push("301234567"));
    }

    @Test
    public void aGatewayThatDoesNotAnswerStartsNothing() throws Exception {
        // First the gateway is closed, so connecting fails. Then a socket is bound and listening
        // but never accepts or answers, so the check meets a port that takes connections without
        // replying.
        gateway.stop(0);
        assertNull(push("30123456"));
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("WebRTCGatewayUrl", "ws://127.0.0.1:" + silent.getLocalPort() + "/gateway").commit();
            assertNull(push("30123456"));
        }
    }

    @Test
    public void aPhoneThatIsNotIdleStartsNothing() throws Exception {
        // The shadow TelephonyManager reports a ringing phone, so the call-state check sees the
        // phone as busy.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(push("30123456"));
    }

    @Test
    public void withNothingStoredTheCallIsTaken() throws Exception {
        // With the preferences cleared there is neither a stored number nor a gateway URL, and the
        // test expects even an unrelated callee to start the activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertTrue(push("0800").getBooleanExtra("pushStart", false));
    }
}
