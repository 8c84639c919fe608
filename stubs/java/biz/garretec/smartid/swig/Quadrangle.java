package biz.garretec.smartid.swig;

/** Stand-in for the document engine's quadrangle: a rectangle's corners in order around it. */
public class Quadrangle {

    private final Point[] points;

    public Quadrangle(double left, double top, double right, double bottom) {
        points = new Point[]{new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
    }

    public Point GetPoint(int index) {
        return points[index];
    }
}
