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
public class v2 extends UseCase {

    public volatile boolean bound;

    /** Takes a photo into the options' file and reports on the executor. */
    public void B0(o_2 options, Executor executor, n_2 callback) {
        try (OutputStream out = new FileOutputStream(options.file)) {
            if (!bound) {
                throw new IOException("Camera is not bound");
            }
            Bitmap photo = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GRAY);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            executor.execute(() -> callback.a(new p_2(Uri.fromFile(options.file))));
        } catch (IOException e) {
            executor.execute(() -> callback.b(new w2(e.getMessage())));
        }
    }

    /** The builder. */
    public static class h_2 {
        public v2 c() {
            return new v2();
        }
    }

    /** Where a photo is saved. */
    public static class o_2 {
        final File file;

        o_2(File file) {
            this.file = file;
        }

        /** The builder. */
        public static class a {
            private final File file;

            public a(File file) {
                this.file = file;
            }

            public o_2 a() {
                return new o_2(file);
            }
        }
    }

    /** The callback: a when saved, b on an error. */
    public interface n_2 {
        void a(p_2 outputFileResults);

        void b(w2 exception);
    }

    /** What was saved: a, its URI. */
    public static class p_2 {
        private final Uri uri;

        p_2(Uri uri) {
            this.uri = uri;
        }

        public Uri a() {
            return uri;
        }
    }
}
