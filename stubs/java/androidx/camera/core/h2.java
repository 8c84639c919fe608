package androidx.camera.core;

/** Stand-in for CameraX's camera selector: a, the front camera; b, the back one. */
public final class h2 {

    public static final h2 a = new h2(false);
    public static final h2 b = new h2(true);

    public final boolean back;

    private h2(boolean back) {
        this.back = back;
    }
}
