/* Stand-in for libaac-encoder (natives of com.sytetec.yyssdk.manager.AACEncoderManager): a plain
 * stand-in that encodes nothing and writes no file. */
#include <jni.h>

#define AAC(name) Java_com_sytetec_yyssdk_manager_AACEncoderManager_##name

JNIEXPORT void JNICALL AAC(open)(JNIEnv *env, jobject self, jint bitrate, jint channels, jint sampleRate, jint bitsPerSample, jstring path) {}
JNIEXPORT void JNICALL AAC(encode)(JNIEnv *env, jobject self, jbyteArray data) {}
JNIEXPORT void JNICALL AAC(close)(JNIEnv *env, jobject self) {}
