/*
 * Stand-in for the native MobileProtect library, which cannot be had. It does no integrity,
 * hook or trace detection: nativeInitialize only reports a check-in (code 0) back through
 * DynamicObfuscation.onNativeMessage, saying whether blocking was asked for.
 * Built by the Maven build for the machine it runs on (see pom.xml, native-stub).
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_brisario_mobileprotect_protection_DynamicObfuscation_nativeInitialize(JNIEnv *env, jobject thiz,
                                                                              jboolean shouldBlock) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID onNativeMessage = (*env)->GetStaticMethodID(env, cls, "onNativeMessage", "(ILjava/lang/String;)V");
    if (onNativeMessage == NULL) return;
    jstring message = (*env)->NewStringUTF(env, shouldBlock ? "initialized, blocking" : "initialized");
    (*env)->CallStaticVoidMethod(env, cls, onNativeMessage, 0, message);
}
