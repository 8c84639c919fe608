package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.UseCase;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCaseGroup;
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
 * Stand-in for CameraX's camera provider (the phone's camera is a device that isn't here): getInstance
 * gives the app's provider, bindToLifecycle binds a group of use cases to the front or back camera,
 * unbindAll unbinds. While bound,
 * the camera hands a 640x480 frame every 100 ms to the analysis use case's analyzer on its
 * executor, once the one before is closed, and saves photos for the capture use case.
 */
public class ProcessCameraProvider {

    private static final Map<Context, ProcessCameraProvider> providers = new WeakHashMap<>();
    private final ScheduledExecutorService frames = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "camera");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> framing;
    private UseCaseGroup bound;
    private Camera camera;

    /** The provider of the app (one a process, as the app sees it). */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(providers.computeIfAbsent(context.getApplicationContext(), app -> new ProcessCameraProvider()));
    }

    /** The app's camera bound now, or null. */
    public static Camera boundCamera(Context context) throws Exception {
        return getInstance(context).get().camera;
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        unbindAll();
        bound = group;
        camera = new Camera(selector.back);
        AtomicBoolean inUse = new AtomicBoolean();
        for (UseCase useCase : group.useCases) {
            if (useCase instanceof ImageCapture) {
                ((ImageCapture) useCase).bound = true;
            } else if (useCase instanceof ImageAnalysis) {
                ImageAnalysis analysis = (ImageAnalysis) useCase;
                int rotation = selector.back ? 90 : 270;
                framing = frames.scheduleWithFixedDelay(() -> {
                    if (analysis.analyzer != null && inUse.compareAndSet(false, true)) {
                        analysis.executor.execute(() -> analysis.analyzer.analyze(
                                new ImageProxy(640, 480, rotation, () -> inUse.set(false))));
                    }
                }, 0, 100, TimeUnit.MILLISECONDS);
            }
        }
        return camera;
    }

    public synchronized void unbindAll() {
        if (framing != null) {
            framing.cancel(false);
            framing = null;
        }
        if (bound != null) {
            for (UseCase useCase : bound.useCases) {
                if (useCase instanceof ImageCapture) {
                    ((ImageCapture) useCase).bound = false;
                }
            }
            bound = null;
        }
        camera = null;
    }
}
