/*
 * Stand-in for the app's absent native library libDrarezoCore.so: the `external fun`s of
 * com.drarezo.security.MxManager (init) and com.drarezo.security.MxLog (debug, warn, verbose,
 * error, info). init records the debug flag; the log functions print to stderr under the MxLog
 * tag, debug and verbose only after init(context, true). Built by app/build-native.sh with gcc.
 */
#include <jni.h>
#include <stdio.h>

static volatile int debug_enabled = 0;

static void print(JNIEnv *env, char level, jstring msg) {
    const char *s = msg == NULL ? NULL : (*env)->GetStringUTFChars(env, msg, NULL);
    fprintf(stderr, "%c/MxLog: %s\n", level, s == NULL ? "null" : s);
    fflush(stderr);
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, msg, s);
}

JNIEXPORT void JNICALL Java_com_drarezo_security_MxManager_init(JNIEnv *env, jclass cls, jobject context, jboolean debug) {
    (void) env; (void) cls; (void) context;
    debug_enabled = debug == JNI_TRUE;
    fprintf(stderr, "I/MxLog: init, debug %s\n", debug_enabled ? "on" : "off");
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_drarezo_security_MxLog_debug(JNIEnv *env, jclass cls, jstring msg) {
    (void) cls;
    if (debug_enabled) print(env, 'D', msg);
}

JNIEXPORT void JNICALL Java_com_drarezo_security_MxLog_verbose(JNIEnv *env, jclass cls, jstring msg) {
    (void) cls;
    if (debug_enabled) print(env, 'V', msg);
}

JNIEXPORT void JNICALL Java_com_drarezo_security_MxLog_info(JNIEnv *env, jclass cls, jstring msg) {
    (void) cls;
    print(env, 'I', msg);
}

JNIEXPORT void JNICALL Java_com_drarezo_security_MxLog_warn(JNIEnv *env, jclass cls, jstring msg) {
    (void) cls;
    print(env, 'W', msg);
}

JNIEXPORT void JNICALL Java_com_drarezo_security_MxLog_error(JNIEnv *env, jclass cls, jstring msg) {
    (void) cls;
    print(env, 'E', msg);
}
