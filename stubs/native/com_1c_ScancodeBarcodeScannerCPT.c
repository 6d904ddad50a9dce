/*
 * Stand-in for the platform's native side of the component (library com_1c_ScancodeBarcodeScannerCPT),
 * a host this machine lacks: SendEvent, SendAlert and EmergencyDestroy of ScancodeBarcodeScannerCPT
 * and TestNative.LoadDll each print one line with their arguments through System.out.
 * Built by pom.xml with gcc against the JDK's jni.h into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* prints head, first, separator and second as one line */
static void println(JNIEnv *env, const char *head, jstring first, const char *separator, jstring second) {
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : "";
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : "";
    size_t size = strlen(head) + strlen(a) + strlen(separator) + strlen(b) + 1;
    char *line = malloc(size);
    snprintf(line, size, "%s%s%s%s", head, a, separator, b);
    if (first)
        (*env)->ReleaseStringUTFChars(env, first, a);
    if (second)
        (*env)->ReleaseStringUTFChars(env, second, b);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID print = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, print, (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT void JNICALL Java_ru_altato_mobileDriver_ScancodeBarcodeScannerCPT_SendEvent(
        JNIEnv *env, jclass cls, jlong callObj, jstring data, jstring event) {
    char head[64];
    snprintf(head, sizeof head, "[%lld] event ", (long long) callObj);
    println(env, head, event, ": ", data);
}

JNIEXPORT void JNICALL Java_ru_altato_mobileDriver_ScancodeBarcodeScannerCPT_SendAlert(
        JNIEnv *env, jclass cls, jlong callObj, jstring text) {
    char head[64];
    snprintf(head, sizeof head, "[%lld] alert: ", (long long) callObj);
    println(env, head, text, "", NULL);
}

JNIEXPORT void JNICALL Java_ru_altato_mobileDriver_ScancodeBarcodeScannerCPT_EmergencyDestroy(
        JNIEnv *env, jclass cls, jlong callObj) {
    char head[64];
    snprintf(head, sizeof head, "[%lld] EmergencyDestroy", (long long) callObj);
    println(env, head, NULL, "", NULL);
}

JNIEXPORT void JNICALL Java_ru_altato_mobileDriver_tests_TestNative_LoadDll(
        JNIEnv *env, jobject self, jobject activity, jstring dir) {
    println(env, "LoadDll: ", dir, "", NULL);
}
