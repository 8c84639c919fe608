package androidx.camera.core;

/** Stand-in for CameraX's bound camera: a, its info (f, has a flash); b, its control (f, the torch). */
public class z1 {

    /** The camera's info. */
    public class Info {
        public boolean f() {
            return back;
        }
    }

    /** The camera's control. */
    public class Control {
        public void f(boolean on) {
            torch = on;
        }
    }

    /** Only the back camera has a flash. */
    public final boolean back;
    public volatile boolean torch;

    public z1(boolean back) {
        this.back = back;
    }

    public Info a() {
        return new Info();
    }

    public Control b() {
        return new Control();
    }
}
