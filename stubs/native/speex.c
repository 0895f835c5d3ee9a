/* Stand-in for libspeex as the YysSDK uses it (natives of com.sytetec.yyssdk.speex.Speex: echo
 * cancelling, denoising, resampling): a plain stand-in that leaves the samples as they are and
 * reports 0 (success) everywhere. */
#include <jni.h>

#define SPEEX(name) Java_com_sytetec_yyssdk_speex_Speex_##name

JNIEXPORT jint JNICALL SPEEX(open)(JNIEnv *env, jobject self, jint vadMode, jint denoiseMode) { return 0; }
JNIEXPORT jint JNICALL SPEEX(close)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL SPEEX(resampler)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL SPEEX(aecByShort)(JNIEnv *env, jobject self, jshortArray rec, jshortArray play) {}
JNIEXPORT jint JNICALL SPEEX(denoise)(JNIEnv *env, jobject self, jshortArray rec) { return 0; }
JNIEXPORT jint JNICALL SPEEX(openFile)(JNIEnv *env, jobject self, jstring path, jint type) { return 0; }
JNIEXPORT jint JNICALL SPEEX(closeFile)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL SPEEX(echoPlayback)(JNIEnv *env, jobject self, jshortArray rec) { return 0; }
JNIEXPORT void JNICALL SPEEX(denoiseByShort)(JNIEnv *env, jobject self, jshortArray pcm) {}

/* No echo to take out: the captured samples go out unchanged. */
JNIEXPORT jint JNICALL SPEEX(echoCapture)(JNIEnv *env, jobject self, jshortArray in, jshortArray out)
{
	jsize n = (*env)->GetArrayLength(env, in), m = (*env)->GetArrayLength(env, out);
	jshort *samples = (*env)->GetShortArrayElements(env, in, NULL);
	(*env)->SetShortArrayRegion(env, out, 0, n < m ? n : m, samples);
	(*env)->ReleaseShortArrayElements(env, in, samples, JNI_ABORT);
	return 0;
}
