/*
 * Stand-in for the app's libmp3lame.so (yyssdk.manager.MP3LameManager): encodeNative encodes a raw
 * 16-bit PCM file to MP3 by handing on to Debian's libmp3lame, and reports its progress through
 * MP3LameManager.encodeProgress(size, offset) after every block. The channel code is the
 * manager's: CHANNEL_IN_MONO (3) is one channel, anything else (CHANNEL_IN_STEREO, 1) two.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define FRAMES 4096

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_manager_MP3LameManager_encodeNative(JNIEnv *env, jobject thiz,
		jstring jin, jstring jout, jint rate, jint mp3rate, jint code) {
	const char *in = (*env)->GetStringUTFChars(env, jin, NULL);
	const char *out = (*env)->GetStringUTFChars(env, jout, NULL);
	FILE *fi = fopen(in, "rb");
	FILE *fo = fi ? fopen(out, "wb") : NULL;
	(*env)->ReleaseStringUTFChars(env, jin, in);
	(*env)->ReleaseStringUTFChars(env, jout, out);
	if (!fo) {
		if (fi)
			fclose(fi);
		return;
	}
	int channels = code == 3 ? 1 : 2;
	jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "encodeProgress", "(JJ)V");
	fseek(fi, 0, SEEK_END);
	long size = ftell(fi), offset = 0;
	fseek(fi, 0, SEEK_SET);

	lame_global_flags *lame = lame_init();
	lame_set_in_samplerate(lame, rate);
	lame_set_out_samplerate(lame, mp3rate);
	lame_set_num_channels(lame, channels);
	lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
	lame_set_quality(lame, 5);
	lame_init_params(lame);

	short pcm[FRAMES * 2];
	unsigned char mp3[FRAMES * 5 / 4 * 2 + 7200];
	size_t n;
	while ((n = fread(pcm, 2 * channels, FRAMES, fi)) > 0) {
		int k = channels == 2 ? lame_encode_buffer_interleaved(lame, pcm, n, mp3, sizeof mp3)
				: lame_encode_buffer(lame, pcm, pcm, n, mp3, sizeof mp3);
		if (k > 0)
			fwrite(mp3, 1, k, fo);
		offset += n * 2 * channels;
		(*env)->CallVoidMethod(env, thiz, progress, (jlong) size, (jlong) offset);
	}
	int k = lame_encode_flush(lame, mp3, sizeof mp3);
	if (k > 0)
		fwrite(mp3, 1, k, fo);
	lame_close(lame);
	fclose(fi);
	fclose(fo);
}
