/*
 * Stand-in for the native file-transfer library "fs" (libfs.so), which cannot be had: every native
 * method of com.sellelor.base.file.FileTransportFS and FileTransportP2P calls the static method of
 * the same name in the Java stand-in fs.standin.FsLibrary (stubs/java), which does the work.
 */
#include <jni.h>

static jclass standin(JNIEnv *env) {
    return (*env)->FindClass(env, "fs/standin/FsLibrary");
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportFS_fsInit(JNIEnv *env, jclass clazz, jint a, jint b, jint c, jstring d) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsInit", "(IIILjava/lang/String;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a, b, c, d);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportFS_fsUnInit(JNIEnv *env, jclass clazz) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsUnInit", "()J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_fsUpload(JNIEnv *env, jclass clazz, jstring a, jstring b, jlong c, jstring d, jint e, jint f) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsUpload", "(Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;II)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c, d, e, f);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_fsUploadEx(JNIEnv *env, jclass clazz, jstring a, jstring b, jlong c, jstring d, jint e, jint f) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsUploadEx", "(Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;II)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c, d, e, f);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_fsDownload(JNIEnv *env, jclass clazz, jstring a, jstring b, jstring c, jobject d) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsDownload", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c, d);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportFS_cancelUpload(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "cancelUpload", "(J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportFS_cancelDownload(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "cancelDownload", "(J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_isFileUploading(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "isFileUploading", "(J)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_isFileDownloading(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "isFileDownloading", "(J)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_fsGetDownloadUrl(JNIEnv *env, jclass clazz, jstring a, jstring b, jlong c) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsGetDownloadUrl", "(Ljava/lang/String;Ljava/lang/String;J)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportP2P_p2pInit(JNIEnv *env, jclass clazz, jlong a, jstring b, jint c, jstring d) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "p2pInit", "(JLjava/lang/String;ILjava/lang/String;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a, b, c, d);
}

JNIEXPORT void JNICALL Java_com_sellelor_base_file_FileTransportP2P_p2pUnInit(JNIEnv *env, jclass clazz) {
    jclass sc = standin(env);
    if (sc == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "p2pUnInit", "()V");
    if (m == NULL) return;
    (*env)->CallStaticVoidMethod(env, sc, m);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportP2P_p2pAnalyzeFile(JNIEnv *env, jclass clazz, jstring a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "p2pAnalyzeFile", "(Ljava/lang/String;)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportP2P_p2pStopReceiveFile(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "p2pStopReceiveFile", "(J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportP2P_p2pStopSendFile(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "p2pStopSendFile", "(J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportP2P_p2pStartReceiveFile(JNIEnv *env, jclass clazz, jlong a, jlong b, jstring c, jstring d, jlong e, jlong f, jbyte g, jstring h, jshort i, jstring j, jlong k) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "p2pStartReceiveFile", "(JJLjava/lang/String;Ljava/lang/String;JJBLjava/lang/String;SLjava/lang/String;J)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c, d, e, f, g, h, i, j, k);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportP2P_p2pStartSendFile(JNIEnv *env, jclass clazz, jlong a, jlong b, jlong c, jstring d, jshort e, jstring f, jshort g, jstring h, jlong i) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "p2pStartSendFile", "(JJJLjava/lang/String;SLjava/lang/String;SLjava/lang/String;J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a, b, c, d, e, f, g, h, i);
}
