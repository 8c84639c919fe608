package androidx.camera.core;

/** Stand-in for CameraX's bound camera: its info (has it a flash) and its control (the torch). */
public class Camera {

    /** The camera's info. */
    public class CameraInfo {
        public boolean hasFlashUnit() {
            return back;
        }
    }

    /** The camera's control. */
    public class CameraControl {
        public void enableTorch(boolean on) {
            torch = on;
        }
    }

    /** Only the back camera has a flash. */
    public final boolean back;
    public volatile boolean torch;

    public Camera(boolean back) {
        this.back = back;
    }

    public CameraInfo getCameraInfo() {
        return new CameraInfo();
    }

    public CameraControl getCameraControl() {
        return new CameraControl();
    }
}
