/*
 * Creates the CameraView that JavaScript renders as TalnoNorView, forwards its props to setters on
 * that view, and emits events to JavaScript through pushEvent.
 */
package com.talnonor;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.talnonor.FaceDetection.CameraView;

import java.util.Map;

/**
 * Manages the camera view registered as TalnoNorView and declares onFaceDetected as a
 * bubbling event.
 */
public class TalnoNorViewManager extends ViewGroupManager<CameraView> {
  public static final String REACT_CLASS = "TalnoNorView";
  /**
   * Each createViewInstance call sets this field, so it holds the most recently created view;
   * pushEvent uses its id as the event target.
   */
  private CameraView cameraView;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // Maps the native event onFaceDetected to the JavaScript prop of the same name in the bubbling
    // phase, so a handler passed as onFaceDetected receives events sent under that name.
    return MapBuilder.builder()
            .put(
              "onFaceDetected",
              MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onFaceDetected")
              )
            )
            .build();
  }

  public void pushEvent(
          ThemedReactContext context,
          String eventName,
          WritableMap params
  ) {
    // receiveEvent needs the React tag of the target view, and getId returns the tag React Native
    // assigned to cameraView.
    context.getJSModule(RCTEventEmitter.class).receiveEvent(
      cameraView.getId(), eventName, params
    );

  }

  @ReactProp(name = "centerThresholdX")
  public void setCenterThresholdX(CameraView view, double centerThresholdX) {
    view.setCenterThresholdX(centerThresholdX);
  }

  @ReactProp(name = "centerThresholdY")
  public void setCenterThresholdY(CameraView view, double centerThresholdY) {
    view.setCenterThresholdY(centerThresholdY);
  }

  @ReactProp(name = "backCameraOn")
  public void setBackCamera(CameraView view, boolean backCameraOn) {
    view.setIsBackCamera(backCameraOn);
  }

  @ReactProp(name = "flashOn")
  public void setFlashOn(CameraView view, boolean flashOn) {
    view.setIsFlashOn(flashOn);
  }

  @ReactProp(name = "drawFaceOverlay")
  public void setDrawOverlay(CameraView view, boolean drawOverlay) {
    view.setDrawOverlay(drawOverlay);
  }

  @Override
  public CameraView createViewInstance(ThemedReactContext reactContext) {
    cameraView = new CameraView(reactContext, this);
    return cameraView;
  }
}
