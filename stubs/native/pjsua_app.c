/*
 * Stand-in for libpjsua_app.so, the native PJSIP stack that PBXService loads by path (lib/ beside
 * the app's files directory) before it starts the SIP stack. The stack's bindings are the Java
 * stand-in org.pjsip.pjsua.pjsua_appJNI (stubs/java), which does the work; this library only has
 * to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
