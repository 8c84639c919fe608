package com.talnonor.FaceDetection;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.q2;
import androidx.camera.core.r2;
import androidx.camera.core.y2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import f.e.e.b.b.a;

import java.util.Iterator;
import java.util.List;

/**
 * Handles each frame and reports only the first detected face to JS as onFaceDetected, with
 * rotation, centring and boundary codes.
 */
public class FaceAnalyzer implements r2.a {
  private final String TAG = CameraView.class.getSimpleName();
  private final f.e.e.b.b.d_2 faceDetector;
  private GraphicOverlay overlay;
  private boolean firstFrame;
  private CameraView view;
  /**
   * True after a face was seen, so one empty event is sent when faces disappear instead of one per
   * empty frame.
   */
  private boolean emptyPending = true;
  public FaceAnalyzer(GraphicOverlay overlay, CameraView view) {
    faceDetector = f.e.e.b.b.c_2.a(
        new f.e.e.b.b.e_2.a()
            .c(2)
                .b(2)
            .a());
    this.overlay = overlay;
    this.firstFrame = true;
    this.view = view;
  }

  private void onFacesDetected(List<a> faces) {

    if (view.getDrawOverlay()) {
      overlay.clearGraphics();
    }
    // only the first detected face is reported
    Iterator<a> iterator = faces.iterator();
    if (iterator.hasNext()) {
      a face = iterator.next();
      // Any frame with a face re-arms the empty event, even if this frame later returns without
      // emitting.
      emptyPending = true;
      WritableMap params = Arguments.createMap();
      GraphicOverlay.Graphic faceGraphic = new FaceGraphic(overlay, face);
      if (view.getDrawOverlay()) {
        overlay.addGraphic(faceGraphic);
      }

      // rotation
      float eulerY = face.d();
      float eulerZ = face.e();
      double rotX = face.c();
      params.putDouble("rotX", rotX);
      params.putDouble("rotY", eulerY);
      params.putDouble("rotZ", eulerZ);

      // position
      f.e.e.b.b.f_2 leftEye = face.f(6);
      // Without this landmark the frame emits nothing.
      if (leftEye == null) {
        return;
      }
      PointF leftEyeCoordinate = leftEye.a();
      float x = faceGraphic.translateX(leftEyeCoordinate.x);
      float y = faceGraphic.translateY(leftEyeCoordinate.y);

      // The integer division happens before the conversion to float, so a width of 1081 gives 540.
      float centerX = view.getWidth() / 2;
      float centerY = view.getHeight() / 2;

      double cxt = view.getCenterThresholdX();
      double cyt = view.getCenterThresholdY();

      // With centerX 540 and a threshold of 20: x from 520 to 560 gives 0, x of 500 gives 1, and x
      // of 600 gives -1.
      if (x >= centerX - cxt && x <= centerX + cxt) {
        params.putInt("centerX", 0);
      } else if (x <= centerX) {
        params.putInt("centerX", 1);
      } else if (x >= centerX) {
        params.putInt("centerX", -1);
      }
      // Above the band gives -1 and below it gives 1, so the sign is flipped compared with
      // centerX.
      if (y >= centerY - cyt && y <= centerY + cyt) {
        params.putInt("centerY", 0);
      } else if (y <= centerY) {
        params.putInt("centerY", -1);
      } else {
        params.putInt("centerY", 1);
      }

      Rect watchedRect = view.getWatchedRect();
      if (watchedRect != null) {
        f.e.e.b.b.f_2 leftCheek = face.f(9);
        f.e.e.b.b.f_2 rightCheek = face.f(3);
        // Without both cheeks the frame emits nothing.
        if (leftCheek == null || rightCheek == null) {
          return;
        }
        float leftCheekX = faceGraphic.translateX(leftCheek.a().x);
        float rightCheekX = faceGraphic.translateX(rightCheek.a().x);


        // Each cheek must be inside watchedRect and also past its inner threshold, the left cheek
        // below innerThresholdLeft and the right cheek above innerThresholdRight.
        boolean leftInside = leftCheekX >= watchedRect.left && leftCheekX < view.getInnerThresholdLeft();
        boolean rightInside = rightCheekX <= watchedRect.right && rightCheekX > view.getInnerThresholdRight();

        // A cheek outside the rect gives -1. A cheek inside the rect but short of its inner
        // threshold gives 1.
        if (!(leftInside && rightInside)) {
          if (leftCheekX < watchedRect.left || rightCheekX > watchedRect.right) {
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
    // Sends an empty map once after faces disappear. A face resets this flag.
    if (emptyPending) {
      view.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("onFaceDetected", Arguments.createMap());
      emptyPending = false;
    }
  }

  @Override
  @SuppressLint("UnsafeExperimentalUsageError")
  public void b(y2 imageProxy) {
    Image mediaImage = imageProxy.g0();
    // Source info is set only once. At 90 or 270 degrees the width and height are swapped, so
    // 640x480 is stored as 480x640.
    if (firstFrame) {
      int rotationDegrees = imageProxy.X().b();
      if (rotationDegrees == 0 || rotationDegrees == 180) {
        overlay.setImageSourceInfo(imageProxy.getWidth(), imageProxy.getHeight(), true);
      } else {
        overlay.setImageSourceInfo(imageProxy.getHeight(), imageProxy.getWidth(), true);
      }
      firstFrame = false;
    }

    // Frames without a media image are closed and skipped without running detection.
    if (mediaImage != null) {
      f.e.e.b.a.a image =
              f.e.e.b.a.a.c(mediaImage, imageProxy.X()
                      .b());

      faceDetector.I(image)
              .addOnSuccessListener(new OnSuccessListener<List<a>>() {
                @Override
                public void onSuccess(List<a> faces) {
                  onFacesDetected(faces);
                }
              })
              .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                  Log.i(TAG, "Face detection error");
                }
              })
              .addOnCompleteListener(new OnCompleteListener<List<a>>() {
                @Override
                public void onComplete(Task<List<a>> task) {
                  if (view.getDrawOverlay()) {
                    overlay.postInvalidate();
                  }
                  imageProxy.close();
                }
              });
    } else {
      imageProxy.close();
    }
  }

  @Override
  public Size a() {
    return q2.a(this);
  }
}
