package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face detector (the face detection library isn't served): process finds in an image the
 * faces that the host says are in view of the camera.
 */
public class FaceDetector {

    private static volatile List<Face> inView = new ArrayList<>();

    /** The faces in view from now on. */
    public static void setFacesInView(List<Face> faces) {
        inView = new ArrayList<>(faces);
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.forResult(new ArrayList<>(inView));
    }
}
