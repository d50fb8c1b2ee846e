/*
 * Bridges JavaScript calls to the native WebRTC library and reports results back to the web view.
 * execute() maps each action name to a method that creates peer connections and local streams,
 * negotiates session descriptions, toggles audio tracks, sends DTMF tones, or plays a bundled
 * asset through one shared MediaPlayer. Connections and streams live in two string-keyed caches of
 * small HashMap entries, which later actions and the library observers look up by id. Direct
 * results go through the Cordova callback, always with keepCallback set. Asynchronous library
 * events are turned into JSON and passed to global JavaScript notify functions. A connection must
 * come from initPC, and a stream from getUserMedia, before other actions can use its id; onReset
 * and onDestroy dispose every connection before dropping both caches.
 */
package com.talrono.webrtc;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IRTCDTMFSender;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * One plugin instance serves every call. The factory, the player and both caches are fields shared
 * by the calling thread, the pool tasks and the observer tasks, so an id created by one action is
 * visible to every later one.
 */
public class WebRTC extends CordovaPlugin {
    private static final String LOG_TAG = "WebRTC";
    private static final boolean enableLibWebRTCLogging = false;
    
    /**
     * Set only when initialize succeeds and cleared by onDestroy. Each method that creates library
     * objects checks it first and reports "FATAL: plugin is not initialized" when it is null.
     */
    private PeerConnectionFactory factory = null;
    /**
     * Created together with the factory, so it stays null when global initialization fails.
     * onReset resets it for reuse, and onDestroy releases it and sets it to null.
     */
    private MediaPlayer player = null;
    /**
     * Tells stop and _stop whether the player holds a data source. Both reset the player only when
     * the flag is set, and then clear it; onReset also clears it after its own reset.
     */
    private boolean playerPrepared = false;
    
    /**
     * Keyed by pcId and created lazily by initPC. Each entry holds "pc" (the PeerConnection),
     * "pco" and "sdpo" (its observers), "streams" (a LinkedList of stream labels used by closePC)
     * and "dtmf" (a map from dtmfId to sender). clearCaches sets it back to null, so every reader
     * checks for null first.
     */
    private HashMap<String, Object> pcCache = null;
    /**
     * Keyed by stream id or label. Local entries from getUserMedia hold "ms" and the cumulative
     * constraint map "mc". Remote entries from onAddStream hold only "ms". closePC and
     * onRemoveStream remove entries, and clearCaches drops the whole map.
     */
    private HashMap<String, Object> streamCache = null;
    
    /**
     * Replaced on every execute() call. Worker-thread tasks are CallbackTasks, which keep the
     * context of the call that queued them.
     */
    private CallbackContext callbackContext;
    
    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(LOG_TAG, "initialize");
        
        // When global initialization fails, only a log line is written. factory and player then
        // stay null, and each later action that needs the factory answers with an error instead of
        // running.
        boolean ok = PeerConnectionFactory.initializeAndroidGlobals(
            cordova.getActivity(), true, false, false, null);
        if (!ok) {
            Log.e(LOG_TAG, "Failed to initializeAndroidGlobals");
        } else {
            this.factory = new PeerConnectionFactory();
            player = new MediaPlayer();
        }
    }

    
    /**
     * Every argument count is checked exactly, before any value is read. The connection and media
     * actions return true after dispatching, even when they report an error, because errors arrive
     * through the callback rather than the return value. Most actions finish later on the thread
     * pool, so a true return does not mean the action has finished.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) {
        Log.d(LOG_TAG, "execute: " + action);
        
        // Must be set before dispatching. The synchronous actions (initPC, addStream,
        // setMSTEnabled) read this field directly, and each CallbackTask copies it when it is
        // constructed inside the dispatched method.
        this.callbackContext = callbackContext;
        
        try {
            if (action.equals("initPC")) {
                if (args.length() != 3) {
                    errorCallback(action + ": expected 3 arguments");
                    return true;
                }
                String pcId = args.getString(0);
                JSONObject configuration = args.getJSONObject(1);
                // optJSONObject yields null for a missing, null or non-object third argument.
                // updateConstraints treats a null as "no constraints", so initPC still runs with
                // only its default DTLS option.
                JSONObject constraints = args.optJSONObject(2);
                
                // With org.json, getJSONObject throws rather than returning null. A configuration
                // that is not an object therefore ends in the JSONException handler below, not in
                // this branch.
                if (pcId == null || configuration == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                initPC(pcId, configuration, constraints);
            }
            else if (action.equals("getUserMedia")) {
                if (args.length() != 2) {
                    errorCallback(action + ": expected 2 arguments");
                    return true;
                }
                String streamId = args.getString(0);
                JSONObject constraints = args.optJSONObject(1);
                if (streamId == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                getUserMedia(streamId, constraints);
            }
            else if (action.equals("addStream")) {
                if (args.length() != 3) {
                    errorCallback(action + ": expected 3 arguments");
                    return true;
                }
                String pcId = args.getString(0);
                String streamId = args.getString(1);
                JSONObject constraints = args.optJSONObject(2);
                if (pcId == null || streamId == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                addStream(pcId, streamId, constraints);
            }
            else if (action.equals("createOffer")) {
                if (args.length() != 2) {
                    errorCallback(action + ": expected 2 arguments");
                    return true;
                }
                String pcId = args.getString(0);
                JSONObject constraints = args.optJSONObject(1);
                if (pcId == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                createOffer(pcId, constraints);
            }
            else if (action.equals("createAnswer")) {
                if (args.length() != 2) {
                    errorCallback(action + ": expected 2 arguments");
                    return true;
                }
                String pcId = args.getString(0);
                JSONObject constraints = args.optJSONObject(1);
                if (pcId == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                createAnswer(pcId, constraints);
            }
            else if (action.equals("setLocalDescription")) {
                if (args.length() != 2) {
                    errorCallback(action + ": expected 2 arguments");
                    return true;
                }
                String pcId = args.getString(0);
                // Only the "type" and "sdp" fields of this object are read later, inside the pool
                // task. A missing field is reported there, not here.
                JSONObject description = args.getJSONObject(1);
                if (pcId == null || description == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                setLocalDescription(pcId, description);
            }
            else if (action.equals("setRemoteDescription")) {
                if (args.length() != 2) {
                    errorCallback(action + ": expected 2 arguments");
                    return true;
                }
                String pcId = args.getString(0);
                JSONObject description = args.getJSONObject(1);
                if (pcId == null || description == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                setRemoteDescription(pcId, description);
            }
            else if (action.equals("closePC")) {
                if (args.length() != 1) {
                    errorCallback(action + ": expected 1 argument");
                    return true;
                }
                String pcId = args.getString(0);
                if (pcId == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                closePC(pcId);
            }
            else if (action.equals("setMSTEnabled")) {
                if (args.length() != 3) {
                    errorCallback(action + ": expected 3 arguments");
                    return true;
                }
                String streamId = args.getString(0);
                String trackId = args.getString(1);
                // A value that getBoolean cannot read as a boolean throws JSONException, which
                // ends in the shared handler with an "invalid arguments" message.
                boolean enabled = args.getBoolean(2);
                if (streamId == null || trackId == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                setMSTEnabled(streamId, trackId, enabled);
            }
            else if (action.equals("insertDTMF")) {
                // Arguments are pcId, streamId, dtmfId, trackId, tones, then duration and
                // inter-tone gap as integers. The last two are passed unchanged to the library's
                // DTMF sender.
                if (args.length() != 7) {
                    errorCallback(action + ": expected 7 arguments");
                    return true;
                }
                String pcId = args.getString(0);
                String streamId = args.getString(1);
                String dtmfId = args.getString(2);
                String trackId = args.getString(3);
                String tones = args.getString(4);
                int duration = args.getInt(5);
                int interToneGap = args.getInt(6);
                if (pcId == null || streamId == null || dtmfId == null || trackId == null || tones == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                insertDTMF(pcId, streamId, dtmfId, trackId, tones, duration, interToneGap);
            }
            else if (action.equals("play")) {
                if (args.length() != 2) {
                    errorCallback(action + ": expected 2 arguments");
                    return true;
                }
                // The first argument is an asset path inside the app package, not a file system
                // path. It is opened later through the asset manager.
                String FileName = args.getString(0);
                boolean loop = args.getBoolean(1);
                if (FileName == null) {
                    errorCallback(action + ": invalid arguments (nil)");
                    return true;
                }
                play(FileName, loop);
            }
            else if (action.equals("isPlaying")) {
                if (args.length() != 0) {
                    errorCallback(action + ": expected no arguments");
                    return true;
                }
                isPlaying();
            }
            else if (action.equals("stop")) {
                if (args.length() != 0) {
                    errorCallback(action + ": expected no arguments");
                    return true;
                }
                stop();
            }
            else {
                // A false return tells Cordova that this plugin does not handle the action. No
                // callback result is sent in this case.
                return false;
            }
        }
        catch (JSONException e) {
            // Any getter that meets a missing or wrong-typed argument lands here. The message
            // includes the exception text, and the method still returns true because an error
            // result has already been sent.
            errorCallback(action + ": invalid arguments: " + e);
        }
        
        return true;
    }
    
    @Override
    public void onReset() {
        Log.d(LOG_TAG, "onReset");
        if (player != null) {
            // reset returns the player to its idle state without releasing it, so play can use the
            // same instance after a page reload.
            player.reset();
            playerPrepared = false;
        }
        // Must come before clearCaches. disconnect disposes each connection through the cache, and
        // clearCaches only drops the references, so the reverse order would leave the connections
        // undisposed.
        disconnect();
        clearCaches();
    }
    
    /**
     * Tears down in dependency order. Connections and their DTMF senders are disposed first, then
     * the caches are dropped, and the factory that created the connections is disposed last.
     */
    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        disconnect();
        clearCaches();
        if (player != null) {
            player.release();
            player = null;
        }
        Log.d(LOG_TAG, "Closing peer connection factory.");
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        Log.d(LOG_TAG, "Closing peer connection done.");
    }
    
    private void errorCallback(String msg) {
        errorCallback(callbackContext, msg);
    }
    
    /**
     * Static so a CallbackTask can pass the context it captured. keepCallback keeps the JavaScript
     * callback registered after an error, so that id can still receive results.
     */
    private static void errorCallback(CallbackContext callbackContext, String msg) {
        Log.e(LOG_TAG, msg);
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, msg);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }
    
    /**
     * A worker task that takes the callback of the call that queues it, so its results and errors
     * reach that call even when later calls have come in before it runs.
     */
    private abstract class CallbackTask implements Runnable {
        /**
         * A field initializer runs during construction, which happens inside the dispatched method
         * on the thread that called execute, before the task is queued. Inside run(), an
         * unqualified callbackContext resolves to this field and not to the outer one.
         */
        final CallbackContext callbackContext = WebRTC.this.callbackContext;
        
        /**
         * Shadows the outer errorCallback, so every error reported inside a task's run() goes to
         * the captured context and not to whatever call came in last.
         */
        void errorCallback(String msg) {
            WebRTC.errorCallback(callbackContext, msg);
        }
    }
    
    /**
     * The cache entry of a connection, or null when it is unknown or the caches were cleared.
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, Object> pcEntry(String pcId) {
        return pcCache == null ? null : (HashMap<String, Object>) pcCache.get(pcId);
    }
    
    /**
     * Takes the DTMF senders out of a connection's entry and disposes them.
     */
    @SuppressWarnings("unchecked")
    private static void disposeDtmfSenders(HashMap<String, Object> entry) {
        // Removing the map from the entry detaches the senders before they are disposed. Both
        // closePC and disconnect call this before they dispose the PeerConnection itself.
        HashMap<String, Object> dtmf = (HashMap<String, Object>) entry.remove("dtmf");
        if (dtmf != null) {
            Iterator<Object> ito = dtmf.values().iterator();
            while (ito.hasNext()) {
                IRTCDTMFSender dtmfSender = (IRTCDTMFSender) ito.next();
                if (dtmfSender != null) {
                    dtmfSender.dispose();
                }
                // Removes each sender while iterating, so the detached map ends empty and no
                // disposed sender stays reachable through it.
                ito.remove();
            }
        }
    }
    
    /**
     * Copies every key with optString, so non-string values are stored as text. For example
     * {"minWidth": 640} becomes "minWidth" -> "640". A key that is already present is overwritten
     * by the new value.
     */
    private static void addJSONObjToMap(HashMap<String, String> map, JSONObject obj) {
        for (Iterator<String> i = obj.keys(); i.hasNext();) {
            String k=i.next();
            map.put(k, obj.optString(k));
        }
    }
    
    
    /**
     * Merges a "mandatory" object into the "mand" map and each object of an "optional" array into
     * the "opt" map. Existing maps are reused, so repeated calls accumulate. Because the optional
     * list is flattened into one map, its order is lost and a repeated key keeps the last value:
     * [{"A":"1"},{"A":"2"}] gives opt {A:"2"}.
     */
    private static void handleMandOpt(JSONObject constraints, HashMap<String, Object> storedConstraints) {
        JSONObject mand = constraints.optJSONObject("mandatory");
        JSONArray opt = constraints.optJSONArray("optional");
        
        // A mandatory value that is not an object makes optJSONObject return null, so it is
        // ignored rather than reported.
        if (mand != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> m = (HashMap<String, String>) storedConstraints.get("mand");
            if (m == null) {
                m = new HashMap<String, String>();
            }
            addJSONObjToMap(m, mand);
            storedConstraints.put("mand", m);
        }
        if (opt != null) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> o = (HashMap<String, String>) storedConstraints.get("opt");
            if (o == null) {
                o = new HashMap<String, String>();
            }
            // Entries of the optional array that are not objects give null and are skipped without
            // an error.
            for (int j = 0; j < opt.length(); j++) {
                JSONObject optConstr = opt.optJSONObject(j);
                if (optConstr != null) {
                    addJSONObjToMap(o, optConstr);
                }
            }
            storedConstraints.put("opt", o);
        }
    }
    
    
    /**
     * Normalizes "audio" and "video" into storedConstraints as Integers. An object or true becomes
     * 1 and false becomes 0. Calls are cumulative, so an existing map, such as a stream's "mc",
     * keeps keys that the new constraints do not mention. With null constraints the map is
     * unchanged and the result is true.
     */
    private static boolean updateConstraints(JSONObject constraints, HashMap<String, Object> storedConstraints) {
        boolean ok = true;
        
        if (constraints != null) {
            Object constrAudio = constraints.opt("audio");
            Object constrVideo = constraints.opt("video");
            
            // opt returns null for an absent key, so "audio" leaves any earlier stored value
            // untouched. In addStream, a stream's "mc" map therefore keeps a previous audio
            // setting when the new constraints omit it.
            if (constrAudio != null) {
                if (constrAudio instanceof JSONObject) {
                    JSONObject audioDict = (JSONObject) constrAudio;
                    // Nested mandatory and optional entries of the audio object are merged into
                    // the same shared "mand" and "opt" maps as the top-level ones, so audio and
                    // video keys are not kept apart.
                    handleMandOpt(audioDict, storedConstraints);
                    storedConstraints.put("audio", 1);
                }
                else if (constrAudio instanceof Integer) {
                    storedConstraints.put("audio", constrAudio);
                }
                else if (constrAudio instanceof Boolean) {
                    storedConstraints.put("audio", ((Boolean) constrAudio) ? 1 : 0);
                }
                else {
                    Log.e(LOG_TAG, "invalid audio constraints: " + constrAudio);
                    return false;
                }
            }
            
            // Handled exactly like audio. A failure here returns false after a valid audio value
            // has already been stored.
            if (constrVideo != null) {
                if (constrVideo instanceof JSONObject) {
                    JSONObject videoDict = (JSONObject) constrVideo;
                    handleMandOpt(videoDict, storedConstraints);
                    storedConstraints.put("video", 1);
                }
                else if (constrVideo instanceof Integer) {
                    storedConstraints.put("video", constrVideo);
                }
                else if (constrVideo instanceof Boolean) {
                    storedConstraints.put("video", ((Boolean) constrVideo) ? 1 : 0);
                }
                else {
                    Log.e(LOG_TAG, "invalid video constraints: " + constrVideo);
                    return false;
                }
            }
            
            // top-level mandatory/optional constraints
            handleMandOpt(constraints, storedConstraints);
        }
        
        return ok;
    }
    
    /**
     * Only the "mand" and "opt" maps become constraint pairs; "audio" and "video" are not passed
     * on. The pairs are added in HashMap iteration order, so their order in the lists is
     * unspecified.
     */
    private static MediaConstraints createConstraints(HashMap<String, Object> storedConstraints) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> m = (HashMap<String, String>) storedConstraints.get("mand");
        @SuppressWarnings("unchecked")
        HashMap<String, String> o = (HashMap<String, String>) storedConstraints.get("opt");
        
        MediaConstraints constraints = new MediaConstraints();
        if (m != null) {
            for (Map.Entry<String, String> entry : m.entrySet()) {
                constraints.mandatory.add(
                    new MediaConstraints.KeyValuePair(entry.getKey(), entry.getValue()));
            }
        }
        if (o != null) {
            for (Map.Entry<String, String> entry : o.entrySet()) {
                constraints.optional.add(
                    new MediaConstraints.KeyValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return constraints;
    }
    
    
    /**
     * Runs synchronously on the thread that called execute. It parses constraints and the ICE
     * configuration, creates the connection with a PCObserver, stores the entry in pcCache, and
     * replies with pcId. JSONExceptions from configuration parsing propagate to execute's handler.
     */
    private void initPC(String pcId, JSONObject configuration, JSONObject constraints) throws JSONException {
        Log.d(LOG_TAG, "initPC constraints: " + constraints);
        // A fresh map is used, so constraints given here apply only to this connection and are not
        // shared with any stream's "mc".
        HashMap<String, Object> storedConstraints = new HashMap<String, Object>();
        if (!updateConstraints(constraints, storedConstraints)) {
            errorCallback("initPC: invalid constraints");
            return;
        }
        Log.d(LOG_TAG, "initPC storedConstraints: " + storedConstraints);
        
        // check for optional constraints (DtlsSrtpKeyAgreement)
        boolean dtls = true;
        String val = null;
        @SuppressWarnings("unchecked")
        HashMap<String, String> optional  = (HashMap<String, String>) storedConstraints.get("opt");
        // Only the optional map is checked. A DtlsSrtpKeyAgreement given under mandatory does not
        // stop the default from being added below.
        if (optional != null) {
            val = optional.get("DtlsSrtpKeyAgreement");
            if (val != null && val.equals("false")) {
                dtls = false;
            }
        }
        // add DtlsSrtpKeyAgreement 
        if (dtls && val == null) {
            // Adds DtlsSrtpKeyAgreement "true" as an optional constraint only when the caller gave
            // no optional value for it. Tracing: absent gives val null, so it is added; "false"
            // sets dtls false and it is skipped; any other value, such as "FALSE", makes val
            // non-null, so the caller's value is kept as is.
            JSONObject object = null;
            try {
                object = new JSONObject("{'optional': [{'DtlsSrtpKeyAgreement': 'true'}]}");
            } catch (JSONException e) {
                errorCallback("initPC: failed to update constraints: " + e);
                return;
            }
            if (!updateConstraints(object, storedConstraints)) {
                errorCallback("initPC: failed to update constraints");
                return;
            }
            Log.d(LOG_TAG, "initPC storedConstraints: " + storedConstraints);
        }
        
        // Built after the DTLS default has been merged, so the constraints passed to
        // createPeerConnection include it.
        MediaConstraints mediaConstraints = createConstraints(storedConstraints);
        
        // getJSONArray throws when "iceServers" is missing or not an array. An empty array is
        // accepted and yields a connection with no ICE servers.
        JSONArray servers = configuration.getJSONArray("iceServers");
        LinkedList<PeerConnection.IceServer> ICEServers = new LinkedList<PeerConnection.IceServer>();
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            
            String username = server.optString("username");
            String credential = server.optString("credential");
            if (username == null) {
                username = "";
            }
            if (credential == null) {
                credential = "";
            }
            // get throws when "url" is missing, which fails the whole initPC through execute's
            // handler. Only the "url" key is read, and it may be a string or an array of strings.
            Object url = server.get("url");
            LinkedList<String> urls = new LinkedList<String>();
            if (url instanceof String) {
                urls.add((String) url);
            } else if (url instanceof JSONArray) {
                JSONArray urlList = (JSONArray) url;
                for (int j = 0; j < urlList.length(); j++) {
                urls.add(urlList.getString(j));
                }
            } else {
                // Any other url type stops initPC. Servers parsed from earlier array entries are
                // discarded, and no connection is created.
                errorCallback("initPC: invalid url in configuration");
                return;
            }
            
            // Each URL becomes its own IceServer sharing the entry's username and credential. For
            // {"url":["stun:a","turn:b"],"username":"u"}, two servers are created, each with "u"
            // and an empty credential.
            Iterator<String> it = urls.iterator();
            while (it.hasNext()) {
                String u = it.next();
                Log.d(LOG_TAG, "url [" + u + "]");
                PeerConnection.IceServer ICEServer = new PeerConnection.IceServer(u, username, credential);
                Log.d(LOG_TAG, "Added ICE Server: " + ICEServer);
                ICEServers.add(ICEServer);
            }
        }
        
        // The same pcId is given to both observers, which use it to find the cache entry and to
        // tag every event sent to JavaScript.
        PCObserver pcObserver = new PCObserver(pcId);
        SDPObserver sdpObserver = new SDPObserver(pcId);
        
        if (factory == null) {
            errorCallback("FATAL: plugin is not initialized");
            return;
        }
        // The library may call pcObserver before the entry below is stored. The observer tasks
        // look the entry up again and log when it is not found.
        PeerConnection peerConnection = this.factory.createPeerConnection(ICEServers, mediaConstraints, pcObserver);
        if (peerConnection == null) {
            errorCallback("could not initialize PeerConnection");
            return;
        }
        
        if (pcCache == null) {
            pcCache = new HashMap<String, Object>();
        }
        HashMap<String, Object> entry = new HashMap<String, Object>();
        entry.put("pc", peerConnection);
        entry.put("pco", pcObserver);
        entry.put("sdpo", sdpObserver);
        entry.put("streams", new LinkedList<String>());
        entry.put("dtmf", new HashMap<String, Object>());
        // put replaces any entry already stored under this pcId.
        pcCache.put(pcId, entry);
        
        // The OK result carries pcId as its message so the JavaScript callback can match it to the
        // connection it asked for.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, pcId);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }
    
    /**
     * Runs on the thread pool. It creates an empty local MediaStream labelled streamId and stores
     * it with its normalized constraints. No track is created here; the only track creation in
     * this plugin is the audio track in addStream.
     */
    private void getUserMedia(final String streamId, final JSONObject constraints) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "getUserMedia constraints: " + constraints);
                HashMap<String, Object> storedConstraints = new HashMap<String, Object>();
                if (!updateConstraints(constraints, storedConstraints)) {
                    errorCallback("getUserMedia: invalid constraints");
                    return;
                }
                Log.d(LOG_TAG, "getUserMedia storedConstraints: " + storedConstraints);
                
                if (factory == null) {
                    errorCallback("FATAL: plugin is not initialized");
                    return;
                }
                // The stream's label is streamId, which is why closePC and onRemoveStream can use
                // labels as streamCache keys.
                MediaStream lms = factory.createLocalMediaStream(streamId);
                if (lms == null) {
                    errorCallback("could not initialize MediaStream");
                    return;
                }
                
                if (streamCache == null) {
                    streamCache = new HashMap<String, Object>();
                }
                HashMap<String, Object> entry = new HashMap<String, Object>();
                entry.put("ms", lms);
                // Kept as "mc" so addStream can merge its own constraints into this same map
                // later.
                entry.put("mc", storedConstraints);
                streamCache.put(streamId, entry);
                
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, streamId);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * Runs synchronously on the calling thread. It merges constraints into the stream's "mc", may
     * create and announce an audio track, then attaches the stream to the connection and records
     * its label. The track is created and announced before the connection lookup, so an unknown
     * pcId still leaves the new track in the stream.
     */
    @SuppressWarnings("unchecked")
    private void addStream(String pcId, String streamId, JSONObject constraints) {
        Log.d(LOG_TAG, "addStream constraints: " + constraints);
        
        // Checks for a null cache as well as a missing entry, because clearCaches sets streamCache
        // to null.
        HashMap<String, Object> sentry = streamCache == null ? null : (HashMap<String, Object>) streamCache.get(streamId);
        if (sentry == null) {
            errorCallback("Stream not found: " + streamId);
            return;
        }
        if (factory == null) {
            errorCallback("FATAL: plugin is not initialized");
            return;
        }
        
        MediaStream lms = (MediaStream) sentry.get("ms");
        HashMap<String, Object> storedConstraints = (HashMap<String, Object>) sentry.get("mc");
        
        // Updates the stream's stored map in place, so settings from getUserMedia and from earlier
        // addStream calls carry over unless overridden here.
        if (!updateConstraints(constraints, storedConstraints)) {
            errorCallback("addStream: invalid constraints");
            return;
        }
        Log.d(LOG_TAG, "addStream storedConstraints: " + storedConstraints);
        
        MediaConstraints mediaConstraints = createConstraints(storedConstraints);
        
        
        // Audio defaults to enabled: no value or an object gives 1, and false is stored as 0. For
        // example {"audio": false} stores 0, so no track is created.
        Object constrAudio = storedConstraints.get("audio");
        int audio = 1;  // enable if not explicitly disabled
        if (constrAudio instanceof Integer) {
            audio = ((Integer) constrAudio).intValue();
        }
        if (audio == 1) {
            // The track id is streamId plus "a0", for example "s1" gives "s1a0". Each enabled call
            // creates another track with the same id, and setMSTEnabled and insertDTMF use the
            // first match.
            AudioTrack track = factory.createAudioTrack(streamId + "a0", factory.createAudioSource(mediaConstraints));
            lms.addTrack(track);
            // TODO: check success!
            JSONObject event = new JSONObject();
            try {
                event.put("name", "addtrack");
                event.put("sid", streamId);
                JSONObject trackj = new JSONObject();
                trackj.put("id", track.id());
                trackj.put("kind", track.kind());
                trackj.put("state", track.state().ordinal());
                trackj.put("enabled", track.enabled() ? 1 : 0);
                event.put("track", trackj);
            } catch (JSONException e) {
                errorCallback("addStream: error constructing JSON: " + e);
                return;
            }
            // JSONObject.toString yields a literal that can be embedded directly as the argument
            // of the JavaScript call.
            String jsString = "window.MediaStream.__notify_event(" + event + ");";
            Log.d(LOG_TAG, "jsString " + jsString);
            webView.sendJavascript(jsString);
        }
        
        HashMap<String, Object> entry = pcEntry(pcId);
        if (entry == null) {
            errorCallback("PeerConnection not found: " + pcId);
            return;
        }
        PeerConnection peerConnection = (PeerConnection) entry.get("pc");
        if (peerConnection == null) {
            errorCallback("PeerConnection is nil");
            return;
        }
        
        // A stream entry created by onAddStream can also be attached here, because the lookup
        // above is by id only.
        peerConnection.addStream(lms);
        LinkedList<String> streams = (LinkedList<String>) entry.get("streams");
        // Recorded so closePC can send a destroy event for this label and remove it from
        // streamCache.
        streams.add(lms.label());
        
        // Just a boolean - look for addstream event.
        Log.d(LOG_TAG, "add local stream.");
        // Sent only after the stream is attached. Track details reach JavaScript separately
        // through the addtrack event sent above.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, streamId);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }
    
    /**
     * Queues the offer on the thread pool and replies OK as soon as the library call is made. The
     * SDP itself arrives later through SDPObserver.onCreateSuccess as a "create" callback. Only
     * this call's constraints are used, not stored stream constraints.
     */
    private void createOffer(final String pcId, final JSONObject constraints) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Log.d(LOG_TAG, "createOffer constraints: " + constraints);
                // A fresh map per call: constraints from earlier offers or from streams do not
                // carry over.
                HashMap<String, Object> storedConstraints = new HashMap<String, Object>();
                if (!updateConstraints(constraints, storedConstraints)) {
                    errorCallback("createOffer: invalid constraints");
                    return;
                }
                Log.d(LOG_TAG, "createOffer storedConstraints: " + storedConstraints);
                
                HashMap<String, Object> entry = pcEntry(pcId);
                if (entry == null) {
                    errorCallback("PeerConnection not found: " + pcId);
                    return;
                }
                PeerConnection peerConnection = (PeerConnection) entry.get("pc");
                if (peerConnection == null) {
                    errorCallback("PeerConnection is nil.");
                    return;
                }
                
                // override OfferToReceiveAudio if AUDIO is enabled
                // and constraints is not set.
                Object constrAudio = storedConstraints.get("audio");
                // With audio at 1 and no caller value, mandatory OfferToReceiveAudio "true" and
                // googUseRtpMUX "false" are added. Tracing null constraints: the map is empty,
                // audio stays 1, mand is null, so both pairs are added. With {"audio": false},
                // audio becomes 0 and neither is added.
                int audio = 1;  // enable if not explicitly disabled
                if (constrAudio instanceof Integer) {
                    audio = ((Integer) constrAudio).intValue();
                }
                
                // The caller's own values are read before any defaults are merged, so an explicit
                // OfferToReceiveAudio or googUseRtpMUX is never overwritten.
                String otra = null;
                String rtpmux = null;
                HashMap<String, String> mand = (HashMap<String, String>) storedConstraints.get("mand");
                if (mand != null) {
                    otra = mand.get("OfferToReceiveAudio");
                    rtpmux = mand.get("googUseRtpMUX");
                }
                if (audio == 1 && otra == null) {
                    // override internal/default
                    JSONObject offerAudio = null;
                    try {
                        offerAudio = new JSONObject("{'mandatory': {'OfferToReceiveAudio': 'true'}}");
                    } catch (JSONException e) {
                        errorCallback("createOffer: failed to update constraints: " + e);
                        return;
                    }
                    if (!updateConstraints(offerAudio, storedConstraints)) {
                        errorCallback("createOffer: failed to update constraints");
                        return;
                    }
                    Log.d(LOG_TAG, "createOffer storedConstraints: " + storedConstraints);
                }
                if (audio == 1 && rtpmux == null) {
                    JSONObject useRtpMux = null;
                    try {
                        useRtpMux = new JSONObject("{'mandatory': {'googUseRtpMUX': 'false'}}");
                    } catch (JSONException e) {
                        errorCallback("createOffer: failed to update constraints: " + e);
                        return;
                    }
                    if (!updateConstraints(useRtpMux, storedConstraints)) {
                        errorCallback("createOffer: failed to update constraints");
                        return;
                    }
                    Log.d(LOG_TAG, "createOffer storedConstraints: " + storedConstraints);
                }
                
                if (peerConnection == null) {
                    errorCallback("PeerConnection is nil.");
                    return;
                }
                // Uses the connection's shared SDPObserver, so success or failure is reported by
                // pcId rather than through this call's callback.
                peerConnection.createOffer((SDPObserver) entry.get("sdpo"), createConstraints(storedConstraints));
                Log.i(LOG_TAG, "PC - createOffer.");

                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * Mirrors createOffer, including the immediate OK result and delivery of the SDP through the
     * "create" callback. Only the OfferToReceiveAudio default is added here; googUseRtpMUX is left
     * as the caller gave it.
     */
    private void createAnswer(final String pcId, final JSONObject constraints) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Log.d(LOG_TAG, "createAnswer constraints: " + constraints);
                HashMap<String, Object> storedConstraints = new HashMap<String, Object>();
                if (!updateConstraints(constraints, storedConstraints)) {
                    errorCallback("createAnswer: invalid constraints");
                    return;
                }
                Log.d(LOG_TAG, "createAnswer storedConstraints: " + storedConstraints);
                
                HashMap<String, Object> entry = pcEntry(pcId);
                if (entry == null) {
                    errorCallback("PeerConnection not found: " + pcId);
                    return;
                }
                PeerConnection peerConnection = (PeerConnection) entry.get("pc");
                if (peerConnection == null) {
                    errorCallback("PeerConnection is nil.");
                    return;
                }
                
                // override OfferToReceiveAudio if AUDIO is enabled
                // and constraints is not set.
                Object constrAudio = storedConstraints.get("audio");
                int audio = 1;  // enable if not explicitly disabled
                if (constrAudio instanceof Integer) {
                    audio = ((Integer) constrAudio).intValue();
                }
                String otra = null;
                HashMap<String, String> mand = (HashMap<String, String>) storedConstraints.get("mand");
                if (mand != null) {
                    otra = mand.get("OfferToReceiveAudio");
                }
                // Same rule as in createOffer: added only when audio is 1 and the caller set no
                // mandatory OfferToReceiveAudio.
                if (audio == 1 && otra == null) {
                    // override internal/default
                    JSONObject offerAudio = null;
                    try {
                        offerAudio = new JSONObject("{'mandatory': {'OfferToReceiveAudio': 'true'}}");
                    } catch (JSONException e) {
                        errorCallback("createAnswer: failed to update constraints: " + e);
                        return;
                    }
                    if (!updateConstraints(offerAudio, storedConstraints)) {
                        errorCallback("createAnswer: failed to update constraints");
                        return;
                    }
                    Log.d(LOG_TAG, "createAnswer storedConstraints: " + storedConstraints);
                }
                
                if (peerConnection == null) {
                    errorCallback("PeerConnection is nil.");
                    return;
                }
                peerConnection.createAnswer((SDPObserver) entry.get("sdpo"), createConstraints(storedConstraints));
                Log.i(LOG_TAG, "PC - createAnswer.");

                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * Runs on the thread pool. It validates the description, stops asset playback for any type
     * other than "offer", builds a SessionDescription and hands it to the library. The OK result
     * only means the call was made; the outcome arrives as a "desc" callback from SDPObserver.
     */
    private void setLocalDescription(final String pcId, final JSONObject description) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Passing null as the fallback makes a missing field null instead of an empty
                // string, so the check below catches it.
                String descType = description.optString("type", null);
                String descSdp = description.optString("sdp", null);
                if (descType == null || descSdp == null) {
                    errorCallback("setLocalDescription: invalid description (nil)");
                    return;
                }
                Log.d(LOG_TAG, "setLocalDescription type " + descType);
                
                HashMap<String, Object> entry = pcEntry(pcId);
                if (entry == null) {
                    errorCallback("PeerConnection not found: " + pcId);
                    return;
                }
                PeerConnection peerConnection = (PeerConnection) entry.get("pc");
                if (peerConnection == null) {
                    errorCallback("PeerConnection is nil.");
                    return;
                }
                
                // Playback is stopped before the type is validated, so an unknown type such as
                // "bogus" still stops the player before the error is reported.
                if (!descType.equals("offer")) {
                    _stop();
                }
                // descType must be a canonical lowercase type name such as "offer" or "answer". An
                // unknown one is answered with an error.
                SessionDescription sdp;
                try {
                    sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(descType), descSdp);
                } catch (IllegalArgumentException e) {
                    errorCallback("setLocalDescription: unknown description type: " + descType);
                    return;
                }
                // The connection's shared SDPObserver reports the result through onSetSuccess or
                // onSetFailure.
                peerConnection.setLocalDescription((SDPObserver) entry.get("sdpo"), sdp);
                Log.i(LOG_TAG, "PC setLocalDescription.");

                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * Same steps as setLocalDescription, applied to the remote side. Any type other than "offer"
     * stops playback, and the outcome arrives through the shared SDPObserver as a "desc" callback.
     */
    private void setRemoteDescription(final String pcId, final JSONObject description) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                String descType = description.optString("type", null);
                String descSdp = description.optString("sdp", null);
                if (descType == null || descSdp == null) {
                    errorCallback("setRemoteDescription: invalid description (nil)");
                    return;
                }
                Log.d(LOG_TAG, "setRemoteDescription type " + descType);
                
                HashMap<String, Object> entry = pcEntry(pcId);
                if (entry == null) {
                    errorCallback("PeerConnection not found: " + pcId);
                    return;
                }
                PeerConnection peerConnection = (PeerConnection) entry.get("pc");
                if (peerConnection == null) {
                    errorCallback("PeerConnection is nil.");
                    return;
                }
                
                // Checked before the type is parsed, exactly as in setLocalDescription, so an
                // invalid type still stops playback.
                if (!descType.equals("offer")) {
                    _stop();
                }
                SessionDescription sdp;
                try {
                    sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm(descType), descSdp);
                } catch (IllegalArgumentException e) {
                    errorCallback("setRemoteDescription: unknown description type: " + descType);
                    return;
                }
                peerConnection.setRemoteDescription((SDPObserver) entry.get("sdpo"), sdp);
                Log.i(LOG_TAG, "PC setRemoteDescription.");

                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    
    /**
     * Runs on the thread pool and tears down one connection. DTMF senders are disposed first, then
     * the PeerConnection, then the entry leaves pcCache. A destroy event is sent for the
     * connection and then for each of its stream labels, whose streamCache entries are removed.
     */
    private void closePC(final String pcId) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                HashMap<String, Object> entry = pcEntry(pcId);
                if (entry == null) {
                    errorCallback("PeerConnection not found: " + pcId);
                    return;
                }
                
                // Senders are disposed before the connection that created them, the same order
                // disconnect uses.
                disposeDtmfSenders(entry);
                
                PeerConnection peerConnection = (PeerConnection) entry.remove("pc");
                if (peerConnection != null) {
                    peerConnection.dispose();
                }
                // Once the entry is gone, observer tasks that run later for this pcId find no
                // entry and only log.
                pcCache.remove(pcId);
                
                JSONObject event = new JSONObject();
                try {
                    event.put("name", "destroy");
                    event.put("pcid", pcId);
                } catch (JSONException e) {
                    errorCallback("closePC: error constructing JSON: " + e);
                    return;
                }
                // The connection's destroy event carries "pcid", while the stream events in the
                // loop below carry "sid".
                String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                Log.d(LOG_TAG, "jsString " + jsString);
                webView.sendJavascript(jsString);
                
                // fire destroy event for all streams of this PeerConnection
                LinkedList<String> streams = (LinkedList<String>) entry.remove("streams");
                
                // Covers both local streams added by addStream and remote streams recorded by
                // onAddStream, because both append their labels to this list.
                Iterator<String> it = streams.iterator();
                while (it.hasNext()) {
                    String label = it.next();
                    // A JSON failure here returns early, so later streams get no event and stay
                    // cached, and no OK result is sent.
                    event = new JSONObject();
                    try {
                        event.put("name", "destroy");
                        event.put("sid", label);
                    } catch (JSONException e) {
                        errorCallback("closePC: error constructing JSON: " + e);
                        return;
                    }
                    jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                    
                    // keep the dict clean
                    streamCache.remove(label);
                }
                
                // Sent only after every destroy event has been queued to the web view.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * Runs synchronously. It searches only the stream's audio tracks for the given id and sets the
     * first match enabled or disabled. Video tracks are not searched, so a video track id is
     * reported as not found.
     */
    @SuppressWarnings("unchecked")
    private void setMSTEnabled(String streamId, String trackId, boolean enabled) {
        Log.d(LOG_TAG, "setMSTEnabled " + streamId + " " + trackId + " " + enabled);
        if (this.streamCache == null) {
            errorCallback("Stream not found: " + streamId);
            return;
        }
        
        HashMap<String, Object> sentry = (HashMap<String, Object>) streamCache.get(streamId);
        if (sentry == null) {
            errorCallback("Stream not found: " + streamId);
            return;
        }
        
        MediaStream ms = (MediaStream) sentry.get("ms"); 
        
        // Linear search by track id. With duplicate ids, such as two "s1a0" tracks from repeated
        // addStream calls, only the first is changed.
        Iterator<AudioTrack> it = ms.audioTracks.iterator();
        AudioTrack track = null;
        while (it.hasNext()) {
            AudioTrack tr = it.next();
            if (tr.id().equals(trackId)) {
                track = tr;
                break;
            }
        }
        if (track == null) {
            errorCallback("Track not found: " + trackId);
            return;
        }
        
        // The track stays in the stream; only its enabled state changes.
        track.setEnabled(enabled);
        
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }
    
    /**
     * Runs on the thread pool. Senders are cached per connection under dtmfId and created on first
     * use from an audio track of a cached stream. A later call with the same dtmfId reuses the
     * cached sender and ignores streamId and trackId.
     */
    private void insertDTMF(final String pcId, final String streamId, final String dtmfId,
        final String trackId, final String tones, final int duration, final int interToneGap) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Log.d(LOG_TAG, "insertDTMF " + pcId + " " + streamId + " " + dtmfId +
                                        " " + trackId + " " + tones + " " + duration + " " + interToneGap);
                
                HashMap<String, Object> entry = pcEntry(pcId);
                if (entry == null) {
                    errorCallback("PeerConnection not found: " + pcId);
                    return;
                }
                // The map is created by initPC and removed only by disposeDtmfSenders, which runs
                // when the whole entry is being torn down.
                HashMap<String, Object> dtmf = (HashMap<String, Object>) entry.get("dtmf");
                if (dtmf == null) {
                    errorCallback("dtmf dict not found: " + pcId);
                    return;
                }
                
                IRTCDTMFSender dtmfSender = (IRTCDTMFSender) dtmf.get(dtmfId);
                if (dtmfSender == null) {
                    Log.d(LOG_TAG, "dtmfSender not found, creating");
                    
                    // The stream is looked up only in streamCache. Shown code does not check that
                    // it was added to this connection.
                    if (streamCache == null) {
                        errorCallback("Stream not found: " + streamId);
                        return;
                    }
                
                    HashMap<String, Object> sentry = (HashMap<String, Object>) streamCache.get(streamId);
                    if (sentry == null) {
                        errorCallback("Stream not found: " + streamId);
                        return;
                    }
                    
                    MediaStream ms = (MediaStream) sentry.get("ms"); 
                    
                    Iterator<AudioTrack> it = ms.audioTracks.iterator();
                    AudioTrack track = null;
                    while (it.hasNext()) {
                        AudioTrack tr = it.next();
                        if (tr.id().equals(trackId)) {
                            track = tr;
                            break;
                        }
                    }
                    if (track == null) {
                        errorCallback("Track not found: " + trackId);
                        return;
                    }
                    
                    PeerConnection peerConnection = (PeerConnection) entry.get("pc");
                    if (peerConnection == null) {
                        errorCallback("PeerConnection is nil");
                        return;
                    }
                    
                    // The sender is created from the connection and the chosen audio track. A null
                    // result is reported and nothing is cached.
                    dtmfSender = peerConnection.createDTMFSender(track);
                    if (dtmfSender == null) {
                        errorCallback("failed to initialize dtmfSender");
                        return;
                    }
                    
                    // Cached only after successful creation, so a failed attempt is retried on the
                    // next call with the same dtmfId.
                    dtmf.put(dtmfId, dtmfSender);
                }
                
                // A false return from the library sender is reported as a failure. A cached sender
                // remains cached for later calls.
                if (!dtmfSender.insertDTMF(tones, duration, interToneGap)) {
                    errorCallback("insertDTMF failed");
                    return;
                }
                
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * One instance per connection, shared by createOffer, createAnswer and both setDescription
     * actions. Each callback moves to the thread pool and reports through
     * window.RTCPeerConnection.__notify_callback, using name "create" or "desc" and type "success"
     * or "error". It never touches a CallbackContext.
     */
    private class SDPObserver implements SdpObserver {
        public final String pcId;
        public SDPObserver(final String pcId) {
            this.pcId = pcId;
        }
        
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // The library callback only queues a task. JSON building and the web view call run on
            // a pool thread.
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    if (origSdp == null) {
                        Log.e(LOG_TAG, "SDP onCreateSuccess: sdp missing");
                        return;
                    }
                    Log.i(LOG_TAG, "SDP onSuccess(SDP) - didCreateSessionDescription");
                    
                    JSONObject info = null;
                    // Only offer and answer are reported. Any other type is logged and dropped,
                    // and JavaScript receives no callback for it.
                    if (origSdp.type == SessionDescription.Type.OFFER || origSdp.type == SessionDescription.Type.ANSWER) {
                        info = new JSONObject();
                        try {
                            JSONObject sdp = new JSONObject();
                            // canonicalForm gives the lowercase name, the same form that
                            // setLocalDescription and setRemoteDescription accept back.
                            sdp.put("type", origSdp.type.canonicalForm());
                            sdp.put("sdp", origSdp.description);
                            info.put("name", "create");
                            info.put("pcid", pcId);
                            info.put("sdp", sdp);
                            info.put("type", "success");
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "SDP onCreateSuccess: error constructing JSON: " + e);
                            return;
                        }
                    } else {
                        Log.e(LOG_TAG, "SDP onCreateSuccess: unknown SDP type: " + origSdp.type.canonicalForm());
                        return;
                    }
                    
                    String jsString = "window.RTCPeerConnection.__notify_callback(" + info + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }

        /**
         * Carries no description, only pcId and success. JavaScript has to match it to the set
         * call it made on that connection.
         */
        @Override
        public void onSetSuccess() {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    Log.i(LOG_TAG, "SDP onSuccess() - possibly drain candidates");
                    
                    JSONObject info = new JSONObject();
                    try {
                        info.put("name", "desc");
                        info.put("pcid", pcId);
                        info.put("type", "success");
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "SDP onSetSuccess: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_callback(" + info + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }

        /**
         * Uses the same name "create" as onCreateSuccess, with type "error" and the library's
         * message in "error".
         */
        @Override
        public void onCreateFailure(final String error) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    Log.e(LOG_TAG, "SDP onFailure. " + error);
                    
                    JSONObject info = new JSONObject();
                    try {
                        info.put("name", "create");
                        info.put("pcid", pcId);
                        info.put("error", error);
                        info.put("type", "error");
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "SDP onCreateFailure: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_callback(" + info + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }

        /**
         * Uses the same name "desc" as onSetSuccess, with type "error" and the library's message.
         */
        @Override
        public void onSetFailure(final String error) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    Log.e(LOG_TAG, "SDP onFailure. " + error);
                
                    JSONObject info = new JSONObject();
                    try {
                        info.put("name", "desc");
                        info.put("pcid", pcId);
                        info.put("error", error);
                        info.put("type", "error");
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "SDP onSetFailure: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_callback(" + info + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }
    }
    
    /**
     * One instance per connection, created in initPC. Each library event is handed to the thread
     * pool as its own task and sent to window.RTCPeerConnection.__notify_event with this pcId.
     * Stream events also update streamCache and the entry's "streams" list.
     */
    private class PCObserver implements PeerConnection.Observer {
        public final String pcId;
        public PCObserver(final String pcId) {
            this.pcId = pcId;
        }
        
        @Override
        public void onSignalingChange(final PeerConnection.SignalingState newState) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    Log.d(LOG_TAG, "PCO onSignalingStateChange: " + newState);
                    
                    JSONObject event = new JSONObject();
                    try {
                        event.put("name", "signalingstatechange");
                        event.put("pcid", pcId);
                        // States are sent as enum ordinals, so JavaScript must map the numbers in
                        // the library's declaration order; the first constant is 0.
                        event.put("state", newState.ordinal());
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "PCO onSignalingChange: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }
        
        /**
         * Records a remote stream so other actions can find it by label. It stores an entry with
         * only "ms", appends the label to the connection's streams list so closePC can destroy it,
         * and sends an "addstream" event.
         */
        @Override
        public void onAddStream(final MediaStream stream) {
            
            cordova.getThreadPool().execute(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                     if (stream == null) {
                         Log.e(LOG_TAG, "PCO onAddStream: received stream is nil");
                         return;
                     }
                     Log.d(LOG_TAG, "PCO onAddStream: " + stream);
                    
                    // TODO check audio and video tracks?
                    
                    if (streamCache == null) {
                        // Created lazily here as well, because a remote stream can arrive before
                        // any getUserMedia call.
                        streamCache = new HashMap<String, Object>();
                    }
                    HashMap<String, Object> sentry = new HashMap<String, Object>();
                    sentry.put("ms", stream);
                    // Keyed by label, so a remote stream whose label matches a local stream id
                    // replaces that local entry.
                    streamCache.put(stream.label(), sentry);
                    
                    // When the entry is already gone, for example after closePC, the stream is
                    // still cached and announced; only the label is not recorded.
                    HashMap<String, Object> entry = pcEntry(pcId);
                    if (entry != null) {
                        LinkedList<String> streams = (LinkedList<String>) entry.get("streams");
                        streams.add(stream.label());
                        Log.d(LOG_TAG, "streams: " + streams);
                    } else {
                        Log.e(LOG_TAG, "PeerConnection not found: " + pcId);
                    }
                    
                    JSONObject event = new JSONObject();
                    try {
                        event.put("name", "addstream");
                        event.put("pcid", pcId);
                        event.put("sid", stream.label());
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "PCO onAddStream: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }

        /**
         * Finds the cache entry by object identity and not by label. It removes the entry, removes
         * the label from the connection's list, and sends "removestream". A stream that is not
         * cached is logged and produces no event.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            cordova.getThreadPool().execute(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                     if (stream == null) {
                         Log.e(LOG_TAG, "PCO onRemoveStream: received stream is nil");
                         return;
                     }
                     Log.d(LOG_TAG, "PCO onRemoveStream.");
                    
                    String label = null;
                    // A null cache, after clearCaches, ends the task with a log and no event.
                    if (streamCache != null) {
                        Iterator<Map.Entry<String, Object>> it = streamCache.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, Object> pair = it.next();
                            
                            HashMap<String, Object> sentry = (HashMap<String, Object>) pair.getValue();
                            if (sentry == null) {
                                // StreamEntry is null.
                                continue;
                            }
                            MediaStream ms = (MediaStream) sentry.get("ms");
                            // Reference comparison: only the same MediaStream object that was
                            // stored matches, not another object with an equal label.
                            if (ms == stream) {
                                label = pair.getKey();
                                it.remove(); // avoids a ConcurrentModificationException
                                break;
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, "PCO onRemoveStream: streamCache empty");
                        return;
                    }
                    if (label == null) {
                        Log.e(LOG_TAG, "PCO onRemoveStream: stream not found in streamCache");
                        return;
                    }
                    
                    Log.d(LOG_TAG, "PCO onRemoveStream " + label);
                    
                    // A missing label in the list is only logged, and the removestream event is
                    // still sent.
                    HashMap<String, Object> entry = pcEntry(pcId);
                    if (entry != null) {
                        LinkedList<String> streams = (LinkedList<String>) entry.get("streams");
                        if (!streams.remove(label)) {
                            Log.d(LOG_TAG, "PCO onRemoveStream stream not found in pcCache entry " + label);
                        }
                    } else {
                        Log.e(LOG_TAG, "PeerConnection not found: " + pcId);
                    }
                    
                    JSONObject event = new JSONObject();
                    try {
                        event.put("name", "removestream");
                        event.put("pcid", pcId);
                        event.put("sid", label);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "PCO onRemoveStream: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }

        /**
         * Data channels are only logged. No event is sent and nothing is cached.
         */
        @Override
        public void onDataChannel(final DataChannel dc) {
            Log.d(LOG_TAG, "PCO didOpenDataChannel");
        }
        
        /**
         * JavaScript listeners must use the exact event name sent below.
         */
        @Override
        public void onRenegotiationNeeded() {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    Log.d(LOG_TAG, "PCO onRenegotiationNeeded.");

                    JSONObject event = new JSONObject();
                    try {
                        event.put("name", "negotationneeded");
                        event.put("pcid", pcId);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "PCO onRenegotiationNeeded: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }

        /**
         * Each candidate is sent together with the connection's current local description. A
         * candidate that arrives while the local description is null is logged and dropped.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            cordova.getThreadPool().execute(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    if (candidate == null) {
                        Log.e(LOG_TAG, "PCO onIceCandidate: received candidate is nil");
                        return;
                    }
                    Log.d(LOG_TAG, "PCO onICECandidate.\n" +
                            "  Mid[" + candidate.sdpMid + "] Index[" + candidate.sdpMLineIndex + "] Sdp[" + candidate.sdp + "]");
                    
                    HashMap<String, Object> entry = pcEntry(pcId);
                    if (entry == null) {
                        Log.e(LOG_TAG, "PeerConnection not found: " + pcId);
                        return;
                    }
                    PeerConnection peerConnection = (PeerConnection) entry.get("pc");
                    if (peerConnection == null) {
                        Log.e(LOG_TAG, "PeerConnection is nil");
                        return;
                    }
                    // Read on the pool thread when the task runs, so it reflects the description
                    // at that moment, not at the moment the candidate was gathered.
                    SessionDescription localDesc = peerConnection.getLocalDescription();
                    if (localDesc == null) {
                        Log.e(LOG_TAG, "PeerConnection.localDescription is nil");
                        return;
                    }
                    
                    // sdpMLineIndex and sdpMid come from the candidate, and its "sdp" field is
                    // sent as "candidate".
                    JSONObject event = new JSONObject();
                    try {
                        JSONObject cand = new JSONObject();
                        cand.put("sdpMLineIndex", candidate.sdpMLineIndex);
                        cand.put("sdpMid", candidate.sdpMid);
                        cand.put("candidate", candidate.sdp);
                        
                        JSONObject ld = new JSONObject();
                        ld.put("type", localDesc.type.canonicalForm());
                        ld.put("sdp", localDesc.description);
                        
                        event.put("name", "icecandidate");
                        event.put("pcid", pcId);
                        event.put("candidate", cand);
                        event.put("localdescription", ld);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "PCO onIceCandidate: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }

        /**
         * On COMPLETE, an end-of-candidates event is sent first, then the state change. Other
         * states send only the state change.
         */
        @Override
        public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
            cordova.getThreadPool().execute(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    Log.d(LOG_TAG, "PCO onIceGatheringChange. " + newState);
                    
                    JSONObject event = null;
                    
                    // A missing entry or connection returns early, so the state-change event for
                    // COMPLETE is not sent either.
                    if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                        HashMap<String, Object> entry = pcEntry(pcId);
                        if (entry == null) {
                            Log.e(LOG_TAG, "PeerConnection not found: " + pcId);
                            return;
                        }
                        PeerConnection peerConnection = (PeerConnection) entry.get("pc");
                        if (peerConnection == null) {
                            Log.e(LOG_TAG, "PeerConnection is nil");
                            return;
                        }
                        
                        SessionDescription localDesc = peerConnection.getLocalDescription();
                        
                        try {
                            event = new JSONObject();
                            event.put("name", "icecandidate");
                            event.put("pcid", pcId);
                            // JSONObject.NULL serializes as a JavaScript null candidate. The local
                            // description is added only when one exists.
                            event.put("candidate", JSONObject.NULL);
                            if (localDesc != null) {
                                JSONObject ld = new JSONObject();
                                ld.put("type", localDesc.type.canonicalForm());
                                ld.put("sdp", localDesc.description);
                                event.put("localdescription", ld);
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "PCO onIceGatheringChange: error constructing JSON: " + e);
                            return;
                        }
                        String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                        Log.d(LOG_TAG, "jsString " + jsString);
                        webView.sendJavascript(jsString);
                    }
                    
                    // Sent for every state, including COMPLETE after the candidate event above.
                    try {
                        event = new JSONObject();
                        event.put("name", "icegatheringstatechange");
                        event.put("pcid", pcId);
                        event.put("state", newState.ordinal());
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "PCO onIceGatheringChange: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }
        
        /**
         * Connected and failed states get their own log lines. Every state, including those two,
         * is forwarded as its ordinal.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    Log.d(LOG_TAG, "PCO onIceConnectionChange. " + newState);
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        Log.i(LOG_TAG, "ICE Connection Connected.");
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        Log.e(LOG_TAG, "ICE Connection failed!");
                    }
                    
                    JSONObject event = new JSONObject();
                    try {
                        event.put("name", "iceconnectionstatechange");
                        event.put("pcid", pcId);
                        // Same ordinal encoding as the other state events, so JavaScript maps
                        // numbers by the library's enum order.
                        event.put("state", newState.ordinal());
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "PCO onIceConnectionChange: error constructing JSON: " + e);
                        return;
                    }
                    String jsString = "window.RTCPeerConnection.__notify_event(" + event + ");";
                    Log.d(LOG_TAG, "jsString " + jsString);
                    webView.sendJavascript(jsString);
                }
            });
        }
    }
    
    
    /**
     * Runs on the thread pool and plays an app asset through the shared player, optionally
     * looping. MediaPlayer only accepts a data source in its idle state, so a second play without
     * stop, _stop or onReset makes setDataSource throw IllegalStateException, which is reported as
     * an error.
     */
    private void play(final String fileName, final boolean loop) {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "play " + fileName + " " + loop);
                
                AssetFileDescriptor afd = null;
                try {
                    // Any IOException from openFd, including a missing asset, is reported as "file
                    // not found", and the player is not touched.
                    afd = cordova.getActivity().getAssets().openFd(fileName);
                } catch (IOException e) {
                    errorCallback("play: file not found: " + fileName);
                    return;
                }
                
                try {
                    // The start offset and length select the asset's bytes within the package file
                    // the descriptor points into.
                    player.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                    // Set once the player holds the file. stop() and _stop() reset the player only
                    // when this flag is set, so they do so even when prepare or start fails.
                    playerPrepared = true;
                    player.setLooping(loop);
                    player.prepare(); // synchronous
                    player.start();
                } catch (Exception e) {
                    errorCallback("play: error playing file " + fileName + ": " + e);
                    return;
                } finally {
                    try {
                        // The player keeps its own copy of the descriptor.
                        afd.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "play: error closing " + fileName + ": " + e);
                    }
                }
                
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * Replies with a boolean result. The check runs on the thread pool, and a player in a state
     * where isPlaying throws is reported as not playing.
     */
    private void isPlaying() {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "isPlaying");
                boolean result = false;
                if (player != null) {
                    try {
                        // A null player, after onDestroy, or an IllegalStateException both leave
                        // result false.
                        result = player.isPlaying();
                    } catch (IllegalStateException is) {
                        Log.e(LOG_TAG, "isPlaying error: " + is);
                    }
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    /**
     * Always replies OK, even when nothing is playing. It queues the same reset logic as _stop,
     * but on the thread pool and with a callback result.
     */
    private void stop() {
        
        this.cordova.getThreadPool().execute(new CallbackTask() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "stop");
                // A player with no data source is skipped, because without the flag there is
                // nothing to reset.
                if (player != null && playerPrepared) {
                    try {
                        player.stop();
                    } catch (IllegalStateException is) {
                        Log.e(LOG_TAG, "stop error: " + is);
                    }
                    // Runs even when stop threw, for example after a failed prepare, so the player
                    // always returns to idle and play can be called again.
                    player.reset();
                    playerPrepared = false;
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);
            }
        });
    }
    
    
    // to avoid execute()
    private void _stop() {
        Log.d(LOG_TAG, "_stop");
        // Same steps as stop but synchronous and without a callback. The description tasks call it
        // on their own pool thread so they can stop playback without going through execute.
        if (player != null && playerPrepared) {
            try {
                player.stop();
            } catch (IllegalStateException is) {
                Log.e(LOG_TAG, "stop error: " + is);
            }
            player.reset();
            playerPrepared = false;
        }
    }
    
    /**
     * Only drops references. Connections must already be disposed by disconnect, and the next
     * initPC, getUserMedia or onAddStream creates fresh maps.
     */
    private void clearCaches() {
        pcCache = null;
        streamCache = null;
    }
    
    /**
     * Disposes every PeerConnection, after its DTMF senders as closePC does, and empties pcCache
     * through the iterator. It must run before clearCaches, which only drops the references.
     */
    private void disconnect() {
        
        // Unlike closePC, no destroy events are sent to JavaScript, and streamCache is not touched
        // here but left for clearCaches.
        if (pcCache != null) {
            
            Iterator<Object> it = pcCache.values().iterator();
            while(it.hasNext()) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> entry = (HashMap<String, Object>) it.next();
                
                // Senders are disposed before their connection, in the same order closePC uses.
                disposeDtmfSenders(entry);
                PeerConnection peerConnection = (PeerConnection) entry.remove("pc");
                if (peerConnection != null) {
                    peerConnection.dispose();
                }
                // Removing through the iterator empties pcCache while iterating, without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

}
