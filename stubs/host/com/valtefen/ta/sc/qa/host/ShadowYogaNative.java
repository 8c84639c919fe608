package com.valtefen.ta.sc.qa.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for Yoga's native layout library: it hands out node and config handles, so that React
 * Native's shadow nodes can be made; every other native call does nothing.
 */
@Implements(className = "com.facebook.yoga.YogaNative")
public class ShadowYogaNative {

    private static final AtomicLong handles = new AtomicLong();

    @Implementation
    protected static long jni_YGConfigNewJNI() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewJNI() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected static long jni_YGNodeNewWithConfigJNI(long config) {
        return handles.incrementAndGet();
    }
}
