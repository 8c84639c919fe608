package com.talnonor;

/**
 * Exposes the ids of the camera interface's preview view and graphic overlay from the generated R
 * class as plain int constants.
 */
public final class ResourceIds {
    public static final int previewView = R.id.faceGraphicIndex;
    public static final int graphicOverlay = R.id.mainCaptureBox;
}
