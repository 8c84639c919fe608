package com.talnonor.FaceDetection;

import androidx.camera.core.ImageCapture;

import java.io.File;

/**
 * Result of takePicture. file is the temp file the image was saved to, used when
 * outputFileResults.getSavedUri() is null.
 */
interface ImageSavedCallback {
  public void onImageSaved(ImageCapture.OutputFileResults outputFileResults, File file);
  public void onError();
}
