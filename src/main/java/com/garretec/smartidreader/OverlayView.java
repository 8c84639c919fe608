/*
 * Draws green outlines over a view for the quadrangles in a recognition result. updateResults
 * rebuilds the outline list from the match results and then from every raw field of each
 * segmentation result. Each corner is mapped through the scale and offsets in effect at that
 * moment. onDraw then strokes every stored outline as four closed edges with one shared paint.
 */
package com.garretec.smartidreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import biz.garretec.smartid.swig.MatchResult;
import biz.garretec.smartid.swig.MatchResultVector;
import biz.garretec.smartid.swig.Quadrangle;
import biz.garretec.smartid.swig.RecognitionResult;
import biz.garretec.smartid.swig.SegmentationResult;
import biz.garretec.smartid.swig.SegmentationResultVector;
import biz.garretec.smartid.swig.StringVector;

import java.util.ArrayList;
import java.util.List;

public class OverlayView extends View{

    Paint strokePaint = new Paint();
    private List<QuadOutline> quads = new ArrayList<QuadOutline>();
    /**
     * Factor from engine coordinates to view pixels; 1.0 by default, meaning no resizing.
     */
    private float scale = 1.0f;
    /**
     * Added to each scaled coordinate: a point (100, 50) at scale 2 lands at (200 + offsetX, 100 +
     * offsetY).
     */
    private int offsetX = 0;
    private int offsetY = 0;


    public OverlayView(Context context) {
        super(context);
        this.strokePaint.setColor(Color.GREEN);
        this.strokePaint.setStrokeWidth(3.0f);
    }

    public void updateResults(RecognitionResult result) {
        // Old outlines are dropped first, so a null result leaves the overlay empty.
        this.quads.clear();
        if(result == null)
            return;

        MatchResultVector mr = result.GetMatchResults();


        for(int i = 0; i < mr.size(); i++) {
            MatchResult m = mr.get(i);
            Quadrangle q = m.GetQuadrangle();
            QuadOutline outline = new QuadOutline(q);
            this.quads.add(outline);
        }

        SegmentationResultVector sr = result.GetSegmentationResults();

        // Segmentation outlines are appended after the match outlines, one for each raw field
        // name, with the quadrangle looked up by that name.
        for(int i = 0; i < sr.size(); i++) {
            SegmentationResult r = sr.get(i);
            StringVector fieldsNames = r.GetRawFieldsNames();
            for(int j = 0; j < fieldsNames.size(); j++) {
                Quadrangle q = r.GetRawFieldQuadrangle(fieldsNames.get(j));
                QuadOutline outline = new QuadOutline(q);
                this.quads.add(outline);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Outlines are drawn in the order they were added, match outlines first, all with the same
        // green 3-pixel stroke.
        for (QuadOutline quad : quads) {
            quad.drawOn(canvas, strokePaint);
        }
    }

    /**
     * Only stores the factor; outlines already built keep their old coordinates until
     * updateResults runs again.
     */
    public void setDrawingScale(float scale) {
        this.scale = scale;
    }

    /**
     * Holds one quadrangle already converted to view coordinates, using the outer view's scale and
     * offsets as they stand at construction.
     */
    private class QuadOutline {
        private PointF corner0, corner1, corner2, corner3;

        public QuadOutline(Quadrangle quad) {
            corner0 = new PointF();
            corner1 = new PointF();
            corner3 = new PointF();
            corner2 = new PointF();

            corner0.x = (float) quad.GetPoint(0).getX() * scale + offsetX;
            corner0.y = (float) quad.GetPoint(0).getY() * scale + offsetY;

            corner1.x = (float) quad.GetPoint(1).getX() * scale + offsetX;
            corner1.y = (float) quad.GetPoint(1).getY() * scale + offsetY;

            corner2.x = (float) quad.GetPoint(2).getX() * scale + offsetX;
            corner2.y = (float) quad.GetPoint(2).getY() * scale + offsetY;

            corner3.x = (float) quad.GetPoint(3).getX() * scale + offsetX;
            corner3.y = (float) quad.GetPoint(3).getY() * scale + offsetY;
        }

        /**
         * Joins the corners in the order 0-1-2-3 and back to 0, so the engine's point order
         * decides the drawn shape.
         */
        public void drawOn(Canvas canvas, Paint strokePaint) {
            canvas.drawLine(corner0.x, corner0.y, corner1.x, corner1.y, strokePaint);
            canvas.drawLine(corner1.x, corner1.y, corner2.x, corner2.y, strokePaint);
            canvas.drawLine(corner2.x, corner2.y, corner3.x, corner3.y, strokePaint);
            canvas.drawLine(corner3.x, corner3.y, corner0.x, corner0.y, strokePaint);
        }
    }
}
