package com.talnonor.FaceDetection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A view which renders a series of custom graphics to be overlaid on top of an associated preview
 *  (i.e., the camera preview). The creator can add graphics objects and clear them, triggering
 *  the appropriate drawing and invalidation within the view.
 *
 * <p>Supports scaling and mirroring of the graphics relative the camera's preview properties. The
 * idea is that detection items are expressed in terms of a preview size, but need to be scaled up
 * to the full view size, and also mirrored in the case of the front-facing camera.
 *
 * <p>Associated {@link Graphic} items should use the following methods to convert to view
 * coordinates for the graphics that are drawn:
 *
 * <ol>
 * <li>{@link Graphic#scale(float)} adjusts the size of the supplied value from the preview scale
 * to the view scale.
 * <li>{@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} adjust the
 * coordinate from the preview's coordinate system to the view coordinate system.
 * </ol>
 */
public class GraphicOverlay extends View {
  /**
   * Guards graphics and image info; onDraw holds it while drawing, so adds and clears from other
   * threads wait for the frame to finish.
   */
  private final Object lock = new Object();
  private final List<Graphic> graphics = new ArrayList<>();
  // Matrix for transforming from image coordinates to overlay view coordinates.
  private final Matrix matrix = new Matrix();

  // The factor of overlay View size to image size. Anything in the image coordinates need to be
  // scaled by this amount to fit with the area of overlay View.
  private float scale = 1.0f;
  // The number of horizontal pixels needed to be cropped on each side to fit the image with the
  // area of overlay View after scaling.
  private float offsetX;
  // The number of vertical pixels needed to be cropped on each side to fit the image with the
  // area of overlay View after scaling.
  private float offsetY;
  private int imageWidth;
  private int imageHeight;

  // Whether the overlay View is mirrored. In the case of the front camera the image is mirrored.
  private boolean mirrored;
  /**
   * Starts true so the first draw computes the transform; layout changes and new image info set it
   * again.
   */
  private boolean dirty = true;

  private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    dirty = true;
  }

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A size change alters scale and offsets, so the transform is recomputed on the next draw.
    addOnLayoutChangeListener(this::onLayoutChanged);
  }

  /**
   * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
   * this and implement the {@link Graphic#draw(Canvas)} method to define the
   * graphics element. Add instances to the overlay using {@link GraphicOverlay#addGraphic(Graphic)}.
   */
  public abstract static class Graphic {
    private final GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    /** Draw the graphic on the supplied canvas. Drawing should use the following methods to
     * convert to view coordinates for the graphics that are drawn:
     *
     * <ol>
     * <li>{@link Graphic#scale(float)} adjusts the size of the supplied value from the image
     * scale to the view scale.
     * <li>{@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} adjust the
     * coordinate from the image's coordinate system to the view coordinate system.
     * </ol>
     *
     * @param canvas drawing canvas
     */
    public abstract void draw(Canvas canvas);

    /**
     * Adjusts the supplied value from the image scale to the view scale.
     */
    public float scale(float imagePixel) {
      return imagePixel * overlay.scale ;
    }

    /**
     * Adjusts the x coordinate from the image's coordinate system to the view coordinate system.
     */
    public float translateX(float x) {
      if (overlay.mirrored) {
        // Mirrors around the view width after cropping, e.g. width 1080, scaled x 100 and offset 0
        // gives 980.
        return overlay.getWidth() - (scale(x) - overlay.offsetX);
      } else {
        return scale(x) - overlay.offsetX;
      }
    }

    /**
     * Adjusts the y coordinate from the image's coordinate system to the view coordinate system.
     */
    public float translateY(float y) {
      return scale(y) - overlay.offsetY;
    }
  }

  private void updateMatrix() {
    // Skips work until image dimensions are known; without this the aspect ratio would be infinite
    // or NaN.
    if (!dirty || imageWidth <= 0 || imageHeight <= 0) {
      return;
    }

    // Example: view 1080x1920 (0.5625) and image 480x640 (0.75). The image is relatively wider, so
    // scale is 1920/640 = 3, displayed width is 1440 and offsetX is (1440-1080)/2 = 180.
    float viewAspectRatio = (float) getWidth() / getHeight();
    float imageAspectRatio = (float) imageWidth / imageHeight;
    offsetX = 0;
    offsetY = 0;

    // The image fills the view in both directions and the overflow is split evenly, so half is
    // cropped from each side.
    if (viewAspectRatio > imageAspectRatio) {
      // The image needs to be vertically cropped to be displayed in this view.
      scale = (float) getWidth() / imageWidth;
      float displayedHeight = getWidth() / imageAspectRatio;
      offsetY = (displayedHeight - getHeight()) / 2.0f;
    } else {
      // The image needs to be horizontally cropped to be displayed in this view.
      scale = (float) getHeight() / imageHeight;
      float displayedWidth = getHeight() * imageAspectRatio;
      offsetX = (displayedWidth - getWidth()) / 2.0f;
    }

    matrix.reset();
    matrix.setScale(scale, scale);
    // Order matters: scale first, then shift by the crop offsets, then mirror about the view
    // center.
    matrix.postTranslate(-offsetX, -offsetY);

    if (mirrored) {
      matrix.postScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
    }

    dirty = false;
  }

  /** Removes all graphics from the overlay. */
  public void clearGraphics() {
    synchronized (lock) {
      graphics.clear();
    }
    // postInvalidate may be called from any thread; addGraphic does not request a redraw on its
    // own.
    postInvalidate();
  }

  /** Adds a graphic to the overlay. */
  public void addGraphic(Graphic graphic) {
    synchronized (lock) {
      graphics.add(graphic);
    }
  }

  /**
   * Returns the image height.
   */
  public int getImageHeight() { return imageHeight; }

  /**
   * Returns the image width.
   */
  public int getImageWidth() {
    return imageWidth;
  }

  /**
   * Sets the camera attributes for size and facing direction, which informs how to transform
   * image coordinates later.
   */
  public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
    // The three fields change together under the lock, so a draw never sees a new width with an
    // old height or facing.
    synchronized (lock) {
      this.imageWidth = imageWidth;
      this.imageHeight = imageHeight;
      this.mirrored = isFlipped;
      dirty = true;
    }
    this.postInvalidate();
  }

  /** Draws the overlay with its associated graphic objects. */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (lock) {
      // Runs under the lock, so the transform and the list of graphics stay consistent for a whole
      // frame.
      updateMatrix();
      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }
}
