package androidx.camera.core;

import java.util.concurrent.Executor;

/** Stand-in for CameraX's image analysis use case: a bound camera hands its frames to the analyzer. */
public class ImageAnalysis extends UseCase {

    /** Only the latest frame is kept while the analyzer is busy. */
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    /** The analyzer: analyze takes a frame and closes it when done. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public Executor executor;
    public Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** The builder; only the latest frame is kept, whatever the back-pressure strategy. */
    public static class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
