/*
 * Shows an image loaded from a file path, fitted to the display width, and lets the user drag it
 * with one finger, pan it with two and zoom it with a pinch. onTouchEvent passes every event to a
 * ScaleGestureDetector, whose ScaleListener updates mScaleFactor, and then updates the offset
 * mPosX/mPosY and the two-finger midpoint fields itself. onDraw reads those same fields to
 * translate and scale the canvas. Nothing is drawn until setImageDrawable has run. releaseView
 * clears the detector that onTouchEvent calls first, so it belongs at the end of the view's life.
 */
package common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PinchImageView extends View {

    // Drawable
    private Drawable mImage;

    /**
     *
     * variable parameter for image scale.
     *
     */
    private ScaleGestureDetector mScaleDetector;

    /**
     * Offset of the image in view pixels. One-finger drags and two-finger midpoint moves add to
     * it, and onDraw divides it by the zoom before translating.
     */
    private float mPosX;
    private float mPosY;

    /**
     * Last position of the tracked pointer, so each single-finger ACTION_MOVE becomes a delta from
     * here.
     */
    private float mLastTouchX;
    private float mLastTouchY;

    /**
     * Midpoint from the previous two-finger move. A value of 0 means no such move has happened
     * since the last pointer-up, so the next move only records a midpoint and does not pan.
     */
    private float mLastCenterX = 0; // Pan gesture
    private float mLastCenterY = 0;

    /**
     * Current two-finger midpoint. It is the reference for the next pan step and the zoom pivot in
     * onDraw.
     */
    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mOffsetX = 0;
    private float mOffsetY = 0;
    /**
     * Fitted display size of the image, set in setImageDrawable.
     */
    private float mImgW;
    private float mImgH;

    /**
     * Id of the pointer used for single-finger dragging. INVALID_POINTER_ID (-1) while two fingers
     * are in use or after release, which turns single-finger movement off.
     */
    private int mActivePointerId = -1;

    /**
     * Zoom level, kept between 0.5 and 5.0 by ScaleListener.
     */
    private float mScaleFactor = 1.f;

    /**
     *
     * Pinch Image
     *
     */
    public PinchImageView(Context context) {
        // The three-argument constructor this delegates to already creates the detector and zeroes
        // the offset, so the lines after it set the same state again.
        this(context, null, 0);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mPosX = 0;
        mPosY = 0;
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mPosX = 0;
        mPosY = 0;
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mPosX = 0;
        mPosY = 0;
    }

    /**
     * Once mImage is null, onDraw returns before drawing anything.
     */
    public void releaseView() {
        mImage = null;
        mScaleDetector = null;
        System.gc();
    }

    /**
     * The path must decode to a drawable, because the result of createFromPath is used directly.
     * Width is set to the display width and height is scaled to keep the aspect ratio; a 500x1000
     * image on a 1080-wide display becomes 1080x2160. The image is then centred vertically on the
     * display height, so an image taller than the display gets a negative mPosY.
     */
    public void setImageDrawable(String path) {
        mImage = Drawable.createFromPath(path);
        mImgW = getResources().getDisplayMetrics().widthPixels;
        mImgH = mImage.getIntrinsicHeight() * getResources().getDisplayMetrics().widthPixels / mImage.getIntrinsicWidth();
        mImage.setBounds(0, 0, (int)mImgW, (int)mImgH);

        mPosX = 0;
        mPosY = (getResources().getDisplayMetrics().heightPixels - mImgH) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x, y;
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(motionEvent);

        // Masking off the pointer-index bits makes ACTION_POINTER_UP match its case below
        // whichever pointer left.
        final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // With more than one pointer, only the midpoint is recorded and single-finger
                // tracking stays off.
                if (motionEvent.getPointerCount() > 1) {
                    float x1 = motionEvent.getX(0);
                    float y1 = motionEvent.getY(0);
                    float x2 = motionEvent.getX(1);
                    float y2 = motionEvent.getY(1);

                    float cenX = 0;
                    float cenY = 0;
                    // Both branches give (x1 + x2) / 2; the same holds for y. For example, 100 and
                    // 300 give 200.
                    if (x1 < x2) {
                        cenX = x1 + (x2 - x1) / 2;
                    } else {
                        cenX = x2 + (x1 - x2) / 2;
                    }
                    if (y1 < y2) {
                        cenY = y1 + (y2 - y1) / 2;
                    } else {
                        cenY = y2 + (y1 - y2) / 2;
                    }

                    mCenterX = cenX;
                    mCenterY = cenY;
                    mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;

                } else {

                    x = motionEvent.getX();
                    y = motionEvent.getY();
                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Save the ID of this pointer (for dragging)
                    mActivePointerId = motionEvent.getPointerId(0);
                    break;
                }
            }

            case MotionEvent.ACTION_MOVE: {

                // Two-finger pan moves the image by the change in midpoint. A midpoint going from
                // (200,300) to (210,290) adds 10 to mPosX and subtracts 10 from mPosY.
                if (motionEvent.getPointerCount() > 1) {

                            float x1 = motionEvent.getX(0);
                            float y1 = motionEvent.getY(0);
                            float x2 = motionEvent.getX(1);
                            float y2 = motionEvent.getY(1);

                            float cenX = 0;
                            float cenY = 0;
                            if (x1 < x2) {
                                cenX = x1 + (x2 - x1) / 2;
                            } else {
                                cenX = x2 + (x1 - x2) / 2;
                            }
                            if (y1 < y2) {
                                cenY = y1 + (y2 - y1) / 2;
                            } else {
                                cenY = y2 + (y1 - y2) / 2;
                            }

                            // After a pointer-up, mLastCenterX is 0, so a midpoint left over from
                            // an earlier gesture is not used as the reference.
                            if (mLastCenterX > 0) {
                                mPosX = mPosX - (mCenterX - cenX);
                                mPosY = mPosY - (mCenterY - cenY);
                            }

                            mCenterX = cenX;
                            mLastCenterX = cenX;
                            mCenterY = cenY;
                            mLastCenterY = cenY;

                            mActivePointerId = MotionEvent.INVALID_POINTER_ID;

                } else if(motionEvent.getPointerCount() > 0) {
                            // Dragging runs only while a pointer id is tracked, never just after a
                            // two-finger gesture.
                            if (mActivePointerId >= 0) {
                                // Find the index of the active pointer and fetch its position
                                final int pointerIndex = motionEvent.findPointerIndex(mActivePointerId);

                                x = motionEvent.getX(pointerIndex);
                                y = motionEvent.getY(pointerIndex);

                                // Only move if the ScaleGestureDetector isn't processing a gesture.
                                if (!mScaleDetector.isInProgress()) {
                                    final float dx = x - mLastTouchX;
                                    final float dy = y - mLastTouchY;

                                    mPosX += dx;
                                    mPosY += dy;

                                    invalidate();
                                }
                                // Remember this touch position for the next move event
                                mLastTouchX = x;
                                mLastTouchY = y;
                            }
                            break;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // The lifting pointer is still counted in this event, so more than two pointers
                // means at least two remain. The midpoint is re-based on pointers 0 and 1, and the
                // pan marker is reset so the next move does not jump.
                if (motionEvent.getPointerCount() > 2) {
                    float x1 = motionEvent.getX(0);
                    float y1 = motionEvent.getY(0);
                    float x2 = motionEvent.getX(1);
                    float y2 = motionEvent.getY(1);

                    float cenX = 0;
                    float cenY = 0;
                    if (x1 < x2) {
                        cenX = x1 + (x2 - x1) / 2;
                    } else {
                        cenX = x2 + (x1 - x2) / 2;
                    }
                    if (y1 < y2) {
                        cenY = y1 + (y2 - y1) / 2;
                    } else {
                        cenY = y2 + (y1 - y2) / 2;
                    }

                    mLastCenterX = 0;
                    mLastCenterY = 0;
                    mCenterX = cenX;
                    mCenterY = cenY;
                } else {
                    // With two pointers in the event, exactly one remains down after this.
                    mLastCenterX = 0;
                    mLastCenterY = 0;
                    final int pointerIndex = (motionEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = motionEvent.getPointerId(pointerIndex);
                    // Also true when no pointer was tracked, which is the usual state after a
                    // two-finger gesture. That way the remaining finger takes over dragging.
                    if (pointerId == mActivePointerId || mActivePointerId == MotionEvent.INVALID_POINTER_ID) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mLastTouchX = motionEvent.getX(newPointerIndex);
                        mLastTouchY = motionEvent.getY(newPointerIndex);
                        mActivePointerId = motionEvent.getPointerId(newPointerIndex);
                    }
                }
                break;
            }
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mImage == null) {
            return;
        }
        // The transform is undone by restore, so later drawing on this canvas is not affected.
        canvas.save();
        float focusX = mCenterX;
        float focusY = mCenterY;
        // Translate by offset/zoom, then scale around the midpoint minus the offset. With mPosX
        // 100, mCenterX 300 and mScaleFactor 2, the translation is 50 and the pivot x is 200.
        float canvasCor = focusX - mPosX;
        float canvasCorY = focusY - mPosY;

        canvas.translate(mPosX / mScaleFactor,mPosY / mScaleFactor);
        canvas.scale(mScaleFactor, mScaleFactor, canvasCor, canvasCorY);
        mImage.draw(canvas);
        canvas.restore();
    }

    /**
     * Multiplies the zoom by the detector's ratio for this event, then clamps it. A zoom of 4.0
     * times 1.5 gives 6.0, which is clamped to 5.0.
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 5.0f));
            invalidate();
            return true;
        }
    }
}
