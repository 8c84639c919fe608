package com.google.mlkit.vision.face;

/** Stand-in for the face detector's options (see FaceDetector): the builder sets modes and builds. */
public class FaceDetectorOptions {

    public static final int LANDMARK_MODE_NONE = 1;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    /** The builder. */
    public static class Builder {
        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}
