/*
 * Stand-in for the vendor's libagora_fpa_service.so (the Agora FPA proxy SDK's Android binary,
 * which can't be had here). One JNI function for each native method of
 * io.agora.fpa.proxy.FpaProxyServiceImpl, so that the Java code runs: it keeps the service's
 * state (config, chain config, parameters) and answers local proxy ports, but does no network work.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HTTP_PROXY_PORT 30000
#define MAX_CHAINS 64

typedef struct {
    jobject config;     /* global ref to the FpaProxyServiceConfig while started */
    int started;
    int chain_count;
    int chain_ids[MAX_CHAINS];
    int parameters_set;
} fpa_state;

static int instance_counter = 0;

static jfieldID native_ptr_field(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, cls, "mNativePtr", "J");
}

static fpa_state *get_state(JNIEnv *env, jobject thiz) {
    return (fpa_state *) (intptr_t) (*env)->GetLongField(env, thiz, native_ptr_field(env, thiz));
}

static fpa_state *new_state(JNIEnv *env, jobject thiz) {
    fpa_state *state = calloc(1, sizeof(fpa_state));
    (*env)->SetLongField(env, thiz, native_ptr_field(env, thiz), (jlong) (intptr_t) state);
    return state;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeSetup(JNIEnv *env, jobject thiz) {
    return new_state(env, thiz) ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeStop(JNIEnv *env, jobject thiz) {
    fpa_state *state = get_state(env, thiz);
    if (state == NULL) return -1;
    if (state->config) (*env)->DeleteGlobalRef(env, state->config);
    free(state);
    (*env)->SetLongField(env, thiz, native_ptr_field(env, thiz), 0);
    return 0;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeServiceStart(JNIEnv *env, jobject thiz, jobject weak_this, jobject config) {
    fpa_state *state = get_state(env, thiz);
    if (state == NULL) state = new_state(env, thiz);  /* started again after a stop */
    if (state == NULL || config == NULL) return -1;
    if (state->config) (*env)->DeleteGlobalRef(env, state->config);
    state->config = (*env)->NewGlobalRef(env, config);
    state->started = 1;
    instance_counter++;
    return 0;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeSetOrUpdateHttpProxyChainConfig(JNIEnv *env, jobject thiz, jobject chain_config) {
    fpa_state *state = get_state(env, thiz);
    if (state == NULL || chain_config == NULL) return -1;
    jclass config_cls = (*env)->GetObjectClass(env, chain_config);
    jobjectArray chains = (*env)->GetObjectField(env, chain_config,
            (*env)->GetFieldID(env, config_cls, "chainArray", "[Lio/agora/fpa/proxy/FpaChainInfo;"));
    jsize count = (*env)->GetArrayLength(env, chains);
    if (count > MAX_CHAINS) count = MAX_CHAINS;
    for (jsize i = 0; i < count; i++) {
        jobject chain = (*env)->GetObjectArrayElement(env, chains, i);
        jclass chain_cls = (*env)->GetObjectClass(env, chain);
        state->chain_ids[i] = (*env)->GetIntField(env, chain, (*env)->GetFieldID(env, chain_cls, "chainId", "I"));
        (*env)->DeleteLocalRef(env, chain);
    }
    state->chain_count = count;
    return 0;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeSetParameters(JNIEnv *env, jobject thiz, jstring json) {
    fpa_state *state = get_state(env, thiz);
    if (state == NULL || json == NULL) return -1;
    state->parameters_set = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetHttpProxyPort(JNIEnv *env, jobject thiz) {
    fpa_state *state = get_state(env, thiz);
    return state != NULL && state->started ? HTTP_PROXY_PORT : -1;
}

JNIEXPORT jint JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetTransparentProxyPort(JNIEnv *env, jobject thiz,
        jint chain_id, jstring address, jint port, jboolean fallback) {
    fpa_state *state = get_state(env, thiz);
    if (state == NULL || !state->started) return -1;
    for (int i = 0; i < state->chain_count; i++) {
        if (state->chain_ids[i] == chain_id) return HTTP_PROXY_PORT + 1 + i;
    }
    return -1;
}

JNIEXPORT jobject JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetDiagnosisInfo(JNIEnv *env, jobject thiz) {
    fpa_state *state = get_state(env, thiz);
    if (state == NULL || !state->config) return NULL;
    jclass config_cls = (*env)->GetObjectClass(env, state->config);
    jstring app_id = (*env)->GetObjectField(env, state->config,
            (*env)->GetFieldID(env, config_cls, "appId", "Ljava/lang/String;"));
    const char *app = (*env)->GetStringUTFChars(env, app_id, NULL);
    char install_id[256], instance_id[64];
    snprintf(install_id, sizeof install_id, "install-%s", app);
    snprintf(instance_id, sizeof instance_id, "instance-%d", instance_counter);
    (*env)->ReleaseStringUTFChars(env, app_id, app);
    jclass info_cls = (*env)->FindClass(env, "io/agora/fpa/proxy/FpaProxyServiceDiagnosisInfo");
    jmethodID ctor = (*env)->GetMethodID(env, info_cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, info_cls, ctor,
            (*env)->NewStringUTF(env, install_id), (*env)->NewStringUTF(env, instance_id));
}

JNIEXPORT jstring JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetSDKBuildInfo(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in built " __DATE__ " " __TIME__);
}

JNIEXPORT jstring JNICALL
Java_io_agora_fpa_proxy_FpaProxyServiceImpl_nativeGetSDKVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "0.0.0-stand-in");
}
