package f.e.e.b.b;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face detector (the face detection library isn't served): I finds in an image the
 * faces that the host says are in view of the camera.
 */
public class d_2 {

    private static volatile List<a> inView = new ArrayList<>();

    /** The faces in view from now on. */
    public static void setFacesInView(List<a> faces) {
        inView = new ArrayList<>(faces);
    }

    public Task<List<a>> I(f.e.e.b.a.a image) {
        return Tasks.forResult(new ArrayList<>(inView));
    }
}
