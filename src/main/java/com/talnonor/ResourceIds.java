package com.talnonor;

/**
 * Exposes two view ids from the generated R class as plain int constants.
 */
public final class ResourceIds {
    public static final int firstResourceId = R.id.faceGraphicIndex;
    public static final int secondResourceId = R.id.mainCaptureBox;
}
