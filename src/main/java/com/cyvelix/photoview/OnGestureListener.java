/*
 * Callbacks for drag deltas, fling velocities from a start point, and a scale factor around a
 * focus point.
 */
package com.cyvelix.photoview;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
