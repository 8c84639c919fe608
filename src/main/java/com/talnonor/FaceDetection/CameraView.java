/*
 * Hosts a CameraX preview inside a React Native view and binds preview, face analysis and still
 * capture to the current activity. It also runs a timed photo session whose progress goes to
 * JavaScript as onCounterUpdate events. Attaching to the window or switching lenses calls
 * startCamera, whose provider callback stores the provider and calls bindCamera; detaching or host
 * destruction unbinds. startCounter starts three timers that share the stopped flag, counter and
 * picCount: one counts down once a second, one takes a photo every interval and hands each saved
 * uri to the module, and one ends the session. stopTimers cancels them and re-enables
 * startCounter.
 */
package com.talnonor.FaceDetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.talnonor.LayoutResources;
import com.talnonor.TalnoNorModule;
import com.talnonor.TalnoNorViewManager;
import com.talnonor.ResourceIds;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraView extends FrameLayout {
  private final String TAG = CameraView.class.getSimpleName();
  public ThemedReactContext reactContext;

  private PreviewView previewView;
  private ImageCapture imageCapture;

  private ProcessCameraProvider cameraProvider;
  /**
   * Single worker thread on which FaceAnalyzer runs; it is shut down only in onHostDestroy.
   */
  private ExecutorService executor;
  private GraphicOverlay overlay;
  private TalnoNorViewManager viewManager;
  private TalnoNorModule module;

  /**
   * Region in which FaceAnalyzer checks ear positions; it is null until setWatchedRect is called,
   * and while it is null every face event reports boundary 0.
   */
  private Rect watchedRect;
  private View rootView;
  private ImageAnalysis imageAnalysis;
  private double innerThresholdLeft;
  private double innerThresholdRight;
  private Timer counterTimer;
  private Timer picTimer;
  private Timer stopTimer;
  /**
   * Written by stopTimers and read on the timer threads and in capture callbacks, hence volatile;
   * once true, countdown ticks stop emitting and captures still saving delete their files.
   */
  private volatile boolean stopped = false;
  /**
   * Whole seconds left in the countdown; the countdown task emits it, then decrements it, and goes
   * quiet at 0.
   */
  private double counter = 0;
  /**
   * Half-widths in pixels of the band around the view centre that FaceAnalyzer treats as centred,
   * horizontally here and vertically below.
   */
  private double centerThresholdX = 20;
  private double centerThresholdY = 35;
  Camera camera;
  private boolean backCameraOn = false;
  private boolean isFlashOn = false;
  /**
   * Set by bindCamera to the opposite of the lens just bound (true after binding the front
   * camera), and compared by setIsBackCamera to decide whether to rebind.
   */
  private boolean backCameraBound = true;
  private boolean drawOverlay = true;
  private MediaActionSound mediaActionSound;

  public CameraView(ThemedReactContext context, TalnoNorViewManager viewManager) {
    super(context);
    rootView = LayoutInflater.from(context)
        .inflate(LayoutResources.layoutId, null);
    previewView = rootView.findViewById(ResourceIds.previewView);
    this.addView(rootView);
    this.reactContext = context;
    this.executor = Executors.newSingleThreadExecutor();
    this.overlay = rootView.findViewById(ResourceIds.graphicOverlay);
    this.viewManager = viewManager;

    this.module = context.getReactApplicationContext().getNativeModule(TalnoNorModule.class);

    layoutChildren(previewView);

    // Registering here lets onHostDestroy release the camera and executor when the host activity
    // is destroyed.
    reactContext.addLifecycleEventListener(lifecycleListener);
  }

  LifecycleEventListener lifecycleListener = new LifecycleEventListener() {

    @Override
    public void onHostResume() {
      // Active
    }

    @Override
    public void onHostPause() {
      // Inactive
    }

    @Override
    public void onHostDestroy() {
      Log.i(TAG, "destroy");
      // Destroyed
      if (cameraProvider == null || executor == null || reactContext == null) {
        return;
      }
      cameraProvider.unbindAll();
      executor.shutdown();
      reactContext.removeLifecycleEventListener(lifecycleListener);
    }
  };

  @SuppressLint("UnsafeExperimentalUsageError")
  private void bindCamera() {
    ProcessCameraProvider cameraProvider = this.cameraProvider;
    if (cameraProvider == null) {
      return;
    }
    // Earlier bindings are cleared first, so only the use cases built below stay bound when
    // rebinding with the other lens.
    cameraProvider.unbindAll();

    Preview preview = new Preview.Builder()
        .build();

    preview.setSurfaceProvider(previewView.getSurfaceProvider());
    CameraSelector cameraSelector = backCameraOn ? CameraSelector.DEFAULT_BACK_CAMERA : CameraSelector.DEFAULT_FRONT_CAMERA;

    // Example: binding the front lens (backCameraOn false) leaves backCameraBound true.
    backCameraBound = !backCameraOn;

    imageCapture = new ImageCapture.Builder()
        .build();

    // While FaceAnalyzer is busy only the newest frame is kept; older frames are dropped instead
    // of queued.
    imageAnalysis = new ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build();

    imageAnalysis.setAnalyzer(executor, new FaceAnalyzer(overlay, this));

    // Sharing the preview's viewport gives all three use cases the same crop, so analysis and
    // capture match what the preview shows.
    UseCaseGroup useCaseGroup = new UseCaseGroup.Builder()
        .setViewPort(previewView.getViewPort())
        .addUseCase(preview)
        .addUseCase(imageAnalysis)
        .addUseCase(imageCapture)
        .build();

    // The current activity must be an androidx.appcompat.app.AppCompatActivity, or this cast throws.
    camera = cameraProvider.bindToLifecycle((androidx.appcompat.app.AppCompatActivity)reactContext.getCurrentActivity(), cameraSelector, useCaseGroup);

  }

  public boolean getBackCameraOn() {
    return backCameraOn;
  }

  public double getCenterThresholdX() {
    return centerThresholdX;
  }

  public double getCenterThresholdY() {
    return centerThresholdY;
  }

  public boolean getDrawOverlay() {
    return drawOverlay;
  }
  
  public boolean getIsFlashOn() {
    return isFlashOn;
  }

  public double getInnerThresholdLeft() {
    return innerThresholdLeft;
  }

  public double getInnerThresholdRight() {
    return innerThresholdRight;
  }

  public Rect getWatchedRect() {
    return watchedRect;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Binding starts asynchronously each time the view is attached.
    startCamera();
  }

  @Override
  protected void onDetachedFromWindow() {
    Log.i(TAG, "detached");
    super.onDetachedFromWindow();
    ProcessCameraProvider cameraProvider = this.cameraProvider;
    if (cameraProvider != null) {
      // Only the use cases are unbound; the provider, executor and timers are kept, so reattaching
      // rebinds through onAttachedToWindow.
      cameraProvider.unbindAll();
    }
  }

  public void setCenterThresholdX(double centerThresholdX) {
    this.centerThresholdX = centerThresholdX;
  }

  public void setCenterThresholdY(double centerThresholdY) {
    this.centerThresholdY = centerThresholdY;
  }

  public void setDrawOverlay(boolean drawOverlay) {
    this.drawOverlay = drawOverlay;
  }


  public void setInnerThresholdLeft(double innerThresholdLeft) {
    this.innerThresholdLeft = innerThresholdLeft;
  }

  public void setInnerThresholdRight(double innerThresholdRight) {
    this.innerThresholdRight = innerThresholdRight;
  }
  
  public void setIsBackCamera(boolean isBackCamera) {
    backCameraOn = isBackCamera;
    // The condition holds when isBackCamera equals backCameraBound, that is, when the requested
    // lens differs from the bound one: with the front lens bound (backCameraBound true), true
    // rebinds and false does nothing.
    if ((isBackCamera && backCameraBound) || (!isBackCamera && !backCameraBound)){
      startCamera();
    }
  }
  
  public void setIsFlashOn(boolean isFlashOn) {
    this.isFlashOn = isFlashOn;
    // Without a bound camera, or when the camera has no flash unit, only the field is updated.
    if (camera != null && camera.getCameraInfo().hasFlashUnit()){
      camera.getCameraControl().enableTorch(isFlashOn);
    }
  }

  public void setWatchedRect(int left, int top, int width, int height) {
    // Converts size to edges: 10, 20, 100, 50 gives Rect(10, 20, 110, 70).
    watchedRect = new Rect(left, top, left + width, top + height);  
  }

  public void startCamera() {
    // The provider arrives later; the listener runs on the main thread, where bindCamera binds to
    // the activity.
    ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(reactContext);
    cameraProviderFuture.addListener(() -> onCameraProviderReady(cameraProviderFuture), androidx.core.content.ContextCompat.getMainExecutor(reactContext));
  }

  /**
   * Photos handed to module.initProcess in the current session; it is incremented in capture
   * callbacks on the main thread and read by the stop task on its timer thread.
   */
  private volatile int picCount = 0;
  /**
   * seconds is used as milliseconds: it delays the stop task and, after integer division by 1000,
   * seeds the countdown, so 5500 gives counter 5 and a stop after 5.5 s. A call while a session
   * runs (picTimer not null) returns at once.
   */
  public void startCounter(long seconds, long msBetweenPhotos) {
    if (picTimer != null) {
      return;
    }
    counterTimer = new Timer();
    picTimer = new Timer();
    stopTimer = new Timer();
    stopped = false;

    counter = seconds / 1000;
    picCount = 0;

    // With seconds 3000 this emits counter 3, 2 and 1 at 0, 1 and 2 s; from 3 s on counter is 0
    // and each tick just returns until stopTimers cancels the timer.
    stopTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        if (counter == 0) {
          return;
        }
        WritableMap params = Arguments.createMap();
        params.putDouble("counter", counter);
        if (!stopped) {
          reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onCounterUpdate", params);
          counter--;
        }
      }
    }, 0, 1000);

    // stop all timers on time
    picTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Both being null means a stop already ran, so the final event and the module stop are not
        // repeated.
        if (counterTimer == null || stopTimer == null) {
          return;
        }
        WritableMap params = Arguments.createMap();
        params.putDouble("counter", 0);
        params.putInt("numOfPics", picCount);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("onCounterUpdate", params);
        // Passes false, whereas stopCounter passes true.
        module.stopExecution(false);

        // Camera shutter sound
        AudioManager audio = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
        // The shutter sound plays only when the ringer is in normal mode, not in silent or
        // vibrate.
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
          // One sound object serves every session of this view.
          if (mediaActionSound == null) {
            mediaActionSound = new MediaActionSound();
          }
          mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
        }

        // Cancelling picTimer from inside its own task is allowed by Timer, and nulling it lets
        // startCounter run again.
        stopTimers();
      }
    }, seconds);

    // take pictures periodically until stopped
    counterTimer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // Ticks before the first bind, or after a stop whose cancel has not yet taken effect, take
        // no photo.
        if (imageCapture == null || stopped) {
          return;
        }
        ImageSavedCallback imageSavedCallback = new ImageSavedCallback() {
          @Override
          public void onImageSaved(ImageCapture.OutputFileResults outputFileResults, File file) {
            Uri uri;
            if (outputFileResults.getSavedUri() != null) {
              uri = outputFileResults.getSavedUri();
            } else {
              uri = Uri.fromFile(file);
            }
            // A photo that finishes saving after the session stopped is deleted rather than
            // counted or processed.
            if (stopped) {
              File imageFile = new File(uri.getPath());
              imageFile.delete();
              return;
            }
            picCount = picCount + 1;
            module.initProcess(uri);
          }

          @Override
          public void onError() {
            Log.i(CameraView.class.getSimpleName(), "image capture error");
          }
        };
        // Captures start at a fixed rate whether or not earlier ones have finished saving, so
        // several can be in flight when msBetweenPhotos is short.
        takePicture(imageSavedCallback);
      }
    }, 0 ,msBetweenPhotos);
  }

  /**
   * Resolves with the image uri and path, or rejects if no camera is bound yet or the capture
   * reports an error.
   */
  public void captureImage(Promise promise) {
    if (imageCapture == null) {
      promise.reject("take image failed");
      return;
    }
    takePicture(new ImageSavedCallback() {
      @Override
      public void onImageSaved(ImageCapture.OutputFileResults outputFileResults, File file) {
        Uri uri;
        if (outputFileResults.getSavedUri() != null) {
          uri = outputFileResults.getSavedUri();
        } else {
          uri = Uri.fromFile(file);
        }
        String imagePath = uri.getPath();

        WritableMap params = Arguments.createMap();
        params.putString("uri", uri.toString());
        params.putString("path", imagePath);
        promise.resolve(params);
      }

      @Override
      public void onError() {
        promise.reject("take image failed");
      }
    });
  }

  public void stopCounter(Promise promise) {
    // With no running session it only resolves. Otherwise it stops the module with true, cancels
    // the timers and sends onCounterUpdate with no data, unlike the timed end, which sends counter
    // 0 and numOfPics.
    if (picTimer == null || stopTimer == null || counterTimer == null) {
    } else {
      module.stopExecution(true);
      stopTimers();
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onCounterUpdate", null);
    }
    promise.resolve("success");
  }

  private void stopTimers() {
    if (stopTimer != null) {
      stopTimer.cancel();
      stopTimer = null;
    }
    if (picTimer != null) {
      picTimer.cancel();
      picTimer = null;
    }
    if (counterTimer != null) {
      counterTimer.cancel();
      counterTimer = null;
    }
    // stopped is set after cancelling, so capture callbacks still in flight discard their photos.
    stopped = true;
  }

  private void takePicture(ImageSavedCallback imageSavedCallback) {
    try {
      // Photos go to an MLKit_images folder in the app cache, created on first use; createTempFile
      // appends a unique part after the temp_ millisecond prefix, so captures in the same
      // millisecond do not collide.
      File folder = new File(reactContext.getCacheDir() + File.separator + "MLKit_images");
      if (!folder.exists() && !folder.isDirectory()) {
        folder.mkdir();
      }
      File photoFile = File.createTempFile(
          "temp_" + System.currentTimeMillis(), /* prefix */
          ".jpg", /* suffix */
              folder    /* directory */
      );

      ImageCapture.OutputFileOptions outputFileOptions =
          new ImageCapture.OutputFileOptions
              .Builder(photoFile)
              .build();

      // Results arrive on the main thread and are forwarded with the temp file, which supplies the
      // uri when getSavedUri returns null.
      imageCapture.takePicture(outputFileOptions, androidx.core.content.ContextCompat.getMainExecutor(reactContext), new ImageCapture.OnImageSavedCallback () {
        @Override
        public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
          imageSavedCallback.onImageSaved(outputFileResults, photoFile);
        }

        @Override
        public void onError(ImageCaptureException exception) {
          imageSavedCallback.onError();
        }
      });
    } catch (IOException e) {
      e.printStackTrace();
      Log.i(TAG, "Camera capture error");
    }
  }
    
  /**
   * Each child added to the given view group is measured at exactly this view's measured width and
   * height and placed at its top-left corner; removals need no action.
   */
  private void layoutChildren(ViewGroup view) {
    view.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(View parent, View child) {
        final int width = CameraView.this.getMeasuredWidth();
        final int height = CameraView.this.getMeasuredHeight();
        child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {
      }
    });
  }

  /**
   * The listener runs only after the future completes, so get does not block here; failures are
   * logged and leave the camera unbound.
   */
  private void onCameraProviderReady(ListenableFuture cameraProviderFuture) {
    try {
      cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
      bindCamera();
    } catch (ExecutionException e) {
      e.printStackTrace();
      Log.e(TAG, "Camera start error");
    } catch (InterruptedException e) {
      e.printStackTrace();
      Log.e(TAG, "Camera start interrupted");
    }
  }
}
