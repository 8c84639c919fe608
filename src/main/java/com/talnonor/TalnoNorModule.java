/*
 * Bridges React Native calls to a CameraView and scores photos with ML Kit face detection. Each
 * @ReactMethod resolves the view by its tag inside a UI block and forwards the call to it. Photos
 * passed to initProcess are queued on a single-thread executor, where processImage waits for
 * detection and then emits onImageProcessed with a valid or invalid verdict, or emits
 * onProcessFailed. stopExecution shuts that executor down, and startCameraCapture or a delayed
 * timer task creates a new one, so the executor field is replaced over the module's life.
 */
package com.talnonor;

import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.talnonor.FaceDetection.CameraView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

@ReactModule(name = TalnoNorModule.REACT_CLASS)
public class TalnoNorModule extends ReactContextBaseJavaModule {
  private List<String> validImages = new ArrayList<>();
  private List<String> invalidImages = new ArrayList<>();
  private Integer processId = 0;
  private CopyOnWriteArrayList<Integer> ids = new CopyOnWriteArrayList<>();
  /**
   * A single-thread pool processes photos one at a time in submission order; the field is volatile
   * because UI-block and timer threads replace it while other threads read it.
   */
  private volatile ThreadPoolExecutor executor;
  private FaceDetector detector;
  private ReactApplicationContext context;

  private final String TAG = "CameraView";
  public static final String REACT_CLASS = "FaceDetectionCameraModule";
  @Override
  public String getName() {
    return REACT_CLASS;
  }

  public TalnoNorModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.context = reactContext;
    this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    // Classification mode ALL fills the eye-open probabilities that processImage reads; landmarks
    // are not needed and are turned off.
    this.detector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
            .build());
  }

  @ReactMethod
  public void startCameraCapture(
    final int viewTag,
    final int first,
    final int second
  ) {
    ReactApplicationContext context = getReactApplicationContext();
    UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
    // UI blocks run on the UI thread after pending view operations, so the view for viewTag exists
    // by then; the other @ReactMethod calls use the same pattern.
    uiManagerModule.addUIBlock(new UIBlock() {
      @Override
      public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
          // An earlier stopExecution may have shut the pool down, and without a live pool
          // initProcess would delete new photos.
          if(executor.isShutdown()) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
          }

        final CameraView view =
          (CameraView) nativeViewHierarchyManager.resolveView(viewTag);

          view.startCounter(first, second);
      }
    });
  }

  @ReactMethod
  public void destroyCameraCapture(
          final int viewTag,
          final Promise promise
  ) {
    ReactApplicationContext context = getReactApplicationContext();
    UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
    uiManagerModule.addUIBlock(new UIBlock() {
      @Override
      public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        final CameraView view =
                (CameraView) nativeViewHierarchyManager.resolveView(viewTag);

        // This method hands the promise to the view and never resolves or rejects it itself.
        view.stopCounter(promise);
      }
    });
  }

  /**
   * With kill true, shutdownNow drops queued photos and interrupts the running one; 500 ms later a
   * timer thread clears the lists and ids and installs a new pool if none was installed meanwhile.
   * With kill false, shutdown lets queued photos finish but refuses new ones, so initProcess
   * deletes later photos.
   */
  public void stopExecution(boolean kill) {
    if(kill) {
      executor.shutdownNow();
      Timer timer = new Timer();

      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          invalidImages.clear();
          validImages.clear();
          ids.clear();
          // A capture started since the kill may have installed a pool already.
          if (executor.isShutdown()) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
          }
        }
      }, 500);
    } else {
      executor.shutdown();
    }
  }

  @ReactMethod
  public void setBoxBoundaries(
          final int viewTag,
          final int boxX,
          final int boxY,
          final double boxWidth,
          final double boxHeight,
          final double innerThresholdLeft,
          final double innerThresholdRight,
          final Promise promise
  ) {
    ReactApplicationContext context = getReactApplicationContext();
    UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
    uiManagerModule.addUIBlock(new UIBlock() {
      @Override
      public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        final CameraView view =
                (CameraView) nativeViewHierarchyManager.resolveView(viewTag);

        // Width and height arrive as doubles and are truncated toward zero, so 120.7 becomes 120;
        // x and y are already ints.
        view.setWatchedRect(boxX, boxY, (int) boxWidth, (int) boxHeight);
        view.setInnerThresholdLeft(innerThresholdLeft);
        view.setInnerThresholdRight(innerThresholdRight);

        // The promise is resolved only after all three setters have run on the UI thread.
        promise.resolve("success");
      }
    });
  }

  @ReactMethod
  public void takePicture(
          final int viewTag,
          final Promise promise
  ){
    ReactApplicationContext context = getReactApplicationContext();
    UIManagerModule uiManagerModule = context.getNativeModule(UIManagerModule.class);
    uiManagerModule.addUIBlock(new UIBlock() {
      @Override
      public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        final CameraView view =
                (CameraView) nativeViewHierarchyManager.resolveView(viewTag);

        view.captureImage(promise);
      }
    });
  }

  /**
   * A photo that arrives while the pool is shut down is deleted from disk and not processed, so no
   * event is emitted for it.
   */
  public void initProcess(Uri originalPhoto) {
    if(executor.isShutdown()) {
      File fileToRemove = new File(originalPhoto.getPath());
      fileToRemove.delete();
    } else {
      addThread(originalPhoto);
    }
  }

  private void addThread(Uri originalPhoto) {
      Thread newThread = new Thread(new Runnable() {
        @Override
        public void run() {
          processImage(originalPhoto);
        }
      });
      executor.execute(newThread);
  }

  /**
   * Deletes the photo file and empties both result lists; it is called only when a detection
   * finishes after the pool thread was interrupted.
   */
  private void cleanValues(Uri originalPhoto) {
    File fileToRemove = new File(originalPhoto.getPath());
    fileToRemove.delete();
    invalidImages.clear();
    validImages.clear();
  }

  private void processImage(Uri originalPhoto){
    try {
      // fromFilePath reads the file on the pool thread; an IOException skips detection and reports
      // onProcessFailed.
      InputImage inputImage = InputImage.fromFilePath(this.context, originalPhoto);
      Task<List<Face>> detection = detector.process(inputImage);
      // This pool thread waits for the detection, so photos are processed one at a time.
      // Interruption from shutdownNow is sampled once detection ends or the wait is interrupted;
      // the callback branches on this snapshot.
      try {
        Tasks.await(detection);
      } catch (ExecutionException e) {
        // reported by the failure listener below
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      boolean isShutDown = Thread.currentThread().isInterrupted();
      // Listeners added without an executor run on the main thread once the task completes; the
      // verdict uses the isShutDown snapshot, not the pool's later state.
      detection.addOnSuccessListener(new OnSuccessListener<List<Face>>() {
        @Override
        public void onSuccess(List<Face> faces) {
          // After an interrupt from shutdownNow, the photo is deleted, the lists are cleared, and
          // JavaScript gets onProcessFailed even if faces were found.
          if(isShutDown) {
            cleanValues(originalPhoto);
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onProcessFailed", null);
          } else {
            // When no face is found, onProcessFailed is emitted and the photo file is kept.
            if (faces.size() == 0) {
              context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                      .emit("onProcessFailed", null);
            } else {
              // Only the first face in the list is scored.
              Float rightEye = faces.get(0).getRightEyeOpenProbability();
              Float leftEye = faces.get(0).getLeftEyeOpenProbability();
              // Both eyes must be at least 0.9 open, and a null probability counts as invalid:
              // left 0.95 with right 0.88 gives invalid, while 0.93 with 0.91 gives valid.
              if(leftEye != null && rightEye != null && leftEye >= 0.9 && rightEye >= 0.9) {
                sendResultsToRN("valid", originalPhoto.toString());
              } else {
                sendResultsToRN("invalid", originalPhoto.toString());
              }
            }
          }
        }
      }).addOnFailureListener(new OnFailureListener() {
                       @Override
                       public void onFailure(Exception exception) {
                         // A failed detection emits onProcessFailed with no payload and leaves the
                         // photo file in place.
                         context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                 .emit("onProcessFailed", null);
                       }
                     });
    } catch (IOException e) {
      e.printStackTrace();
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onProcessFailed", null);
    }
  }

  /**
   * The map holds one key, the verdict, mapped to the photo URI string, as in {invalid: uri}, so
   * JavaScript tells the verdict by which key is present.
   */
  private void sendResultsToRN(String type, String image) {
      WritableMap params = Arguments.createMap();
      params.putString(type, image);
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onImageProcessed", params);
  }
}
