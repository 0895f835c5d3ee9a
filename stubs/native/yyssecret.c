/* Stand-in for libyyssecret (loaded by com.sytetec.yyssdk.YysSDK; natives of common.s and
 * common.Secret): the real library holds the SDK's keys and signs with them; the stand-in
 * recreates none: no key is set and every signature is empty. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_sytetec_yyssdk_common_s_getSign(JNIEnv *env, jobject self, jstring key, jstring userId)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_common_s_initNative(JNIEnv *env, jobject self, jobject context) {}
JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_common_s_sc(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_common_Secret_connect(JNIEnv *env, jobject self) {}
