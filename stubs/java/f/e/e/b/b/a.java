package f.e.e.b.b;

import android.graphics.Rect;

import java.util.Map;

/**
 * Stand-in for a detected face (see d_2, the face detector): a, its box; c, d, e, its head angles
 * about x, y and z; f, a landmark by type; g and h, the left and right eyes' open probabilities;
 * i, its tracking id.
 */
public class a {

    private final Rect box;
    private final float[] angles;
    private final Map<Integer, f_2> landmarks;
    private final Float leftEyeOpen;
    private final Float rightEyeOpen;
    private final Integer trackingId;

    public a(Rect box, float[] angles, Map<Integer, f_2> landmarks, Float leftEyeOpen, Float rightEyeOpen,
             Integer trackingId) {
        this.box = box;
        this.angles = angles;
        this.landmarks = landmarks;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.trackingId = trackingId;
    }

    public Rect a() {
        return box;
    }

    public float c() {
        return angles[0];
    }

    public float d() {
        return angles[1];
    }

    public float e() {
        return angles[2];
    }

    public f_2 f(int type) {
        return landmarks.get(type);
    }

    public Float g() {
        return leftEyeOpen;
    }

    public Float h() {
        return rightEyeOpen;
    }

    public Integer i() {
        return trackingId;
    }
}
