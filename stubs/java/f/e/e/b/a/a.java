package f.e.e.b.a;

import android.content.Context;
import android.media.Image;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the face detector's input image (the face detection library isn't served): b, from
 * a photo file; c, from a camera frame and its rotation.
 */
public class a {

    public final int width;
    public final int height;
    public final int rotation;

    private a(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /** A photo that can't be read throws, as the library does. */
    public static a b(Context context, Uri uri) throws IOException {
        if (!new File(uri.getPath()).isFile()) {
            throw new IOException("No photo at " + uri);
        }
        return new a(0, 0, 0);
    }

    public static a c(Image image, int rotation) {
        return new a(image.getWidth(), image.getHeight(), rotation);
    }
}
