/*
 * Exposes the camerainterface layout id from the generated R class as a constant.
 */
package com.talnonor;

public final class LayoutResources {
    public static final int layoutId = R.layout.camerainterface;
}
