/*
 * Runs entirely on the caller's thread, so each observer callback fires before the call that
 * triggers it returns, unlike the engine, which reports created descriptions, candidates and state
 * changes asynchronously.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the media engine's peer connection: plain and synchronous, no sockets, no media.
 * It writes SDP from its local streams (DTLS-SRTP unless the constraints turn it off), keeps the descriptions it is given and moves the
 * signaling state; a local description gathers one host candidate on 127.0.0.1 per media line,
 * and once both descriptions are set the ICE connection goes CHECKING, then CONNECTED. The
 * streams a remote description names in its a=msid lines are announced to the observer.
 */
public class PeerConnection {

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private final Observer observer;
    private final boolean dtlsSrtp;
    private final List<MediaStream> localStreams = new LinkedList<MediaStream>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<String, MediaStream>();
    private SignalingState signalingState = SignalingState.STABLE;
    private boolean connected;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private long dtmfSenders;

    PeerConnection(Observer observer, boolean dtlsSrtp) {
        this.observer = observer;
        this.dtlsSrtp = dtlsSrtp;
    }

    public synchronized boolean addStream(MediaStream stream) {
        localStreams.add(stream);
        observer.onRenegotiationNeeded();
        return true;
    }

    /**
     * The constraints are ignored here, unlike the engine, where they shape the offer it writes.
     */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp()));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer needs a remote offer, state is " + signalingState);
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp()));
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        changeSignaling(sdp.type, SignalingState.HAVE_LOCAL_OFFER, SignalingState.HAVE_LOCAL_PRANSWER);
        sdpObserver.onSetSuccess();

        // The engine gathers candidates from the host's network interfaces after this call
        // returns; here one fixed loopback host candidate per media line is emitted at once,
        // numbered from 1 with port 9000 plus its index.
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        List<String> mids = mediaLineIds(sdp.description);
        for (int i = 0; i < mids.size(); i++) {
            observer.onIceCandidate(new IceCandidate(mids.get(i), i,
                    "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 " + (9000 + i) + " typ host"));
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        connectWhenBothSet();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        changeSignaling(sdp.type, SignalingState.HAVE_REMOTE_OFFER, SignalingState.HAVE_REMOTE_PRANSWER);

        Map<String, List<String>> named = new LinkedHashMap<String, List<String>>();
        for (String line : sdp.description.split("\r?\n")) {
            if (line.startsWith("a=msid:")) {
                String[] ids = line.substring("a=msid:".length()).trim().split(" ");
                if (!named.containsKey(ids[0])) {
                    named.put(ids[0], new ArrayList<String>());
                }
                if (ids.length > 1) {
                    named.get(ids[0]).add(ids[1]);
                }
            }
        }
        Iterator<Map.Entry<String, MediaStream>> known = remoteStreams.entrySet().iterator();
        while (known.hasNext()) {
            Map.Entry<String, MediaStream> stream = known.next();
            if (!named.containsKey(stream.getKey())) {
                known.remove();
                observer.onRemoveStream(stream.getValue());
            }
        }
        for (Map.Entry<String, List<String>> stream : named.entrySet()) {
            if (!remoteStreams.containsKey(stream.getKey())) {
                MediaStream mediaStream = new MediaStream(stream.getKey());
                for (String trackId : stream.getValue()) {
                    mediaStream.addTrack(new AudioTrack(trackId));
                }
                remoteStreams.put(stream.getKey(), mediaStream);
                observer.onAddStream(mediaStream);
            }
        }
        // Both setters report success whatever the SDP holds, unlike the engine, which calls
        // onSetFailure for a description it cannot parse or apply.
        sdpObserver.onSetSuccess();
        connectWhenBothSet();
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized IRTCDTMFSender createDTMFSender(AudioTrack track) {
        return new IRTCDTMFSender(++dtmfSenders);
    }

    public synchronized void dispose() {
        localStreams.clear();
        remoteStreams.clear();
        signalingState = SignalingState.CLOSED;
        observer.onSignalingChange(SignalingState.CLOSED);
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
    }

    private void changeSignaling(SessionDescription.Type type, SignalingState offer, SignalingState pranswer) {
        signalingState = type == SessionDescription.Type.OFFER ? offer
                : type == SessionDescription.Type.PRANSWER ? pranswer : SignalingState.STABLE;
        observer.onSignalingChange(signalingState);
    }

    private void connectWhenBothSet() {
        if (!connected && localDescription != null && remoteDescription != null) {
            connected = true;
            // CHECKING and CONNECTED fire back to back with no connectivity check, whereas the
            // engine reaches CONNECTED only after its ICE checks succeed.
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        }
    }

    private String writeSdp() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + hashCode() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = 0;
        for (MediaStream stream : localStreams) {
            for (AudioTrack track : stream.audioTracks) {
                sdp.append(dtlsSrtp ? "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n" : "m=audio 9 RTP/SAVPF 111\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n")
                        .append("a=mid:audio").append(mid++).append("\r\n")
                        .append("a=sendrecv\r\n")
                        .append("a=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n")
                        .append("a=rtpmap:111 opus/48000/2\r\n");
            }
        }
        return sdp.toString();
    }

    /** The a=mid of each media line, or its index where it has none. */
    private static List<String> mediaLineIds(String sdp) {
        List<String> mids = new ArrayList<String>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                mids.add(String.valueOf(mids.size()));
            } else if (line.startsWith("a=mid:") && !mids.isEmpty()) {
                mids.set(mids.size() - 1, line.substring("a=mid:".length()).trim());
            }
        }
        return mids;
    }
}
