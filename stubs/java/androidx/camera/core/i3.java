package androidx.camera.core;

/** Stand-in for CameraX's preview use case, shown on a PreviewView's surface provider. */
public class i3 extends UseCase {

    /** Where the preview is shown. */
    public interface SurfaceProvider {
    }

    public SurfaceProvider surfaceProvider;

    public void W(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** The builder. */
    public static class b_2 {
        public i3 c() {
            return new i3();
        }
    }
}
