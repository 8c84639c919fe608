package f.e.e.b.b;

/** Stand-in for the face detector's options (see d_2): the builder a sets modes (b, c) and builds (a). */
public class e_2 {

    /** The builder. */
    public static class a {
        public a b(int mode) {
            return this;
        }

        public a c(int mode) {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
