/*
 * Turns raw touch events into pinch-scale, single-pointer drag and fling callbacks on an
 * OnGestureListener. Every event goes first to the ScaleGestureDetector, which calls back onScale
 * with the pinch factor. The same event then drives a small state machine that tracks one active
 * pointer, its last position and a VelocityTracker. A drag starts only after the pointer has moved
 * the touch slop, and drag deltas are held back while a pinch is in progress. setOnGestureListener
 * must be called before events arrive, because the callbacks use the listener directly.
 */
package com.cyvelix.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector built on Android's ScaleGestureDetector (pinch) and a VelocityTracker (drag, fling).
 * Fling velocities are passed negated, as scroll velocities of the content.
 */
public class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {

    private final ScaleGestureDetector mScaleDetector;
    /**
     * Distance in pixels the pointer must travel from its last recorded position before drag
     * callbacks begin.
     */
    private final float mTouchSlop;
    /**
     * Smallest speed, in pixels per second, on either axis that counts as a fling on release.
     */
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    /**
     * Obtained on each ACTION_DOWN and recycled on up or cancel, so it is null between gestures.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Reset on each down; once true, it stays true for the rest of the gesture.
     */
    private boolean mIsDragging;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Id of the pointer whose position feeds the drag deltas; it switches when that finger lifts
     * while others remain.
     */
    private int mActivePointerId;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        // NaN or infinite factors are not forwarded. Returning false tells the scale detector the
        // event was not handled, so it keeps accumulating movement.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
            return false;
        }
        mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the scale detector go on to deliver onScale for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Feeding the scale detector first keeps isScaling current for the drag check below.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex returns -1 when the tracked pointer is absent from this event;
                // clamping to 0 falls back to the first pointer.
                int index = Math.max(0, ev.findPointerIndex(mActivePointerId));
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Slop is the straight-line distance from the last recorded position, which is
                    // the down point until dragging starts. For example, with a slop of 8, a move
                    // of dx 6 and dy 6 gives about 8.49 and starts the drag.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    // While pinching, the drag delta is not reported but the last position still
                    // advances, so the drag does not jump when the pinch ends.
                    if (!isScaling()) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Movement is recorded only while dragging, so the fling velocity reflects
                    // drag motion alone.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // 抬起的是当前跟踪的手指时，改为跟踪另一根手指
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == mActivePointerId) {
                    // When the tracked finger lifts, the other of the first two pointers becomes
                    // active. Its position resets the baseline, so the next delta is not measured
                    // across fingers.
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // A fling needs a drag in progress, so a tap that releases without one never
                // flings.
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // A unit of 1000 gives pixels per second, which matches the minimum fling
                    // velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vX = mVelocityTracker.getXVelocity();
                    float vY = mVelocityTracker.getYVelocity();
                    // Either axis alone reaching the threshold is enough; for example, vX 50 and
                    // vY -900 with a threshold of 150 fires a fling.
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                        // Velocities are negated so the listener receives the scroll direction of
                        // the content, which is opposite to the finger.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // Claims every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
