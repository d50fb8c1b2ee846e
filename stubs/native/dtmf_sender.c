/*
 * Stand-in for the media engine's native DTMF sender: implements IRTCDTMFSender's two natives.
 * No tones are played; a run of tones is accepted when every character is one the engine sends.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jboolean JNICALL Java_org_webrtc_IRTCDTMFSender_nativeInsertDTMF(
        JNIEnv *env, jclass clazz, jlong dtmfSender, jstring tones, jint duration, jint interToneGap) {
    const char *chars = (*env)->GetStringUTFChars(env, tones, NULL);
    if (chars == NULL) {
        return JNI_FALSE;
    }
    size_t length = strlen(chars);
    jboolean valid = length > 0 && strspn(chars, "0123456789*#ABCD,") == length;
    (*env)->ReleaseStringUTFChars(env, tones, chars);
    return valid;
}

JNIEXPORT void JNICALL Java_org_webrtc_IRTCDTMFSender_free(JNIEnv *env, jclass clazz, jlong dtmfSender) {
    /* The stand-in allocates nothing for a sender. */
}
