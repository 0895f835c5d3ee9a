/*
 * Stand-in for the app's libyysstudio.so, the OpenSL ES music player of yyssdk.media.OpenSLESPlayer.
 * playStream decodes the chosen MP3 by handing on to Debian's libmpg123, as 44.1 kHz 16-bit stereo
 * PCM, and gives it to Java block by block (event 6, then 7 at the end) for the mix. As a device
 * stand-in it plays nothing but keeps the time of a playing device: the clock runs from play or
 * replay (event 5) to pause, decoding keeps at most outputBufferSize bytes ahead of it (event 8
 * makes the Java thread sleep), and event 3 comes when the clock reaches the end. audioRelease
 * ends a running playStream and reports event 9. One player plays at a time.
 */
#include <jni.h>
#include <mpg123.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

enum { ONCOMPLE = 3, ONPLAY = 5, ONDECODE = 6, ONDECODEFINISH = 7, ONSLEEP = 8, ONRELEASE = 9 };
#define RATE 44100
#define BYTES_PER_MS (RATE * 4 / 1000.0)

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t ended = PTHREAD_COND_INITIALIZER;
static char path[4096];
static int ahead, playing, complete, running, released;
static double base_ms, start_ms, duration_ms;

static double now_ms(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1e3 + t.tv_nsec / 1e6;
}

/* The clock; the caller holds mu. */
static double played_ms(void) {
	double p = base_ms + (playing ? now_ms() - start_ms : 0);
	return duration_ms > 0 && p > duration_ms ? duration_ms : p;
}

static void post(JNIEnv *env, jobject thiz, int what, jobject arg) {
	jclass c = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, c, "postEventFromNative", "(ILjava/lang/Object;)V");
	(*env)->CallVoidMethod(env, thiz, m, what, arg);
	(*env)->DeleteLocalRef(env, c);
}

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_initPlayer(JNIEnv *env, jobject thiz, jint size) {
	pthread_mutex_lock(&mu);
	ahead = size;
	playing = complete = released = 0;
	base_ms = duration_ms = 0;
	path[0] = 0;
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_setStreamPath(JNIEnv *env, jobject thiz, jstring jpath) {
	const char *p = (*env)->GetStringUTFChars(env, jpath, NULL);
	pthread_mutex_lock(&mu);
	strncpy(path, p, sizeof path - 1);
	pthread_mutex_unlock(&mu);
	(*env)->ReleaseStringUTFChars(env, jpath, p);
}

/* Nothing is played, so the volume changes nothing. */
JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_setVolume(JNIEnv *env, jobject thiz, jfloat value) {
}

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_pause(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&mu);
	if (playing) {
		base_ms = played_ms();
		playing = 0;
	}
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_replay(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&mu);
	int resume = !playing && !complete;
	if (resume) {
		start_ms = now_ms();
		playing = 1;
	}
	pthread_mutex_unlock(&mu);
	if (resume)
		post(env, thiz, ONPLAY, NULL);
}

JNIEXPORT jboolean JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_isPlaying(JNIEnv *env, jobject thiz) {
	return playing && !complete;
}

/* 0 once the music has played to its end. */
JNIEXPORT jint JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_isComple(JNIEnv *env, jobject thiz) {
	return !complete;
}

JNIEXPORT jint JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_getPlayedTime(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&mu);
	int t = (int) played_ms();
	pthread_mutex_unlock(&mu);
	return t;
}

JNIEXPORT jint JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_getDuration(JNIEnv *env, jobject thiz) {
	return (int) duration_ms;
}

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_audioRelease(JNIEnv *env, jobject thiz) {
	pthread_mutex_lock(&mu);
	released = 1;
	playing = 0;
	while (running)
		pthread_cond_wait(&ended, &mu);
	pthread_mutex_unlock(&mu);
	post(env, thiz, ONRELEASE, NULL);
}

JNIEXPORT void JNICALL Java_com_sytetec_yyssdk_media_OpenSLESPlayer_playStream(JNIEnv *env, jobject thiz) {
	mpg123_handle *mh = mpg123_new(NULL, NULL);
	pthread_mutex_lock(&mu);
	running = 1;
	int ok = mh && mpg123_open(mh, path) == MPG123_OK;
	pthread_mutex_unlock(&mu);
	long decoded = 0;
	int done = !ok;
	if (ok) {
		mpg123_format_none(mh);
		mpg123_format(mh, RATE, MPG123_STEREO, MPG123_ENC_SIGNED_16);
		mpg123_scan(mh);
		off_t len = mpg123_length(mh);
		pthread_mutex_lock(&mu);
		duration_ms = len > 0 ? len * 1000.0 / RATE : 0;
		base_ms = 0;
		start_ms = now_ms();
		playing = 1;
		complete = 0;
		pthread_mutex_unlock(&mu);
		post(env, thiz, ONPLAY, NULL);
	} else {
		post(env, thiz, ONDECODEFINISH, NULL);
	}
	unsigned char buf[16384];
	for (;;) {
		pthread_mutex_lock(&mu);
		int stop = released;
		int finished = done && played_ms() >= duration_ms;
		int full = decoded - played_ms() * BYTES_PER_MS > ahead;
		if (finished && !stop) {
			complete = 1;
			playing = 0;
		}
		pthread_mutex_unlock(&mu);
		if (stop)
			break;
		if (finished) {
			post(env, thiz, ONCOMPLE, NULL);
			break;
		}
		if (done || full) {
			post(env, thiz, ONSLEEP, NULL);
			continue;
		}
		size_t n = 0;
		int r = mpg123_read(mh, buf, sizeof buf, &n);
		if (n > 0) {
			jbyteArray a = (*env)->NewByteArray(env, n);
			(*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *) buf);
			post(env, thiz, ONDECODE, a);
			(*env)->DeleteLocalRef(env, a);
			decoded += n;
		}
		if (r != MPG123_OK && r != MPG123_NEW_FORMAT) {
			done = 1;
			pthread_mutex_lock(&mu);
			duration_ms = decoded / BYTES_PER_MS;
			pthread_mutex_unlock(&mu);
			post(env, thiz, ONDECODEFINISH, NULL);
		}
	}
	if (mh)
		mpg123_delete(mh);
	pthread_mutex_lock(&mu);
	running = 0;
	pthread_cond_broadcast(&ended);
	pthread_mutex_unlock(&mu);
}
