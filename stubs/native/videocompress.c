/*
 * Stand-in for the native video library "videocompress" (libvideocompress.so, an ffmpeg build),
 * which cannot be had: the native methods of com.sellelor.uc.base.media.VideoCompressUtil call the
 * static methods of the same name in the Java stand-in videocompress.standin.VideoCompressLibrary
 * (stubs/java).
 */
#include <jni.h>

static jclass standin(JNIEnv *env) {
    return (*env)->FindClass(env, "videocompress/standin/VideoCompressLibrary");
}

JNIEXPORT jint JNICALL Java_com_sellelor_uc_base_media_VideoCompressUtil_compressVideo(JNIEnv *env, jclass clazz, jobjectArray a) {
    jclass sc = standin(env);
    if (sc == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "compressVideo", "([Ljava/lang/String;)I");
    if (m == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, sc, m, a);
}

JNIEXPORT jstring JNICALL Java_com_sellelor_uc_base_media_VideoCompressUtil_getInfo(JNIEnv *env, jclass clazz, jobjectArray a) {
    jclass sc = standin(env);
    if (sc == NULL) return NULL;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "getInfo", "([Ljava/lang/String;)Ljava/lang/String;");
    if (m == NULL) return NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, sc, m, a);
}
