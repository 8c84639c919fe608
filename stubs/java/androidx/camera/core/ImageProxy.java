package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;

/** Stand-in for CameraX's frame: its media image, its info (the rotation), closed when done. */
public class ImageProxy {

    /** The frame's info. */
    public static class ImageInfo {
        private final int rotation;

        ImageInfo(int rotation) {
            this.rotation = rotation;
        }

        public int getRotationDegrees() {
            return rotation;
        }
    }

    private final FrameImage image;
    private final ImageInfo info;
    private final Runnable onClose;

    public ImageProxy(int width, int height, int rotation, Runnable onClose) {
        image = new FrameImage(width, height);
        info = new ImageInfo(rotation);
        this.onClose = onClose;
    }

    public Image getImage() {
        return image;
    }

    public ImageInfo getImageInfo() {
        return info;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void close() {
        onClose.run();
    }

    /** The frame as a media image: its size only. */
    static class FrameImage extends Image {
        private final int width;
        private final int height;

        FrameImage(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // Always zero here, where a real camera frame carries its capture time.
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            // Android gives a YUV_420_888 image three planes; this stub gives none, so no pixel
            // data can be read from a frame.
            return new Plane[0];
        }

        @Override
        public void close() {
        }
    }
}
