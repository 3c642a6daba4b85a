/*
 * Stand-in for the native engine tmfe30 that cn.zalravan.libtmfe.test.JNI binds to; not the real
 * engine. It detects speech by the energy of 16 ms frames, and its codec turns every four samples
 * into one mu-law byte of their mean, 80 samples into a 20-byte block.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_cn_zalravan_libtmfe_test_JNI_##name
#define PARAMS 64
#define BLOCK_SAMPLES 80
#define BLOCK_BYTES (BLOCK_SAMPLES / 4)
#define SPEECH_RMS 500

/* 3: ms of silence that ends speech, 9: timeout in frames, 10: 1 turns the timeout on */
static int params[PARAMS];
static int frameLen = 128;
static int running, flag, frameIndex, startFrame, endFrame, silentFrames, frameFill;
static long long frameEnergy;
static short block[BLOCK_SAMPLES];
static int blockFill;
static unsigned char *pending;
static size_t pendingLen, pendingCap;

static void emit(const unsigned char *bytes, size_t n) {
    if (pendingLen + n > pendingCap) {
        pendingCap = (pendingLen + n) * 2;
        pending = realloc(pending, pendingCap);
    }
    memcpy(pending + pendingLen, bytes, n);
    pendingLen += n;
}

static unsigned char compand(int sample) {
    int level = (int) (log1p(255.0 * abs(sample) / 32768) / log1p(255.0) * 127 + 0.5);
    return (unsigned char) ((sample < 0 ? 128 : 0) | level);
}

static short expand(unsigned char byte) {
    double magnitude = expm1((byte & 127) / 127.0 * log1p(255.0)) / 255 * 32768;
    if (magnitude > 32767) magnitude = 32767;
    return (short) (byte & 128 ? -magnitude : magnitude);
}

static void detectFrame(void) {
    int speech = frameEnergy / frameLen > (long long) SPEECH_RMS * SPEECH_RMS;
    if (flag == 0 && speech) {
        flag = 1;
        startFrame = frameIndex;
        silentFrames = 0;
    } else if (flag == 0 && params[10] == 1 && frameIndex + 1 >= params[9]) {
        flag = 3;
    } else if (flag == 1 && speech) {
        silentFrames = 0;
    } else if (flag == 1 && ++silentFrames * 16 >= params[3]) {
        flag = 2;
        endFrame = frameIndex + 1 - silentFrames;
    }
    frameIndex++;
    frameFill = 0;
    frameEnergy = 0;
}

static void encodeBlock(void) {
    unsigned char bytes[BLOCK_BYTES];
    for (int i = 0; i < BLOCK_BYTES; i++) {
        short *s = block + 4 * i;
        bytes[i] = compand((s[0] + s[1] + s[2] + s[3]) / 4);
    }
    emit(bytes, BLOCK_BYTES);
    blockFill = 0;
}

JNIEXPORT jint FN(mfeGetParam)(JNIEnv *env, jobject self, jint param) {
    return param >= 0 && param < PARAMS ? params[param] : -1;
}

JNIEXPORT jint FN(mfeSetParam)(JNIEnv *env, jobject self, jint param, jint value) {
    if (param < 0 || param >= PARAMS) return -1;
    params[param] = value;
    return 0;
}

JNIEXPORT jint FN(mfeGetStartFrame)(JNIEnv *env, jobject self) { return startFrame; }

JNIEXPORT jint FN(mfeGetEndFrame)(JNIEnv *env, jobject self) { return endFrame; }

JNIEXPORT jint FN(mfeEnableNoiseDetection)(JNIEnv *env, jobject self, jboolean enable) { return 0; }

JNIEXPORT jint FN(mfeInit)(JNIEnv *env, jobject self, jint rate, jint mode) {
    if (rate < 1000) return -1;
    frameLen = rate / 1000 * 16;
    return 0;
}

JNIEXPORT jint FN(mfeOpen)(JNIEnv *env, jobject self) {
    pendingLen = 0;
    blockFill = 0;
    emit((const unsigned char *) "BV32", 4);
    return 0;
}

JNIEXPORT jint FN(mfeClose)(JNIEnv *env, jobject self) {
    running = 0;
    return 0;
}

JNIEXPORT jint FN(mfeExit)(JNIEnv *env, jobject self) {
    free(pending);
    pending = NULL;
    pendingLen = pendingCap = 0;
    return 0;
}

JNIEXPORT jint FN(mfeStart)(JNIEnv *env, jobject self) {
    running = 1;
    flag = frameIndex = startFrame = endFrame = silentFrames = frameFill = 0;
    frameEnergy = 0;
    return 0;
}

JNIEXPORT jint FN(mfeStop)(JNIEnv *env, jobject self) {
    running = 0;
    return 0;
}

JNIEXPORT jint FN(mfeSendData)(JNIEnv *env, jobject self, jshortArray data, jint len) {
    if (!running) return -1;
    jshort *samples = (*env)->GetShortArrayElements(env, data, NULL);
    for (int i = 0; i < len; i++) {
        frameEnergy += samples[i] * samples[i];
        if (++frameFill == frameLen) detectFrame();
        block[blockFill++] = samples[i];
        if (blockFill == BLOCK_SAMPLES) encodeBlock();
    }
    (*env)->ReleaseShortArrayElements(env, data, samples, JNI_ABORT);
    return 0;
}

JNIEXPORT jint FN(mfeDetect)(JNIEnv *env, jobject self) { return flag; }

JNIEXPORT jint FN(mfeGetCallbackData)(JNIEnv *env, jobject self, jbyteArray out, jint outLen) {
    size_t n = pendingLen < (size_t) outLen ? pendingLen : (size_t) outLen;
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) n, (const jbyte *) pending);
    memmove(pending, pending + n, pendingLen - n);
    pendingLen -= n;
    return (jint) n;
}

JNIEXPORT jint FN(mfeDecStart)(JNIEnv *env, jobject self, jint param) { return 0; }

JNIEXPORT jint FN(mfeDecRun)(JNIEnv *env, jobject self, jbyteArray src, jshortArray dst, jint param) {
    jsize n = (*env)->GetArrayLength(env, src);
    jsize room = (*env)->GetArrayLength(env, dst) / 4;
    if (n > BLOCK_BYTES) n = BLOCK_BYTES;
    if (n > room) n = room;
    jbyte bytes[BLOCK_BYTES];
    jshort samples[BLOCK_SAMPLES];
    (*env)->GetByteArrayRegion(env, src, 0, n, bytes);
    for (int i = 0; i < 4 * n; i++) samples[i] = expand((unsigned char) bytes[i / 4]);
    (*env)->SetShortArrayRegion(env, dst, 0, 4 * n, samples);
    return 4 * n;
}

JNIEXPORT jint FN(mfeDecStop)(JNIEnv *env, jobject self, jint param) { return 0; }
