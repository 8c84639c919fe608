/*
 * Copies six layout view ids from R.id into public constants that other classes read.
 */
package com.garretec.smartidreader;

public final class ViewIds {

    public static final int cameraSurface;
    public static final int rootLayout;
    public static final int backButton;
    public static final int hintText;
    public static final int passportFrame;
    public static final int idCardFrame;

    static {
        // Assigned here, not in their declarations, these fields are not compile-time constants,
        // so other classes read them at run time instead of inlining them.
        cameraSurface = R.id.cameraSurface;
        rootLayout = R.id.rootLayout;
        backButton = R.id.backButton;
        hintText = R.id.hintText;
        passportFrame = R.id.passportFrame;
        idCardFrame = R.id.idCardFrame;
    }
}
