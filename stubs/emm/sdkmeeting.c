/*
 * Stand-in for the video SDK's native meeting library (libsdkmeeting.so), which RtmpClientMgr
 * loads. It is not the SDK: it holds no licence, no media engine and no network code.
 *
 * - nCheckClientCode is the SDK's licence check. The stand-in has no licence to grant, so it
 *   refuses every client code and serial; RtmpClientMgr.init then fails and no meeting starts.
 * - Entering a meeting needs the media server, which is not here: nEnterMeeting reports a failed
 *   connect (RtmpClientMgr.onConnect with a non-zero code). Calls to the server are dropped.
 * - Camera frames are taken and dropped (nothing is encoded or sent); no stream is received, so
 *   the receiving side reports no stream and every bandwidth is 0.
 * The audio natives are in ubiaudio.c.
 */
#include <jni.h>

/* The code the stand-in hands to RtmpClientMgr.onConnect: no media server to connect to. */
#define NO_SERVER (-1)

/* ---- info.emm.sdk.RtmpClientMgr ---- */

JNIEXPORT jboolean JNICALL Java_info_emm_sdk_RtmpClientMgr_nInit(JNIEnv *env, jobject thiz, jobject context)
{
	/* no media engine to start */
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nCleanup(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jboolean JNICALL Java_info_emm_sdk_RtmpClientMgr_nCheckClientCode(JNIEnv *env, jobject thiz,
		jbyteArray clientcode, jbyteArray serial)
{
	/* licence check: always refused */
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nEnterMeeting(JNIEnv *env, jobject thiz,
		jbyteArray host, jint port, jbyteArray nickname, jbyteArray meeting_id, jint userID)
{
	/* The connect fails at once; RtmpClientMgr tells its callback and tears the meeting down. */
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID onConnect = (*env)->GetMethodID(env, cls, "onConnect", "(I)V");
	if (onConnect != NULL)
		(*env)->CallVoidMethod(env, thiz, onConnect, (jint) NO_SERVER);
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nExitMeeting(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nPlayVideo(JNIEnv *env, jobject thiz, jint peerID, jlong ctx)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nUnPlayVideo(JNIEnv *env, jobject thiz, jint peerID)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nCallClientFunction(JNIEnv *env, jobject thiz,
		jint toWhom, jbyteArray functionName, jbyteArray parameters)
{
	/* no server to carry the call */
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nRemoteMsg(JNIEnv *env, jobject thiz,
		jboolean publish, jbyteArray parameters, jbyteArray body)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nCallServerFunction(JNIEnv *env, jobject thiz,
		jbyteArray functionName, jbyteArray parameters)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nSetClientPropertyInt(JNIEnv *env, jobject thiz,
		jbyteArray key, jint value, jint toWhom)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RtmpClientMgr_nSetClientPropertyStr(JNIEnv *env, jobject thiz,
		jbyteArray key, jbyteArray value, jint toWhom)
{
}

/* ---- info.emm.sdk.LocalVideo ---- */

JNIEXPORT void JNICALL Java_info_emm_sdk_LocalVideo_StartCapturing(JNIEnv *env, jobject thiz, jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_LocalVideo_StopCapturing(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_LocalVideo_PutData(JNIEnv *env, jobject thiz,
		jbyteArray data, jint len, jint format, jint rotate, jint renderonly)
{
	/* frames are dropped: no encoder */
}

JNIEXPORT void JNICALL Java_info_emm_sdk_LocalVideo_SetCompressParam(JNIEnv *env, jobject thiz,
		jint vw, jint vh, jint fps, jint bitrate, jint rotate)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_LocalVideo_StartSend(JNIEnv *env, jobject thiz,
		jcharArray address, jint vw, jint vh, jint fps, jint bitrate, jint rotate)
{
	/* no server to send to */
}

JNIEXPORT jint JNICALL Java_info_emm_sdk_LocalVideo_GetUpBandWidth(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT void JNICALL Java_info_emm_sdk_LocalVideo_StopSend(JNIEnv *env, jobject thiz)
{
}

/* ---- info.emm.sdk.RemoteVideo ---- */

JNIEXPORT jlong JNICALL Java_info_emm_sdk_RemoteVideo_StartDecoding(JNIEnv *env, jobject thiz,
		jboolean bFront, jobject surface)
{
	/* no decoder: context 0 */
	return 0;
}

JNIEXPORT jlong JNICALL Java_info_emm_sdk_RemoteVideo_StartRecv(JNIEnv *env, jobject thiz, jcharArray address)
{
	/* no stream to open: 0 ends RemoteVideo's receiving thread */
	return 0;
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RemoteVideo_StopDecoding(JNIEnv *env, jobject thiz, jlong ctx)
{
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RemoteVideo_StopRecv(JNIEnv *env, jobject thiz, jlong ctx)
{
}

JNIEXPORT jbyteArray JNICALL Java_info_emm_sdk_RemoteVideo_RecvData(JNIEnv *env, jobject thiz, jlong ctx)
{
	/* end of stream */
	return NULL;
}

JNIEXPORT void JNICALL Java_info_emm_sdk_RemoteVideo_Decode(JNIEnv *env, jobject thiz, jlong ctx, jbyteArray data)
{
}

JNIEXPORT jint JNICALL Java_info_emm_sdk_RemoteVideo_GetDownBandWidth(JNIEnv *env, jobject thiz, jlong ctx)
{
	return 0;
}
