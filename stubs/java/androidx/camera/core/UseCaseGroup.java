package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for CameraX's group of use cases bound together. */
public class UseCaseGroup {

    public final List<UseCase> useCases = new ArrayList<>();

    /** The builder. */
    public static class Builder {
        private final UseCaseGroup group = new UseCaseGroup();

        public Builder setViewPort(ViewPort viewPort) {
            // Ignores the view port, which CameraX keeps to crop outputs.
            return this;
        }

        public Builder addUseCase(UseCase useCase) {
            group.useCases.add(useCase);
            return this;
        }

        public UseCaseGroup build() {
            return group;
        }
    }
}
