package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

/** Stand-in for CameraX's image analysis use case: a bound camera hands its frames to the analyzer. */
public class r2 extends UseCase {

    /** The analyzer: b analyzes a frame and closes it when done; a is its target resolution. */
    public interface a {
        void b(y2 image);

        Size a();
    }

    public Executor executor;
    public a analyzer;

    public void X(Executor executor, a analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** The builder; f sets the back-pressure strategy, and only the latest frame is kept. */
    public static class c_2 {
        public c_2 f(int strategy) {
            return this;
        }

        public r2 c() {
            return new r2();
        }
    }
}
