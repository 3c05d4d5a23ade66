/*
 * Stand-in for the video SDK's native audio library (libubiaudio.so), which RtmpClientMgr loads.
 * It is not the SDK's audio engine: with no meeting and no media server there is no sound to
 * send or play, so these calls do nothing.
 */
#include <jni.h>

/* ---- info.emm.sdk.RtmpClientMgr ---- */

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nSetVoice(JNIEnv *env, jobject thiz,
		jboolean noise_supression, jboolean agc_on, jboolean echo_cancel)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nPublishAudio(JNIEnv *env, jobject thiz, jint peerID, jint audioType)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nUnpublishAudio(JNIEnv *env, jobject thiz, jint peerID)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nPlayAudio(JNIEnv *env, jobject thiz, jint peerID, jboolean serverMix)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nUnplayAudio(JNIEnv *env, jobject thiz, jint peerID)
{
}
