package com.google.mlkit.vision.face;

import android.graphics.PointF;

/** Stand-in for a face's landmark (see FaceDetector): the numbers of the types, and its position. */
public class FaceLandmark {

    public static final int MOUTH_BOTTOM = 0;
    public static final int LEFT_EAR = 3;
    public static final int LEFT_EYE = 4;
    public static final int MOUTH_LEFT = 5;
    public static final int NOSE_BASE = 6;
    public static final int RIGHT_EAR = 9;
    public static final int RIGHT_EYE = 10;
    public static final int MOUTH_RIGHT = 11;

    private final PointF position;

    public FaceLandmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
