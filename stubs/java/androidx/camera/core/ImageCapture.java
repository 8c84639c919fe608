package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

/** Stand-in for CameraX's image capture use case: a bound camera saves each photo as a small JPEG file. */
public class ImageCapture extends UseCase {

    public volatile boolean bound;

    /** Takes a photo into the options' file and reports on the executor. */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        try (OutputStream out = new FileOutputStream(options.file)) {
            if (!bound) {
                throw new IOException("Camera is not bound");
            }
            Bitmap photo = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GRAY);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            executor.execute(() -> callback.onImageSaved(new OutputFileResults(Uri.fromFile(options.file))));
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(e.getMessage())));
        }
    }

    /** The builder. */
    public static class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    /** Where a photo is saved. */
    public static class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        /** The builder. */
        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    /** The callback: when saved, or on an error. */
    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /** What was saved: its URI. */
    public static class OutputFileResults {
        private final Uri uri;

        OutputFileResults(Uri uri) {
            this.uri = uri;
        }

        public Uri getSavedUri() {
            return uri;
        }
    }
}
