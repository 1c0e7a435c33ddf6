/*
 * Stand-in for the on-device language-model engine libjcore_llama (LlamaNative's five JNI
 * functions), which can't be had. No model runs here. nativeInit opens the model file (and the
 * adapter, if one is named) and gives a handle, 0 when the file can't be read. nativeGenerate
 * answers with the text of the prompt's last turn (after its last blank line: the message of a
 * chat turn, the source text of a translation prompt), handed back one character a token through
 * LlamaCallback.onText as the text so far, polling LlamaCallback.cancelled() before each token;
 * it stops after nPredict tokens. nativeStats gives the last run's prompt tokens, tokens and
 * milliseconds. Built for the machine it runs on by the test build (pom.xml, gcc).
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

typedef struct {
    int has_lora;
    double prompt_tokens;
    double tokens;
    double millis;
} engine;

static int readable(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    fclose(f);
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_example_verbtrainer_LlamaNative_nativeInit(
        JNIEnv *env, jclass cls, jstring libDir, jstring model, jstring lora, jstring draft,
        jint nCtx, jint nThreads, jint nThreadsBatch) {
    const char *m = (*env)->GetStringUTFChars(env, model, NULL);
    const char *l = (*env)->GetStringUTFChars(env, lora, NULL);
    engine *e = NULL;
    if (readable(m)) {
        e = calloc(1, sizeof(engine));
        e->has_lora = l[0] != 0 && readable(l);
    }
    (*env)->ReleaseStringUTFChars(env, model, m);
    (*env)->ReleaseStringUTFChars(env, lora, l);
    return (jlong) (intptr_t) e;
}

/* Start of the reply: the text after the last blank line of the prompt's last user turn. */
static const char *last_turn(const char *p, size_t *len) {
    const char *turn = p, *s;
    const char *tag = "<start_of_turn>user\n";
    while ((s = strstr(turn, tag)) != NULL) turn = s + strlen(tag);
    const char *end = strstr(turn, "<end_of_turn>");
    if (!end) end = turn + strlen(turn);
    const char *start = turn;
    for (s = turn; s + 1 < end; s++) if (s[0] == '\n' && s[1] == '\n') start = s + 2;
    while (start < end && (*start == '\n' || *start == ' ')) start++;
    *len = (size_t) (end - start);
    return start;
}

JNIEXPORT jint JNICALL Java_com_example_verbtrainer_LlamaNative_nativeGenerate(
        JNIEnv *env, jclass cls, jlong h, jbyteArray prompt, jint nPredict,
        jboolean useLora, jboolean useDraft, jobject cb, jintArray eog) {
    engine *e = (engine *) (intptr_t) h;
    if (!e) return -1;
    struct timespec t0, t1;
    clock_gettime(CLOCK_MONOTONIC, &t0);
    jsize n = (*env)->GetArrayLength(env, prompt);
    char *p = malloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, prompt, 0, n, (jbyte *) p);
    p[n] = 0;
    size_t len;
    const char *reply = last_turn(p, &len);
    jclass cbc = (*env)->GetObjectClass(env, cb);
    jmethodID cancelled = (*env)->GetMethodID(env, cbc, "cancelled", "()Z");
    jmethodID onText = (*env)->GetMethodID(env, cbc, "onText", "([B)V");
    int tokens = 0, rc = 0;
    size_t at = 0;
    while (at < len && tokens < nPredict) {
        if ((*env)->CallBooleanMethod(env, cb, cancelled)) { rc = -2; break; }
        /* One token: one UTF-8 character (a lead byte and its continuation bytes). */
        at++;
        while (at < len && (((unsigned char) reply[at]) & 0xC0) == 0x80) at++;
        tokens++;
        jbyteArray chunk = (*env)->NewByteArray(env, (jsize) at);
        (*env)->SetByteArrayRegion(env, chunk, 0, (jsize) at, (const jbyte *) reply);
        (*env)->CallVoidMethod(env, cb, onText, chunk);
        (*env)->DeleteLocalRef(env, chunk);
        if ((*env)->ExceptionCheck(env)) { rc = -1; break; }
    }
    jint ended = rc == 0 && at >= len;
    (*env)->SetIntArrayRegion(env, eog, 0, 1, &ended);
    clock_gettime(CLOCK_MONOTONIC, &t1);
    e->prompt_tokens = (double) n;
    e->tokens = tokens;
    e->millis = (t1.tv_sec - t0.tv_sec) * 1e3 + (t1.tv_nsec - t0.tv_nsec) / 1e6;
    free(p);
    return rc == 0 ? tokens : rc;
}

JNIEXPORT jboolean JNICALL Java_com_example_verbtrainer_LlamaNative_nativeHasLora(JNIEnv *env, jclass cls, jlong h) {
    engine *e = (engine *) (intptr_t) h;
    return e && e->has_lora;
}

JNIEXPORT jdoubleArray JNICALL Java_com_example_verbtrainer_LlamaNative_nativeStats(JNIEnv *env, jclass cls, jlong h) {
    engine *e = (engine *) (intptr_t) h;
    double s[4] = {0, 0, 0, 0};
    if (e) { s[0] = e->prompt_tokens; s[1] = e->tokens; s[3] = e->millis; }
    jdoubleArray a = (*env)->NewDoubleArray(env, 4);
    (*env)->SetDoubleArrayRegion(env, a, 0, 4, s);
    return a;
}

JNIEXPORT void JNICALL Java_com_example_verbtrainer_LlamaNative_nativeFree(JNIEnv *env, jclass cls, jlong h) {
    free((engine *) (intptr_t) h);
}
