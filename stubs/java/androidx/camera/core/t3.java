package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for CameraX's group of use cases bound together. */
public class t3 {

    public final List<UseCase> useCases = new ArrayList<>();

    /** The builder: c sets the view port, a adds a use case, b builds. */
    public static class a {
        private final t3 group = new t3();

        public a c(ViewPort viewPort) {
            return this;
        }

        public a a(UseCase useCase) {
            group.useCases.add(useCase);
            return this;
        }

        public t3 b() {
            return group;
        }
    }
}
