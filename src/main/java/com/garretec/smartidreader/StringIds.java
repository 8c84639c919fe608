/*
 * Exposes the default back-button and hint string resource ids as static constants.
 */
package com.garretec.smartidreader;

public final class StringIds {

    public static final int defaultBackText;
    public static final int defaultHintText;

    static {
        defaultBackText = R.string.backButton;
        defaultHintText = R.string.hintText;
    }
}
