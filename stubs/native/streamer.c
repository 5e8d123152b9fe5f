/*
 * Stand-in for libstreamer, the product's native RTSP client, decoder and renderer, which can't be
 * had here, and neither can the DVR it talks to. It implements the natives that ChannelView and
 * RTSPClient call, for a plain camera: nConnect reports one first frame of a fixed size to the
 * view, that frame's time (now) and one block of audio to the client's AudioPlayer, then waits
 * until nStop for that client. Each call prints one line to stderr (Java's System.err), so a run
 * shows what the Java side sent. A client's state hangs on RTSPClient's field nClient.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>

#define FRAME_WIDTH 1280
#define FRAME_HEIGHT 720
#define CODEC_H264 1
#define AUDIO_SAMPLES 800 /* 0.1 s of 8 kHz mono */

typedef struct {
    char *url;
    char *account;
    char *password;
    char *cookie;
    jboolean cloud;
    int stopped;
} Client;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t stopped_changed = PTHREAD_COND_INITIALIZER;

static jmethodID initSize, setTimeText;
static jfieldID clientField, audioPlayerField;
static jmethodID getDataInShort, writeDataInShort, pauseAudio;

static void say(JNIEnv *env, const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof(line), format, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
    jobject err = (*env)->GetStaticObjectField(env, system, errField);
    jclass printStream = (*env)->GetObjectClass(env, err);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, err, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, err);
    (*env)->DeleteLocalRef(env, system);
}

static char *copyString(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static Client *clientOf(JNIEnv *env, jobject self)
{
    return (Client *) (intptr_t) (*env)->GetLongField(env, self, clientField);
}

static void freeClient(Client *client)
{
    free(client->url);
    free(client->account);
    free(client->password);
    free(client->cookie);
    free(client);
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_ChannelView_nativeClassInit(JNIEnv *env, jclass view)
{
    initSize = (*env)->GetMethodID(env, view, "initSize", "(III)V");
    setTimeText = (*env)->GetMethodID(env, view, "setTimeText", "(J)V");
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nativeClassInit(JNIEnv *env, jclass rtspClient)
{
    clientField = (*env)->GetFieldID(env, rtspClient, "nClient", "J");
    audioPlayerField = (*env)->GetFieldID(env, rtspClient, "audioPlayer", "Lcom/jalsaria/xguardis/AudioPlayer;");
    jclass audioPlayer = (*env)->FindClass(env, "com/jalsaria/xguardis/AudioPlayer");
    getDataInShort = (*env)->GetMethodID(env, audioPlayer, "getDataInShort", "(I)[S");
    writeDataInShort = (*env)->GetMethodID(env, audioPlayer, "writeDataInShort", "()V");
    pauseAudio = (*env)->GetMethodID(env, audioPlayer, "pause", "()V");
    (*env)->DeleteLocalRef(env, audioPlayer);
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nCreateClient(JNIEnv *env, jobject self,
        jstring url, jstring account, jstring password, jboolean cloud, jstring cookie)
{
    Client *client = calloc(1, sizeof(Client));
    client->url = copyString(env, url);
    client->account = copyString(env, account);
    client->password = copyString(env, password);
    client->cookie = copyString(env, cookie);
    client->cloud = cloud;

    pthread_mutex_lock(&lock);
    Client *old = clientOf(env, self);
    (*env)->SetLongField(env, self, clientField, (jlong) (intptr_t) client);
    pthread_mutex_unlock(&lock);
    if (old != NULL)
        freeClient(old);

    say(env, "streamer: create %s account %s password %s cloud %d cookie %s", client->url,
        client->account, client->password, client->cloud, client->cookie ? client->cookie : "(none)");
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nConnect(JNIEnv *env, jobject self,
        jobject view, jobject surface, jboolean forPlayback)
{
    /* Only run(), the caller, destroys the client, so it stays valid during this call. */
    pthread_mutex_lock(&lock);
    Client *client = clientOf(env, self);
    int stopped = client == NULL || client->stopped;
    pthread_mutex_unlock(&lock);
    if (client == NULL) {
        say(env, "streamer: connect without a client");
        return;
    }
    say(env, "streamer: connect %s playback %d surface %s%s", client->url, forPlayback,
        surface != NULL ? "set" : "none", stopped ? ": stopped before connect" : "");
    if (stopped)
        return;

    struct timeval now;
    gettimeofday(&now, NULL);
    (*env)->CallVoidMethod(env, view, initSize, FRAME_WIDTH, FRAME_HEIGHT, CODEC_H264);
    if ((*env)->ExceptionCheck(env))
        return;
    (*env)->CallVoidMethod(env, view, setTimeText, (jlong) now.tv_sec * 1000 + now.tv_usec / 1000);
    if ((*env)->ExceptionCheck(env))
        return;

    jobject player = (*env)->GetObjectField(env, self, audioPlayerField);
    if (player != NULL) {
        jshortArray block = (*env)->CallObjectMethod(env, player, getDataInShort, AUDIO_SAMPLES);
        if ((*env)->ExceptionCheck(env))
            return;
        jshort samples[AUDIO_SAMPLES];
        for (int i = 0; i < AUDIO_SAMPLES; i++) /* a 400 Hz square wave */
            samples[i] = (i / 10) % 2 ? 8000 : -8000;
        (*env)->SetShortArrayRegion(env, block, 0, AUDIO_SAMPLES, samples);
        (*env)->CallVoidMethod(env, player, writeDataInShort);
        if ((*env)->ExceptionCheck(env))
            return;
    }

    pthread_mutex_lock(&lock);
    while (!client->stopped)
        pthread_cond_wait(&stopped_changed, &lock);
    pthread_mutex_unlock(&lock);
    say(env, "streamer: connection to %s ended", client->url);
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nStop(JNIEnv *env, jobject self,
        jboolean tcpConnected, jboolean audioStop)
{
    pthread_mutex_lock(&lock);
    Client *client = clientOf(env, self);
    if (client != NULL) {
        client->stopped = 1;
        pthread_cond_broadcast(&stopped_changed);
    }
    pthread_mutex_unlock(&lock);
    say(env, "streamer: stop%s audio %d", client != NULL ? "" : " without a client", audioStop);

    jobject player = (*env)->GetObjectField(env, self, audioPlayerField);
    if (audioStop && player != NULL)
        (*env)->CallVoidMethod(env, player, pauseAudio);
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nDestoryClient(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    Client *client = clientOf(env, self);
    (*env)->SetLongField(env, self, clientField, 0);
    pthread_mutex_unlock(&lock);
    say(env, "streamer: destroy %s", client != NULL ? client->url : "(no client)");
    if (client != NULL)
        freeClient(client);
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nativeSetPreviewSurface(JNIEnv *env, jobject self, jobject surface)
{
    say(env, "streamer: preview surface %s", surface != NULL ? "set" : "cleared");
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nativeStartPreview(JNIEnv *env, jobject self, jboolean keepState)
{
    say(env, "streamer: preview on keepstate %d", keepState);
}

JNIEXPORT void JNICALL Java_com_jalsaria_xguardis_RTSPClient_nativaStopPreview(JNIEnv *env, jobject self)
{
    say(env, "streamer: preview off");
}
