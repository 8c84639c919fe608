/*
 * Runs ML Kit face detection, with all landmarks and classifications, on each CameraX analysis
 * frame and reports the result to JavaScript as onFaceDetected events. analyze sizes the overlay
 * from the first frame, passes each frame to the detector, and closes the frame only once
 * detection completes; on success onFacesDetected has already run. onFacesDetected uses only the
 * first face: it optionally draws it, then derives rotation, centring and boundary codes from the
 * view's thresholds and watched rectangle. A run of empty results produces a single empty event.
 */
package com.talnonor.FaceDetection;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.util.Log;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.mlkit.vision.face.FaceLandmark;

import java.util.Iterator;
import java.util.List;

public class FaceAnalyzer implements ImageAnalysis.Analyzer {
  private final String TAG = CameraView.class.getSimpleName();
  private final FaceDetector faceDetector;
  private GraphicOverlay overlay;
  /**
   * The overlay source size is set once, from the first frame; later frames do not change it.
   */
  private boolean firstFrame;
  private CameraView view;
  /**
   * True at the start and after any frame with a face, so only the first of consecutive empty
   * results emits an empty event.
   */
  private boolean emptyPending = true;
  public FaceAnalyzer(GraphicOverlay overlay, CameraView view) {
    faceDetector = FaceDetection.getClient(
        new FaceDetectorOptions.Builder()
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .build());
    this.overlay = overlay;
    this.firstFrame = true;
    this.view = view;
  }

  private void onFacesDetected(List<Face> faces) {

    // Clearing happens even when no face is found, which removes the previous frame's drawing.
    if (view.getDrawOverlay()) {
      overlay.clearGraphics();
    }
    // only the first detected face is reported
    Iterator<Face> iterator = faces.iterator();
    if (iterator.hasNext()) {
      Face face = iterator.next();
      emptyPending = true;
      WritableMap params = Arguments.createMap();
      GraphicOverlay.Graphic faceGraphic = new FaceGraphic(overlay, face);
      if (view.getDrawOverlay()) {
        overlay.addGraphic(faceGraphic);
      }

      // rotation
      float eulerY = face.getHeadEulerAngleY();
      float eulerZ = face.getHeadEulerAngleZ();
      double rotX = face.getHeadEulerAngleX();
      params.putDouble("rotX", rotX);
      params.putDouble("rotY", eulerY);
      params.putDouble("rotZ", eulerZ);

      // position
      FaceLandmark noseBase = face.getLandmark(FaceLandmark.NOSE_BASE);
      // Without a nose base nothing is emitted for this frame, although the face was already drawn
      // and emptyPending reset.
      if (noseBase == null) {
        return;
      }
      PointF noseBaseCoordinate = noseBase.getPosition();
      float x = faceGraphic.translateX(noseBaseCoordinate.x);
      float y = faceGraphic.translateY(noseBaseCoordinate.y);

      // getWidth() / 2 is integer division, so a view 1081 pixels wide gives 540.
      float centerX = view.getWidth() / 2;
      float centerY = view.getHeight() / 2;

      double cxt = view.getCenterThresholdX();
      double cyt = view.getCenterThresholdY();

      // With centerX 540 and the default band of 20, x 530 gives 0, x 500 (left of the band) gives
      // 1 and x 600 gives -1; vertically a face above the band gives -1 and below it gives 1.
      if (x >= centerX - cxt && x <= centerX + cxt) {
        params.putInt("centerX", 0);
      } else if (x <= centerX) {
        params.putInt("centerX", 1);
      } else if (x >= centerX) {
        params.putInt("centerX", -1);
      }
      if (y >= centerY - cyt && y <= centerY + cyt) {
        params.putInt("centerY", 0);
      } else if (y <= centerY) {
        params.putInt("centerY", -1);
      } else {
        params.putInt("centerY", 1);
      }

      Rect watchedRect = view.getWatchedRect();
      if (watchedRect != null) {
        FaceLandmark rightEar = face.getLandmark(FaceLandmark.RIGHT_EAR);
        FaceLandmark leftEar = face.getLandmark(FaceLandmark.LEFT_EAR);
        // Without both ears the frame emits nothing.
        if (rightEar == null || leftEar == null) {
          return;
        }
        // Ear positions are compared after translateX, in the same coordinates used for the nose
        // above.
        float rightEarX = faceGraphic.translateX(rightEar.getPosition().x);
        float leftEarX = faceGraphic.translateX(leftEar.getPosition().x);


        // Each ear must be inside watchedRect and also past its inner threshold, the right ear
        // below innerThresholdLeft and the left ear above innerThresholdRight.
        boolean leftInside = rightEarX >= watchedRect.left && rightEarX < view.getInnerThresholdLeft();
        boolean rightInside = leftEarX <= watchedRect.right && leftEarX > view.getInnerThresholdRight();

        // An ear outside the rect gives -1. An ear inside the rect but short of its inner
        // threshold gives 1.
        if (!(leftInside && rightInside)) {
          // With rect left 100 and right 900, innerThresholdLeft 300 and innerThresholdRight 700:
          // ears at 250 and 750 give 0, a right ear at 80 gives -1, and a right ear at 350 with
          // the left ear at 750 gives 1.
          if (rightEarX < watchedRect.left || leftEarX > watchedRect.right) {
            params.putInt("boundary", -1);
          } else {
            params.putInt("boundary", 1);
          }
        } else {
          params.putInt("boundary", 0);
        }
      } else {
        params.putInt("boundary", 0);
      }

      view.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onFaceDetected", params);
      return;
    }
    if (emptyPending) {
      view.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onFaceDetected", Arguments.createMap());
      emptyPending = false;
    }
  }

  @Override
  @SuppressLint("UnsafeExperimentalUsageError")
  public void analyze(ImageProxy imageProxy) {
    Image mediaImage = imageProxy.getImage();
    if (firstFrame) {
      int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
      // Rotations of 90 or 270 swap width and height, so a 640x480 frame at 90 degrees is reported
      // as 480x640.
      if (rotationDegrees == 0 || rotationDegrees == 180) {
        overlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), true);
      } else {
        overlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), true);
      }
      firstFrame = false;
    }

    // Frames without a media image are closed and skipped without running detection.
    if (mediaImage != null) {
      InputImage image =
              InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo()
                      .getRotationDegrees());

      // Detection runs asynchronously, so analyze returns at once.
      faceDetector.process(image)
              .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                @Override
                public void onSuccess(List<Face> faces) {
                  onFacesDetected(faces);
                }
              })
              .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                  Log.i(TAG, "Face detection error");
                }
              })
              .addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                @Override
                public void onComplete(Task<List<Face>> task) {
                  if (view.getDrawOverlay()) {
                    overlay.postInvalidate();
                  }
                  // The frame is closed only after detection finishes, on success or failure;
                  // CameraX delivers no further frames to this analyzer until it is closed.
                  imageProxy.close();
                }
              });
    } else {
      imageProxy.close();
    }
  }
}
