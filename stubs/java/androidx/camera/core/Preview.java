package androidx.camera.core;

/** Stand-in for CameraX's preview use case, shown on a PreviewView's surface provider. */
public class Preview extends UseCase {

    /** Where the preview is shown. */
    public interface SurfaceProvider {
    }

    public SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** The builder. */
    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
