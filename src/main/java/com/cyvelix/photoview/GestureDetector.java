/*
 * Contract for a detector that takes MotionEvents, reports whether scaling is in progress and
 * sends gestures to one listener.
 */
package com.cyvelix.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
