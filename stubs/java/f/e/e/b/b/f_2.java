package f.e.e.b.b;

import android.graphics.PointF;

/** Stand-in for a face's landmark (see d_2, the face detector): a, its position. */
public class f_2 {

    private final PointF position;

    public f_2(PointF position) {
        this.position = position;
    }

    public PointF a() {
        return position;
    }
}
