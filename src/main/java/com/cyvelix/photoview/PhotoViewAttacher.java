/*
 * Drives zoom and pan of an ImageView purely through its image matrix: the drawn matrix is a base
 * matrix that fits the drawable into the view, followed by a user matrix holding zoom and offset.
 * Pinches, drags, double taps and each fling step change the user matrix and then pass through
 * checkAndDisplayMatrix, which clamps the photo to the view and applies the result. A change of
 * view size or a call to update() refits the photo and clears the user matrix.
 */
package com.cyvelix.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Adds zoom (pinch, double tap), drag and fling to an ImageView through its image matrix, and reports
 * single taps to an OnPhotoTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * x and y are the tap position as fractions of the displayed photo (outside 0..1 beside it).
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Zoom factors on top of the base fit, so 1 is the photo exactly as fitted; double tap cycles
     * 1, 2, 3 and back to 1.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Which horizontal edge of the photo lies on the view's edge, written by checkAndDisplayMatrix
     * and read by onDrag to decide when the parent may take the gesture.
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];
    private OnPhotoTapListener mPhotoTapListener;
    private FlingRunnable mFlingRunnable;
    private int mScrollEdge = EDGE_BOTH;
    /**
     * View size seen at the last layout; it starts at 0, so the first layout with a real size
     * triggers update().
     */
    private int mLastWidth, mLastHeight;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (mPhotoTapListener != null) {
                            RectF rect = getDisplayRect();
                            if (rect == null) {
                                rect = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
                            }
                            // With the photo's rect spanning x 100 to 500, a tap at x 300 gives
                            // 0.5 and one at x 50 gives -0.125.
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Zooms around the tap point to the next level: 1.5 goes to 2, 2.4 to 3,
                        // and 3 or more back to 1.
                        if (scale < MID_SCALE) {
                            setScale(MID_SCALE, e.getX(), e.getY());
                        } else if (scale < MAX_SCALE) {
                            setScale(MAX_SCALE, e.getX(), e.getY());
                        } else {
                            setScale(MIN_SCALE, e.getX(), e.getY());
                        }
                        return true;
                    }
                });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    /**
     * Fits the current drawable into the view again and resets the zoom; call after the image changes.
     */
    public void update() {
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // Fitting is skipped while the drawable reports no intrinsic size (a ColorDrawable reports
        // -1) or the view is unmeasured; the base matrix then stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // CENTER keeps the aspect ratio: a 1000x500 image in a 500x500 view is scaled by 0.5
            // to 500x250 and placed 125 px down.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public void onGlobalLayout() {
        if (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight) {
            mLastWidth = mImageView.getWidth();
            mLastHeight = mImageView.getHeight();
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 拖动时先不让父控件(ViewPager)拦截，到达边缘时再放开
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Stops a fling still running from the last gesture, so the finger takes over at
                // once.
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pinching below 1 is allowed mid-gesture; on release the photo snaps back to 1
                // around the view centre, which also drops the pan.
                if (getScale() < MIN_SCALE) {
                    setScale(MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
                }
                break;
            default:
                break;
        }
        mScaleDragDetector.onTouchEvent(ev);
        mTapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        ViewParent parent = mImageView.getParent();
        // Releases the parent unless a pinch is running: always when the photo fits the width, at
        // the left edge only for a rightward move of at least 1 px, at the right edge only for a
        // leftward one, and never when neither edge is reached.
        if (parent != null && !mScaleDragDetector.isScaling() && (mScrollEdge == EDGE_BOTH
                || (mScrollEdge == EDGE_LEFT && dx >= 1f) || (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        mFlingRunnable = new FlingRunnable();
        mFlingRunnable.fling((int) velocityX, (int) velocityY);
        mImageView.post(mFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming in stops once the scale reaches 3, but one step may pass it: from 2.9 a factor
        // of 1.2 gives 3.48. Zooming out is always applied.
        if (getScale() < MAX_SCALE || scaleFactor < 1f) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private float getScale() {
        // Reads only the user matrix, so the base fit is excluded; this class never rotates, so
        // MSCALE_X is the zoom factor.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void setScale(float scale, float focusX, float focusY) {
        mSuppMatrix.setScale(scale, scale, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private void cancelFling() {
        if (mFlingRunnable != null) {
            mFlingRunnable.cancel();
            mFlingRunnable = null;
        }
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the photo centred when smaller than the view and its edges on the view's edges otherwise.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float deltaX = 0, deltaY = 0;
            int viewHeight = getImageViewHeight();
            if (rect.height() <= viewHeight) {
                // Vertical clamp: in a 600 px view a 300 px tall photo is centred at top 150; a
                // 900 px photo with top at 40 moves up 40, or with bottom at 560 moves down 40.
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            int viewWidth = getImageViewWidth();
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
                mScrollEdge = EDGE_BOTH;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
                mScrollEdge = EDGE_LEFT;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
                mScrollEdge = EDGE_RIGHT;
            } else {
                mScrollEdge = EDGE_NONE;
            }
            // The correction goes into the user matrix, so later drags and flings start from the
            // clamped position.
            mSuppMatrix.postTranslate(deltaX, deltaY);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Scrolls the zoomed photo after a fling until the scroller stops.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller = new OverScroller(mImageView.getContext());
        private int mCurrentX, mCurrentY;

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // Scroller coordinates are how far the view has moved into the photo: a photo whose
            // left edge sits 200 px left of the view starts at x 200.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            // 图片比控件小的方向上不滚动
            boolean scrollX = rect.width() > getImageViewWidth();
            boolean scrollY = rect.height() > getImageViewHeight();
            // A 1500 px wide photo in a 1000 px view scrolls between 0 and 500; a direction that
            // cannot scroll gets its start as both bounds, which pins it.
            int maxX = scrollX ? Math.round(rect.width() - getImageViewWidth()) : startX;
            int maxY = scrollY ? Math.round(rect.height() - getImageViewHeight()) : startY;
            mCurrentX = startX;
            mCurrentY = startY;
            mScroller.fling(startX, startY, velocityX, velocityY, scrollX ? 0 : startX, maxX, scrollY ? 0 : startY, maxY);
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                // The matrix moves opposite to the scroller by the step difference: going from 200
                // to 230 translates the photo by -30.
                mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
                checkAndDisplayMatrix();
                mCurrentX = newX;
                mCurrentY = newY;
                // Reposts about every 16 ms, near one 60 Hz frame, until the scroller stops or is
                // cancelled.
                mImageView.postDelayed(this, 16);
            }
        }
    }
}
