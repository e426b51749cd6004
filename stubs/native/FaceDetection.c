/*
 * Stand-in for libFaceDetection, the maker's native face detector (not the product): the three
 * JNI functions of com.oppo.libcall.FaceDetectionJni. A frame "holds a face" when the mean of its
 * first width*height (luma) bytes, no more than the array holds, is at or above the threshold
 * below; no face is found while no detector is created.
 */
#include <jni.h>

#define FACE_LUMA_THRESHOLD 100

static int created = 0;

JNIEXPORT jint JNICALL Java_com_oppo_libcall_FaceDetectionJni_nativeCreateFaceDetector(JNIEnv *env, jobject self)
{
    created = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_oppo_libcall_FaceDetectionJni_nativeDoFaceDetection(JNIEnv *env, jobject self,
        jbyteArray yuv, jint width, jint height, jint bbpnum)
{
    if (!created || yuv == NULL || width <= 0 || height <= 0) {
        return 0;
    }
    jsize length = (*env)->GetArrayLength(env, yuv);
    long long count = (long long) width * height;
    if (count > length) {
        count = length;
    }
    if (count == 0) {
        return 0;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, yuv, NULL);
    if (bytes == NULL) {
        return 0;
    }
    long long sum = 0;
    for (long long i = 0; i < count; i++) {
        sum += (unsigned char) bytes[i];
    }
    (*env)->ReleaseByteArrayElements(env, yuv, bytes, JNI_ABORT);
    return sum >= (long long) FACE_LUMA_THRESHOLD * count ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_oppo_libcall_FaceDetectionJni_nativeDestroyFaceDetector(JNIEnv *env, jobject self)
{
    created = 0;
}
