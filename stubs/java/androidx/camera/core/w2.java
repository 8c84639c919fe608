package androidx.camera.core;

/** Stand-in for CameraX's image capture error. */
public class w2 extends Exception {

    public w2(String message) {
        super(message);
    }
}
