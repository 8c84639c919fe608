package com.talnonor.FaceDetection;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

/**
 * Draws one face as a centre dot, a box, a label strip and selected landmarks, using overlay
 * coordinates.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
  private static final int[][] COLOR_PAIRS = new int[][]{
    {Color.BLACK, Color.WHITE},
    {Color.WHITE, Color.MAGENTA},
    {Color.BLACK, Color.LTGRAY},
    {Color.WHITE, Color.RED},
    {Color.WHITE, Color.BLUE},
    {Color.WHITE, Color.DKGRAY},
    {Color.BLACK, Color.CYAN},
    {Color.BLACK, Color.YELLOW},
    {Color.WHITE, Color.BLACK},
    {Color.BLACK, Color.GREEN},
  };
  private static final int COLOR_CHOICES = COLOR_PAIRS.length;
  private static final float TEXT_SIZE = 30.0f;
  private static final float STROKE_WIDTH = 5.0f;

  private final Paint pointPaint;
  private volatile Face face;
  private final Paint[] textPaints;
  private final Paint[] strokePaints;
  private final Paint[] fillPaints;

  FaceGraphic(GraphicOverlay overlay, Face face) {
    super(overlay);
    this.face = face;
    pointPaint = new Paint();
    pointPaint.setColor(Color.WHITE);

    final int numColors = COLOR_PAIRS.length;
    textPaints = new Paint[numColors]; 
    strokePaints = new Paint[numColors]; 
    fillPaints = new Paint[numColors];

    for (int i = 0; i < numColors; i++) {
      textPaints[i] = new Paint();
      textPaints[i].setColor(COLOR_PAIRS[i][0]);
      textPaints[i].setTextSize(TEXT_SIZE);

      strokePaints[i] = new Paint();
      strokePaints[i].setColor(COLOR_PAIRS[i][1]);
      strokePaints[i].setStyle(Paint.Style.STROKE);
      strokePaints[i].setStrokeWidth(STROKE_WIDTH);

      fillPaints[i] = new Paint();
      fillPaints[i].setColor(COLOR_PAIRS[i][1]);
      fillPaints[i].setStyle(Paint.Style.FILL);
    }
  }

  private void drawLandmark(Canvas canvas, int type) {
    FaceLandmark landmark = face.getLandmark(type);
    if (landmark != null) {
      canvas.drawCircle(
              translateX(landmark.getPosition().x), translateY(landmark.getPosition().y), 8, pointPaint);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    // The volatile field is read once so that the whole draw uses the same face.
    Face face = this.face;
    if (face == null) {
      return;
    }

    float x = translateX(face.getBoundingBox().centerX());
    float y = translateY(face.getBoundingBox().centerY());

    // Draw a dot in the face's center
    canvas.drawCircle(x, y, 8, pointPaint);

    // The box is half of the bounding box scaled to each side of the translated centre.
    float left = x - scale(face.getBoundingBox().width() / 2.0f);
    float top = y - scale(face.getBoundingBox().height() / 2.0f);
    float right = x + scale(face.getBoundingBox().width() / 2.0f);
    float bottom = y + scale(face.getBoundingBox().height() / 2.0f);

    float lineHeight = TEXT_SIZE + STROKE_WIDTH;
    // With no tracking id, the label strip has zero height and so does not show.
    float yLabelOffset = face.getTrackingId() == null ? 0 : -lineHeight;

    // Decide color based on face ID
    int colorID = face.getTrackingId() == null ? 0 : Math.abs(face.getTrackingId() % COLOR_CHOICES);

    // colorID is the absolute value of the tracking id % 10, so 23 gives 3 and -7 gives 7. The label
    // strip reaches from 5 left of the box to textWidth plus 10 past its left edge.
    float textWidth = textPaints[colorID].measureText("ID: " + face.getTrackingId());
    canvas.drawRect(
            left - STROKE_WIDTH, top + yLabelOffset, left + textWidth + (2 * STROKE_WIDTH), top, fillPaints[colorID]);

    canvas.drawRect(left, top, right, bottom, strokePaints[colorID]);
    drawLandmark(canvas, FaceLandmark.LEFT_EYE);
    drawLandmark(canvas, FaceLandmark.RIGHT_EYE);
    drawLandmark(canvas, FaceLandmark.MOUTH_BOTTOM);
    drawLandmark(canvas, FaceLandmark.MOUTH_LEFT);
    drawLandmark(canvas, FaceLandmark.MOUTH_RIGHT);
    drawLandmark(canvas, FaceLandmark.LEFT_EAR);
    drawLandmark(canvas, FaceLandmark.RIGHT_EAR);
  }
}
