package androidx.camera.core;

import android.media.Image;

/** Stand-in for CameraX's frame: g0 its media image, X its info (b, the rotation), close when done. */
public class y2 {

    /** The frame's info. */
    public static class Info {
        private final int rotation;

        Info(int rotation) {
            this.rotation = rotation;
        }

        public int b() {
            return rotation;
        }
    }

    private final FrameImage image;
    private final Info info;
    private final Runnable onClose;

    public y2(int width, int height, int rotation, Runnable onClose) {
        image = new FrameImage(width, height);
        info = new Info(rotation);
        this.onClose = onClose;
    }

    public Image g0() {
        return image;
    }

    public Info X() {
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
            return 35; // YUV_420_888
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
            return new Plane[0];
        }

        @Override
        public void close() {
        }
    }
}
