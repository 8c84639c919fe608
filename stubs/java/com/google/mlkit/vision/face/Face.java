package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.Map;

/**
 * Stand-in for a detected face (see FaceDetector): its box, its head angles about x, y and z, its
 * landmarks by type, the left and right eyes' open probabilities and its tracking id.
 */
public class Face {

    private final Rect box;
    private final float[] angles;
    private final Map<Integer, FaceLandmark> landmarks;
    private final Float leftEyeOpen;
    private final Float rightEyeOpen;
    private final Integer trackingId;

    public Face(Rect box, float[] angles, Map<Integer, FaceLandmark> landmarks, Float leftEyeOpen, Float rightEyeOpen,
             Integer trackingId) {
        this.box = box;
        this.angles = angles;
        this.landmarks = landmarks;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.trackingId = trackingId;
    }

    public Rect getBoundingBox() {
        return box;
    }

    public float getHeadEulerAngleX() {
        return angles[0];
    }

    public float getHeadEulerAngleY() {
        return angles[1];
    }

    public float getHeadEulerAngleZ() {
        return angles[2];
    }

    public FaceLandmark getLandmark(int type) {
        return landmarks.get(type);
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public Integer getTrackingId() {
        return trackingId;
    }
}
