/*
 * Thin Java wrappers that forward face detection calls to native methods, with the static block
 * loading the FaceDetection library once, when the class is first initialized, so those methods
 * can resolve.
 */
package com.oppo.libcall;

public class FaceDetectionJni {
    public native int nativeCreateFaceDetector();
    public native int nativeDoFaceDetection(byte[] yuvbuffer,int width,int height,int bbpnum );
    public native void nativeDestroyFaceDetector();
    
    static {
        System.loadLibrary("FaceDetection");
    }
	public int createFaceDetector() {
		return nativeCreateFaceDetector();
	}
	public int doFaceDetection(byte[] yuvbuffer,int width,int height,int bbpnum) {
		return nativeDoFaceDetection(yuvbuffer,width,height,bbpnum);
	}
	public void destroyFaceDetector() {
		nativeDestroyFaceDetector();
	}
	
}
