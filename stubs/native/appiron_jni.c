/*
 * Stand-in for the AppIron integrity SDK's native library (libAppIron-jni_v2.12.3.so), which no
 * registry serves. It stands for the integrity authority and ALWAYS refuses: every check answers
 * the result code 8000 (unregistered package), so the Java side takes its own failure paths
 * (AuthHandler.onError, the web bridge's empty callback, AppIronException). No session, token or
 * key is ever made. Only the native methods the Java code calls are here:
 *   com.ixvivia.appiron.android.AppIron      authApp, registDevice
 *   com.eltenor.appiron.android.AppIronClient IiiiiIIiiI (the inspection)
 * The other natives (session id, token, device id) are only called after a success, which this
 * stand-in never gives. Built by pom.xml (exec-maven-plugin, gcc with the JDK's JNI headers).
 */
#include <jni.h>
#include <stdio.h>

/* the refusal: "unregistered package" in the codes AppIronClient reads */
#define REFUSAL "8000"

/* AppIron.authApp(Context, url, packageName, versionName, connectTimeout, readTimeout) */
JNIEXPORT jstring JNICALL Java_com_ixvivia_appiron_android_AppIron_authApp(JNIEnv *env, jobject self,
        jobject context, jstring url, jstring packageName, jstring versionName, jint connectTimeout,
        jint readTimeout) {
    return (*env)->NewStringUTF(env, REFUSAL);
}

/* AppIron.registDevice(Context, registUrl, authUrl) */
JNIEXPORT jstring JNICALL Java_com_ixvivia_appiron_android_AppIron_registDevice(JNIEnv *env, jobject self,
        jobject context, jstring registUrl, jstring authUrl) {
    return (*env)->NewStringUTF(env, REFUSAL);
}

/* AppIronClient.IiiiiIIiiI(Context, packageName, version, HttpClient): the answer is the 4-digit
 * code followed by the detail, here the package that was refused. */
JNIEXPORT jstring JNICALL Java_com_eltenor_appiron_android_AppIronClient_IiiiiIIiiI(JNIEnv *env, jobject self,
        jobject context, jstring packageName, jstring version, jobject httpClient) {
    char answer[512];
    const char *pkg = packageName != NULL ? (*env)->GetStringUTFChars(env, packageName, NULL) : NULL;
    snprintf(answer, sizeof answer, "%s%s", REFUSAL, pkg != NULL ? pkg : "");
    if (pkg != NULL) {
        (*env)->ReleaseStringUTFChars(env, packageName, pkg);
    }
    return (*env)->NewStringUTF(env, answer);
}
