/*
 * Callbacks a scanner uses to report restarts, aborts, recognition results and completion.
 */
package com.garretec.smartidreader;

import biz.garretec.smartid.swig.RecognitionResult;

public interface ScanCallback {
    void restartScanning();
    void onScanAborted();
    void onRecognitionResult(RecognitionResult result);
    void onRecognitionFinished();
}
