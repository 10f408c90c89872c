/* Stand-in for the native library gle (libgle.so) that kr.co.evnoto.gledeviceinterface.jni loads:
 * the reset line of the light switches. Each call is logged and answers 0 (success); nothing is
 * driven. */
#include <jni.h>
#include <stdio.h>

#define GLE_CALL(name) fprintf(stderr, "GLE_JNI: %s\n", name)

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_open(JNIEnv *env, jobject thiz)
{
    GLE_CALL("open");
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_close(JNIEnv *env, jobject thiz)
{
    GLE_CALL("close");
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_evnoto_gledeviceinterface_jni_requestResetLightSwitch(JNIEnv *env, jobject thiz)
{
    GLE_CALL("requestResetLightSwitch");
    return 0;
}
