package com.google.mlkit.vision.face;

/** Stand-in for the face detection library's entry point: getClient gives a detector. */
public final class FaceDetection {

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
