package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.UseCase;
import androidx.camera.core.h2;
import androidx.camera.core.r2;
import androidx.camera.core.t3;
import androidx.camera.core.v2;
import androidx.camera.core.y2;
import androidx.camera.core.z1;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for CameraX's camera provider (the phone's camera is a device that isn't here): c gives
 * the app's provider, a binds a group of use cases to the front or back camera, k unbinds. While bound,
 * the camera hands a 640x480 frame every 100 ms to the analysis use case's analyzer on its
 * executor, once the one before is closed, and saves photos for the capture use case.
 */
public class e_2 {

    private static final Map<Context, e_2> providers = new WeakHashMap<>();
    private final ScheduledExecutorService frames = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> framing;
    private t3 bound;
    private z1 camera;

    /** The provider of the app (one a process, as the app sees it). */
    public static synchronized ListenableFuture<e_2> c(Context context) {
        return Futures.immediateFuture(providers.computeIfAbsent(context.getApplicationContext(), app -> new e_2()));
    }

    /** The app's camera bound now, or null. */
    public static z1 boundCamera(Context context) throws Exception {
        return c(context).get().camera;
    }

    public synchronized z1 a(LifecycleOwner owner, h2 selector, t3 group) {
        k();
        bound = group;
        camera = new z1(selector.back);
        AtomicBoolean inUse = new AtomicBoolean();
        for (UseCase useCase : group.useCases) {
            if (useCase instanceof v2) {
                ((v2) useCase).bound = true;
            } else if (useCase instanceof r2) {
                r2 analysis = (r2) useCase;
                int rotation = selector.back ? 90 : 270;
                framing = frames.scheduleWithFixedDelay(() -> {
                    if (analysis.analyzer != null && inUse.compareAndSet(false, true)) {
                        analysis.executor.execute(() -> analysis.analyzer.b(
                                new y2(640, 480, rotation, () -> inUse.set(false))));
                    }
                }, 0, 100, TimeUnit.MILLISECONDS);
            }
        }
        return camera;
    }

    public synchronized void k() {
        if (framing != null) {
            framing.cancel(false);
            framing = null;
        }
        if (bound != null) {
            for (UseCase useCase : bound.useCases) {
                if (useCase instanceof v2) {
                    ((v2) useCase).bound = false;
                }
            }
            bound = null;
        }
        camera = null;
    }
}
