/*
 * Stand-in for the native file-transfer library "filetransport" (libfiletransport.so), which cannot
 * be had: every native method of com.sellelor.uc.base.file.FileTransportFS calls the static method
 * of the same name in the Java stand-in filetransport.standin.FileTransportLibrary (stubs/java),
 * which does the work over HTTP to the file server.
 */
#include <jni.h>

static jclass standin(JNIEnv *env) {
    return (*env)->FindClass(env, "filetransport/standin/FileTransportLibrary");
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsInit(JNIEnv *env, jclass clazz, jint a, jint b, jint c, jstring d) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsInit", "(IIILjava/lang/String;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a, b, c, d);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsLoginComplete(JNIEnv *env, jclass clazz, jstring a, jobject b) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsLoginComplete", "(Ljava/lang/String;Ljava/lang/Object;)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a, b);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsUpload(JNIEnv *env, jclass clazz, jstring a, jstring b, jlong c, jstring d, jint e, jint f, jint g) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsUpload", "(Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;III)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c, d, e, f, g);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsUploadEx(JNIEnv *env, jclass clazz, jstring a, jstring b, jlong c, jstring d, jint e, jint f, jint g) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsUploadEx", "(Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;III)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c, d, e, f, g);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsDownload(JNIEnv *env, jclass clazz, jstring a, jstring b, jstring c, jobject d) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsDownload", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Object;)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c, d);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsGetDownloadUrl(JNIEnv *env, jclass clazz, jstring a, jstring b, jlong c) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsGetDownloadUrl", "(Ljava/lang/String;Ljava/lang/String;J)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a, b, c);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsDecryptDownloadUrl(JNIEnv *env, jclass clazz, jstring a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsDecryptDownloadUrl", "(Ljava/lang/String;)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsSecretDownloadUrl(JNIEnv *env, jclass clazz, jstring a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsSecretDownloadUrl", "(Ljava/lang/String;)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_cancelDownload(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "cancelDownload", "(J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_cancelUpload(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "cancelUpload", "(J)J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m, a);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsUnInit(JNIEnv *env, jclass clazz) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "fsUnInit", "()J");
    if (m == NULL) return 0;
    return (*env)->CallStaticLongMethod(env, sc, m);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_isFileDownloading(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "isFileDownloading", "(J)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_isFileUploading(JNIEnv *env, jclass clazz, jlong a) {
    jclass sc = standin(env);
    if (sc == NULL) return 0;
    jmethodID m = (*env)->GetStaticMethodID(env, sc, "isFileUploading", "(J)Landroid/content/ContentValues;");
    if (m == NULL) return 0;
    return (*env)->CallStaticObjectMethod(env, sc, m, a);
}
