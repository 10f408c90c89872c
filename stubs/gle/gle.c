/* Stand-in for the native library gle (libgle.so) that kr.co.evnoto.gledeviceinterface.jni loads:
 * the wall-pad board's signal, LED, reset, mute and DTMF lines. Each call is logged and answers 0
 * (success); nothing is driven. */
#include <jni.h>
#include <stdio.h>

#define GLE_CALL(name, arg) fprintf(stderr, "GLE_JNI: %s(%d)\n", name, (int)(arg))

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_open(JNIEnv *env, jobject thiz)
{
    GLE_CALL("open", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_close(JNIEnv *env, jobject thiz)
{
    GLE_CALL("close", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestLiveSignal(JNIEnv *env, jobject thiz)
{
    GLE_CALL("requestLiveSignal", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestRequestSignal(JNIEnv *env, jobject thiz)
{
    GLE_CALL("requestRequestSignal", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestEmergencyledOnOff(JNIEnv *env, jobject thiz, jint on_off)
{
    GLE_CALL("requestEmergencyledOnOff", on_off);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestResetLightSwitch(JNIEnv *env, jobject thiz)
{
    GLE_CALL("requestResetLightSwitch", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestResetRF(JNIEnv *env, jobject thiz)
{
    GLE_CALL("requestResetRF", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestMuteOnOff(JNIEnv *env, jobject thiz, jint on_off)
{
    GLE_CALL("requestMuteOnOff", on_off);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestDTMFReadEnable(JNIEnv *env, jobject thiz)
{
    GLE_CALL("requestDTMFReadEnable", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestDTMFReadDisable(JNIEnv *env, jobject thiz)
{
    GLE_CALL("requestDTMFReadDisable", 0);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestDTMFWrite(JNIEnv *env, jobject thiz, jint dtmf)
{
    GLE_CALL("requestDTMFWrite", dtmf);
    return 0;
}
