package com.garretec.smartidreader;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import biz.garretec.smartid.swig.RecognitionResult;
import biz.garretec.smartid.swig.RecognitionSession;

/**
 * Shows the camera's preview on the scanner screen and hands each preview frame to an engine
 * session while scanning; the outlines of what it finds are drawn over the preview.
 */
public class ScanController implements Camera.PreviewCallback {

    private ScanCallback callback;
    private SurfaceView surface;
    private OverlayView overlay;
    private Camera camera;
    private RecognitionSession session;
    private boolean scanning = false;

    /**
     * Binds to a new screen, releasing the camera of an earlier one. Once the preview surface is
     * attached, the camera starts if it is already permitted; otherwise the screen calls start
     * after its permission request.
     */
    public void initialize(final Activity activity, ScanCallback callback, SurfaceView surface, ConstraintLayout rootLayout) {
        stop();
        this.callback = callback;
        this.surface = surface;
        overlay = new OverlayView(activity);
        rootLayout.addView(overlay, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surface.post(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    start();
                }
            }
        });
    }

    /**
     * Opens the camera and a session; scanning begins when the screen calls resume through
     * restartScanning. A camera or engine that can't start aborts the scan.
     */
    public void start() {
        if (camera != null) {
            return;
        }
        try {
            session = SmartIdEngine.getInstance().spawnSession();
            camera = Camera.open();
            camera.setPreviewDisplay(surface.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            stop();
            callback.onScanAborted();
            return;
        }
        callback.restartScanning();
    }

    public void pause() {
        scanning = false;
    }

    public void resume() throws Exception {
        if (camera == null) {
            throw new Exception("Camera is not started");
        }
        scanning = true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        RecognitionResult result = session.ProcessYUVSnapshot(data, size.width, size.height);
        overlay.setDrawingScale((float) overlay.getWidth() / size.width);
        overlay.updateResults(result);
        overlay.invalidate();
        callback.onRecognitionResult(result);
        if (result.IsTerminal()) {
            stop();
            callback.onRecognitionFinished();
        }
    }

    private void stop() {
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
