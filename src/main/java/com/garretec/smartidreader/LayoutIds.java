/*
 * Exposes the activity layout resource id as a static constant.
 */
package com.garretec.smartidreader;

public final class LayoutIds {

    public static final int activityLayout;

    static {
        activityLayout = R.layout.activity;
    }

}
