/*
 * Builds each object with a plain constructor, ignoring ICE servers and most constraints.
 */
package org.webrtc;

import java.util.List;

/**
 * Stand-in for the media engine's factory. Like the engine, it loads its native library, which
 * here holds only the DTMF sender's natives (stubs/native).
 */
public class PeerConnectionFactory {

    static {
        System.loadLibrary("jingle_peerconnection_so");
    }

    public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
            boolean initializeVideo, boolean videoHwAcceleration, Object renderEGLContext) {
        return true;
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
            MediaConstraints constraints, PeerConnection.Observer observer) {
        boolean dtlsSrtp = true;
        for (MediaConstraints.KeyValuePair pair : constraints.optional) {
            if (pair.key.equals("DtlsSrtpKeyAgreement")) {
                dtlsSrtp = !pair.value.equals("false");
            }
        }
        return new PeerConnection(observer, dtlsSrtp);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /**
     * Empty, unlike the real factory, which frees its native factory.
     */
    public void dispose() {
    }
}
