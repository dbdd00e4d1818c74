/* Stand-in for the game's native engine (the library TDMainActivity loads): prints each message Java sends it on
 * System.out (a forked test JVM's stdout is Surefire's channel); holds no key, so getCPPInfo gives "". */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void print(JNIEnv *env, jstring msg) {
	const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
	char *line = malloc(strlen(text) + 12);
	sprintf(line, "engine got %s", text);
	(*env)->ReleaseStringUTFChars(env, msg, text);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
	free(line);
}

JNIEXPORT void JNICALL Java_com_utils_EventSender_sendEventToCPP(JNIEnv *env, jobject self, jstring msg) {
	print(env, msg);
}

JNIEXPORT jstring JNICALL Java_com_utils_EventSender_getCPPInfo(JNIEnv *env, jobject self, jstring msg) {
	print(env, msg);
	return (*env)->NewStringUTF(env, "");
}
