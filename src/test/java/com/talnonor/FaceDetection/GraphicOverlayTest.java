/*
 * Checks how GraphicOverlay places points of a 480x640 image in views of two shapes: it scales to
 * fill the view, crops the overflow evenly on both sides, and mirrors x when asked.
 */
package com.talnonor.FaceDetection;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphicOverlayTest {

    /** The point's view coordinates, once the overlay of this size has drawn an image of 480x640. */
    private static float[] placed(int width, int height, boolean mirrored, float x, float y) {
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, width, height);
        overlay.setImageSourceInfo(480, 640, mirrored);
        GraphicOverlay.Graphic graphic = new GraphicOverlay.Graphic(overlay) {
            @Override
            public void draw(Canvas canvas) {
            }
        };
        // The overlay is drawn once before the points are converted, because the method requires
        // the overlay to have drawn first.
        overlay.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return new float[]{graphic.translateX(x), graphic.translateY(y)};
    }

    @Test
    public void scalesToFillTheViewCroppingTheOverflowAndMirrorsForTheFrontCamera() {
        // A tall view: scale 470 / 640, 16.25 cropped on each side.
        assertEquals(160f, placed(320, 470, false, 240, 320)[0], 0.01f);
        // Scale 470/640 ≈ 0.734: y 320 × 0.734 = 235, and x 240 × 0.734 = 176.25, less 16.25
        // cropped, = 160 above.
        assertEquals(235f, placed(320, 470, false, 240, 320)[1], 0.01f);
        assertEquals(320f - (100 * 470f / 640 - 16.25f), placed(320, 470, true, 100, 320)[0], 0.01f);
        // A wide view: scale 640 / 480, the height cropped.
        assertEquals(150f, placed(640, 300, false, 240, 320)[1], 0.01f);
        // No horizontal crop here, so mirroring is simply the view width minus the scaled x.
        assertEquals(640f - 100 * 640f / 480, placed(640, 300, true, 100, 320)[0], 0.01f);
    }
}
