/*
 * Exercises the WebRTC plug-in only through the Cordova bridge, as the page would, using Page.exec
 * and Page.await. call() builds a peer connection with one local audio stream. offer() asks that
 * connection for an SDP offer and pulls the SDP text out of the callback message. The tests then
 * check what the plug-in sends to window.RTCPeerConnection and window.MediaStream. They cover
 * descriptions, tracks, DTMF, sound playback, closing, argument checks, and plug-in reset and
 * destroy. The stream of a connection is named s plus its pc id, and the addtrack event shows its
 * first audio track as that stream id plus a0.
 */
package com.talrono.webrtc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;

import de.meldalio.hometalk.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class WebRTCTest {
    /**
     * The prefixes of the JavaScript calls that carry events and single-call answers; await
     * matches them as plain fragments of a message.
     */
    private static final String EVENT = "window.RTCPeerConnection.__notify_event(";
    private static final String CALLBACK = "window.RTCPeerConnection.__notify_callback(";
    private final Page page = new Page();

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** initPC, getUserMedia and addStream, as the page sets up a call. */
    private void call(String pcId, Object constraints) throws Exception {
        // org.json accepts the single quotes. The second server gives url as an array with a
        // username and credential, so both shapes of an iceServers entry are parsed.
        JSONObject configuration = json("{'iceServers': [{'url': 'stun:127.0.0.1:3478'},"
                + " {'url': ['turn:127.0.0.1:3478', 'turns:127.0.0.1:5349'], 'username': 'ht', 'credential': 'secret'}]}");
        // Each reply must carry the id the call reports. initPC answers with the pc id.
        // getUserMedia is given the stream id s plus the pc id, and both it and addStream echo
        // that id back.
        page.await("S11 " + page.exec("WebRTC", "initPC", pcId, configuration, constraints) + " s" + pcId);
        page.await("S11 " + page.exec("WebRTC", "getUserMedia", "s" + pcId, json("{'audio': true}")) + " ss" + pcId);
        page.await("S11 " + page.exec("WebRTC", "addStream", pcId, "s" + pcId, JSONObject.NULL) + " ss" + pcId);
    }

    private String offer(String pcId) throws Exception {
        page.await("S11 " + page.exec("WebRTC", "createOffer", pcId, JSONObject.NULL));
        String created = page.await(CALLBACK, "\"name\":\"create\"", "\"pcid\":\"" + pcId + "\"", "\"type\":\"success\"");
        // Clearing received keeps later awaits from matching this offer's messages.
        page.received.clear();
        // The callback message is a JS call. Its JSON argument runs from the first brace to the
        // last closing parenthesis, and the argument's sdp object holds the SDP text.
        return json(created.substring(created.indexOf('{'), created.lastIndexOf(')'))).getJSONObject("sdp").getString("sdp");
    }

    @Test
    public void initPCAnswersThePcIdAndKeepsDtlsUnlessTheCallerTurnsItOff() throws Exception {
        call("pc1", JSONObject.NULL);
        // With no constraints the offer uses the DTLS profile; turning DtlsSrtpKeyAgreement off
        // gives the plain SAVPF profile instead.
        assertTrue(offer("pc1").contains("m=audio 9 UDP/TLS/RTP/SAVPF"));
        call("pc2", json("{'optional': [{'DtlsSrtpKeyAgreement': 'false'}]}"));
        assertTrue(offer("pc2").contains("m=audio 9 RTP/SAVPF"));

        // A numeric url makes initPC fail with this message.
        page.await("F19 " + page.exec("WebRTC", "initPC", "pc3", json("{'iceServers': [{'url': 5}]}"), JSONObject.NULL)
                + " sinitPC: invalid url in configuration");
    }

    @Test
    public void addStreamAddsTheAudioTrackAndTellsThePage() throws Exception {
        call("pc1", JSONObject.NULL);
        // addStream tells the page twice: an addtrack event on the stream with the track's id and
        // kind, then an event on the connection.
        page.await("Jwindow.MediaStream.__notify_event(", "\"name\":\"addtrack\"", "\"sid\":\"spc1\"", "\"id\":\"spc1a0\"", "\"kind\":\"audio\"");
        page.await(EVENT, "\"name\":\"negotationneeded\"", "\"pcid\":\"pc1\"");
        // The offer's msid line pairs the stream id with the track id.
        assertTrue(offer("pc1").contains("a=msid:spc1 spc1a0"));
    }

    @Test
    public void anAnswerBeforeAnyRemoteOfferIsAnError() throws Exception {
        call("pc1", JSONObject.NULL);
        // The call itself is accepted. The error comes later through the create callback, since no
        // remote offer has been set.
        page.await("S11 " + page.exec("WebRTC", "createAnswer", "pc1", JSONObject.NULL));
        page.await(CALLBACK, "\"name\":\"create\"", "\"pcid\":\"pc1\"", "\"type\":\"error\"");
    }

    @Test
    public void descriptionsBringCandidatesRemoteStreamsAndTheConnection() throws Exception {
        call("pc1", JSONObject.NULL);
        String sdp = offer("pc1");
        page.exec("WebRTC", "setLocalDescription", "pc1", new JSONObject().put("type", "offer").put("sdp", sdp));
        page.await(CALLBACK, "\"name\":\"desc\"", "\"type\":\"success\"");
        page.await(EVENT, "\"name\":\"icecandidate\"", "127.0.0.1", "\"sdpMid\":\"audio0\"", "\"localdescription\"");
        page.await(EVENT, "\"name\":\"icecandidate\"", "\"candidate\":null");
        page.await(EVENT, "\"name\":\"icegatheringstatechange\"", "\"state\":2");
        page.await(EVENT, "\"name\":\"signalingstatechange\"", "\"state\":1");

        // A minimal answer whose msid line names a remote stream; setting it must raise addstream
        // for that stream and move the ICE connection state along.
        String answer = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=msid:remote remote-audio\r\n";
        page.exec("WebRTC", "setRemoteDescription", "pc1", new JSONObject().put("type", "answer").put("sdp", answer));
        page.await(EVENT, "\"name\":\"addstream\"", "\"sid\":\"remote\"");
        page.await(EVENT, "\"name\":\"signalingstatechange\"", "\"state\":0");
        page.await(EVENT, "\"name\":\"iceconnectionstatechange\"", "\"state\":1");
        page.await(EVENT, "\"name\":\"iceconnectionstatechange\"", "\"state\":2");

        // An answer with no media line removes the remote stream that the earlier answer added.
        page.exec("WebRTC", "setRemoteDescription", "pc1", new JSONObject().put("type", "answer").put("sdp", "v=0\r\n"));
        page.await(EVENT, "\"name\":\"removestream\"", "\"sid\":\"remote\"");

        // A description without a type fails and says nil; an unknown type such as rollback fails
        // by name.
        page.await("F19 " + page.exec("WebRTC", "setLocalDescription", "pc1", new JSONObject().put("sdp", sdp))
                + " ssetLocalDescription: invalid description (nil)");
        page.await("F19 " + page.exec("WebRTC", "setRemoteDescription", "pc1", new JSONObject().put("type", "rollback").put("sdp", answer))
                + " ssetRemoteDescription: unknown description type: rollback");
    }

    @Test
    public void setMSTEnabledSwitchesTheTrack() throws Exception {
        call("pc1", JSONObject.NULL);
        // The native AudioTrack is taken from the plug-in's streamCache, because setMSTEnabled
        // only answers success and the track's state has to be read directly.
        Map<String, Map<String, Object>> streams = ReflectionHelpers.getField(page.plugins().get("WebRTC"), "streamCache");
        AudioTrack track = ((MediaStream) streams.get("spc1").get("ms")).audioTracks.getFirst();
        page.await("S11 " + page.exec("WebRTC", "setMSTEnabled", "spc1", "spc1a0", false));
        assertFalse(track.enabled());
        page.await("S11 " + page.exec("WebRTC", "setMSTEnabled", "spc1", "spc1a0", true));
        assertTrue(track.enabled());
        // A track id the stream does not have is refused, with that id in the message.
        page.await("F19 " + page.exec("WebRTC", "setMSTEnabled", "spc1", "spc1a9", true) + " sTrack not found: spc1a9");
    }

    @Test
    public void insertDTMFSendsTonesTheEngineTakes() throws Exception {
        call("pc1", JSONObject.NULL);
        page.await("S11 " + page.exec("WebRTC", "insertDTMF", "pc1", "spc1", "dtmf1", "spc1a0", "0123456789*#ABCD,", 100, 70));
        // Digits, star, hash, A to D and comma are taken; letters outside that set or an empty
        // tone string make insertDTMF fail.
        page.await("F19 " + page.exec("WebRTC", "insertDTMF", "pc1", "spc1", "dtmf1", "spc1a0", "hello", 100, 70) + " sinsertDTMF failed");
        page.await("F19 " + page.exec("WebRTC", "insertDTMF", "pc1", "spc1", "dtmf1", "spc1a0", "", 100, 70) + " sinsertDTMF failed");
    }

    @Test
    public void closePCDestroysTheConnectionAndItsStreams() throws Exception {
        call("pc1", JSONObject.NULL);
        // A DTMF sender is made first, so the connection being closed has one attached.
        page.exec("WebRTC", "insertDTMF", "pc1", "spc1", "dtmf1", "spc1a0", "1", 100, 70);
        page.await("S11 " + page.exec("WebRTC", "closePC", "pc1"));
        // Closing sends destroy for the connection and for its stream. After that the pc id is
        // unknown.
        page.await(EVENT, "\"name\":\"destroy\"", "\"pcid\":\"pc1\"");
        page.await(EVENT, "\"name\":\"destroy\"", "\"sid\":\"spc1\"");
        page.await("F19 " + page.exec("WebRTC", "closePC", "pc1") + " sPeerConnection not found: pc1");
    }

    @Test
    public void playIsPlayingAndStopTheSoundAsset() throws Exception {
        // The player knows the asset by its place in the app package and its length: 1 ms.
        AssetFileDescriptor sound = page.activity.getAssets().openFd("www/silence.wav");
        // Robolectric finds media info by data source. The transform makes a descriptor's key
        // depend only on its offset, so the entry added next matches a player opened on the same
        // asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk-asset@" + offset);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength()),
                new ShadowMediaPlayer.MediaInfo(1, 0));

        page.await("S11 " + page.exec("WebRTC", "play", "www/silence.wav", true));
        page.await("S11 " + page.exec("WebRTC", "isPlaying") + " t");
        page.await("S11 " + page.exec("WebRTC", "stop"));
        page.await("S11 " + page.exec("WebRTC", "isPlaying") + " f");

        call("pc1", JSONObject.NULL);
        // While a sound plays, setting a remote offer leaves it playing and setting the local
        // answer stops it.
        page.await("S11 " + page.exec("WebRTC", "play", "www/silence.wav", true));
        page.await("S11 " + page.exec("WebRTC", "setRemoteDescription", "pc1", json("{'type': 'offer', 'sdp': 'v=0'}")));
        page.await("S11 " + page.exec("WebRTC", "isPlaying") + " t");
        page.await("S11 " + page.exec("WebRTC", "setLocalDescription", "pc1", json("{'type': 'answer', 'sdp': 'v=0'}")));
        page.await("S11 " + page.exec("WebRTC", "isPlaying") + " f");

        // An asset that does not exist is refused, with its path in the message.
        page.await("F19 " + page.exec("WebRTC", "play", "www/ring.wav", false) + " splay: file not found: www/ring.wav");

        // Two calls queued before the worker takes them: each is answered through its own callback.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        CountDownLatch busy = new CountDownLatch(1);
        worker.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ReflectionHelpers.setField(ReflectionHelpers.getField(page.activity, "cordovaInterface"), "threadPool", worker);
        String playing = page.exec("WebRTC", "isPlaying");
        String stopped = page.exec("WebRTC", "stop");
        busy.countDown();
        worker.shutdown();
        // isPlaying answers false, since the sound was already stopped earlier in this test.
        page.await("S11 " + playing + " f");
        page.await("S11 " + stopped);
    }

    @Test
    public void wrongArgumentsAndUnknownActionsAreRefused() throws Exception {
        // Argument counts are checked per action and named in the message. An action the plug-in
        // does not know gets the F07 reply instead.
        page.await("F19 " + page.exec("WebRTC", "initPC", "pc1") + " sinitPC: expected 3 arguments");
        page.await("F19 " + page.exec("WebRTC", "closePC") + " sclosePC: expected 1 argument");
        page.await("F19 " + page.exec("WebRTC", "isPlaying", 1) + " sisPlaying: expected no arguments");
        page.await("F07 " + page.exec("WebRTC", "createDataChannel", "pc1"));
    }

    @Test
    public void resetAndDestroyDropEveryConnection() throws Exception {
        call("pc1", JSONObject.NULL);
        // onReset closes pc1, which the page sees as a signalingstatechange. After that,
        // createOffer and addStream no longer know pc1, while getUserMedia still works and a new
        // connection can be set up.
        page.appView.getPluginManager().onReset();
        page.await(EVENT, "\"pcid\":\"pc1\"", "\"name\":\"signalingstatechange\"", "\"state\":5");
        page.await("F19 " + page.exec("WebRTC", "createOffer", "pc1", JSONObject.NULL) + " sPeerConnection not found: pc1");
        page.await("S11 " + page.exec("WebRTC", "getUserMedia", "s1", json("{'audio': true}")));
        page.await("F19 " + page.exec("WebRTC", "addStream", "pc1", "s1", JSONObject.NULL) + " sPeerConnection not found: pc1");
        call("pc2", JSONObject.NULL);
        // pc1 stays unknown even after pc2 exists.
        page.await("F19 " + page.exec("WebRTC", "closePC", "pc1") + " sPeerConnection not found: pc1");

        // onDestroy ends pc2 with an iceconnectionstatechange event and leaves the plug-in
        // refusing new calls as not initialized.
        page.plugins().get("WebRTC").onDestroy();
        page.await(EVENT, "\"pcid\":\"pc2\"", "\"name\":\"iceconnectionstatechange\"", "\"state\":6");
        page.await("F19 " + page.exec("WebRTC", "initPC", "pc3", new JSONObject().put("iceServers", new JSONArray()), JSONObject.NULL)
                + " sFATAL: plugin is not initialized");
    }
}
