/* Stand-in for libyys (loaded by com.sytetec.music.App): the real library hands out the app's
 * keys; the stand-in recreates none and returns empty strings. */
#include <jni.h>

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_com_sytetec_music_App_getKey(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_sytetec_music_App_getSecret(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_sytetec_music_App_getPartner(JNIEnv *env, jobject self) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_sytetec_music_App_getSeller(JNIEnv *env, jobject self) { return empty(env); }
