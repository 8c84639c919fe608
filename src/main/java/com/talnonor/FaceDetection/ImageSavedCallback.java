package com.talnonor.FaceDetection;

import androidx.camera.core.v2;

import java.io.File;

/**
 * Result of takePicture. file is the temp file the image was saved to, used when
 * outputFileResults.a() is null.
 */
interface ImageSavedCallback {
  public void onImageSaved(v2.p_2 outputFileResults, File file);
  public void onError();
}
