package com.google.mlkit.vision.common;

import android.content.Context;
import android.media.Image;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the face detector's input image, from a photo file, or from a camera frame and its
 * rotation. ML Kit's own (vision-common) is served, but it reads a frame's planes and needs ML Kit's
 * runtime (MlKitContext) started, and the face detector that takes it isn't served.
 */
public class InputImage {

    public final int width;
    public final int height;
    public final int rotation;

    private InputImage(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /** A photo that can't be read throws, as the library does. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        if (!new File(uri.getPath()).isFile()) {
            throw new IOException("No photo at " + uri);
        }
        return new InputImage(0, 0, 0);
    }

    public static InputImage fromMediaImage(Image image, int rotation) {
        return new InputImage(image.getWidth(), image.getHeight(), rotation);
    }
}
