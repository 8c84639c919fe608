package f.e.e.b.b;

/** Stand-in for the face detection library's entry point: a gives a detector. */
public final class c_2 {

    public static d_2 a(e_2 options) {
        return new d_2();
    }
}
