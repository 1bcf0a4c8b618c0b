/*
 * Converts raw touch events into drag, fling, scroll and pinch-scale callbacks on one
 * OnGestureListener, and create picks one of three nested detectors by the running SDK level. The
 * detectors form a chain: FroyoDetector first feeds each event to a ScaleGestureDetector,
 * EclairDetector then works out which pointer is active, and CupcakeDetector runs the drag, fling
 * and scroll logic. CupcakeDetector reads positions only through getX/getY, which EclairDetector
 * overrides to follow the active pointer. The listener is assigned by create after construction
 * and is shared by every level of the chain.
 */
package com.meltavex.estate.android.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class VersionedGestureDetector {
    /**
     * Package-private and set only by create once the detector is built, so no callback can fire
     * from a constructor.
     */
    OnGestureListener mListener;

    /**
     * onDrag receives the change since the last dragged position; onScroll receives the down point
     * minus the current point, so a finger moved 30 px right reports dx = -30.
     */
    public interface OnGestureListener {

        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX,
                     float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);

        void onScroll(float dx, float dy);
    }

    /**
     * CupcakeDetector always answers false here; FroyoDetector reports whether a pinch is under
     * way.
     */
    public abstract boolean isInProgress();

    public abstract boolean onTouchEvent(MotionEvent ev);

    /**
     * Single-pointer detector that runs the gesture logic on positions read through the getX/getY
     * hooks.
     */
    private static class CupcakeDetector extends VersionedGestureDetector {
        /**
         * Updated only while dragging, so before the slop is passed each delta is measured from
         * the down point: with slop 8 and moves of 3, 6 and 9 px right, the third move starts the
         * drag and reports onDrag(9, 0).
         */
        float mLastTouchX;
        float mLastTouchY;
        final float mTouchSlop;
        final float mMinimumVelocity;

        private boolean mIsDragging;
        /**
         * Origin for every onScroll offset; reset only on ACTION_DOWN.
         */
        float mDownX;
        float mDownY;
        /**
         * Obtained on each ACTION_DOWN and recycled and nulled on UP or CANCEL; the null checks
         * cover MOVE or UP arriving with no DOWN before them.
         */
        private VelocityTracker mVelocityTracker;

        public CupcakeDetector(Context context) {
            final ViewConfiguration configuration = ViewConfiguration
                    .get(context);
            // Both thresholds come already scaled for screen density.
            mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
            mTouchSlop = configuration.getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The raw action is compared, so pointer-down and pointer-up actions, which carry a
            // pointer index in their bits, match no case here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);

                    mLastTouchX = getX(event);
                    mLastTouchY = getY(event);
                    mDownX = mLastTouchX;
                    mDownY = mLastTouchY;
                    // Every new gesture must pass the slop again before drags or flings are
                    // reported.
                    mIsDragging = false;
                    break;

                case MotionEvent.ACTION_MOVE: {
                    final float x = getX(event);
                    final float y = getY(event);
                    final float dx = x - mLastTouchX, dy = y - mLastTouchY;

                    // Once true, the flag stays true until the next ACTION_DOWN.
                    if (!mIsDragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        mIsDragging = Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
                    }

                    if (mIsDragging) {
                        mListener.onDrag(dx, dy);
                        mLastTouchX = x;
                        mLastTouchY = y;

                        // Only moves past the slop reach the tracker, so the fling velocity
                        // reflects the dragged part alone.
                        if (null != mVelocityTracker) {
                            mVelocityTracker.addMovement(event);
                        }
                    }

                    // Scroll offsets are reported on every move, even before the slop is passed.
                    if (null != mListener) {
                        mListener
                                .onScroll(mDownX - x, mDownY - y);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Only fling if a drag was in progress
                    if (mIsDragging) {
                        if (null != mVelocityTracker) {
                            mLastTouchX = getX(event);
                            mLastTouchY = getY(event);

                            // Compute velocity in pixels per second
                            mVelocityTracker.addMovement(event);
                            // A unit of 1000 ms gives velocities in pixels per second.
                            mVelocityTracker.computeCurrentVelocity(1000);

                            final float vX = mVelocityTracker.getXVelocity(), vY = mVelocityTracker
                                    .getYVelocity();

                            // If the velocity is at least minVelocity,
                            // perform a fling
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
                                // Velocities are passed negated: a rightward 1200 px/s fling
                                // arrives as -1200; with a minimum of 150, vX -300 and vY 50
                                // qualify because the larger magnitude is 300.
                                mListener.onFling(mLastTouchX, mLastTouchY, -vX,
                                        -vY);
                            }
                        }
                    }

                    // The last scroll offset uses the up position, whether or not a drag or fling
                    // happened.
                    if (null != mListener) {
                        mListener
                                .onScroll(mDownX - getX(event), mDownY - getY(event));
                    }

                    // Recycle Velocity Tracker
                    if (null != mVelocityTracker) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
                }

                // A cancel frees the tracker without reporting a fling or a final scroll.
                case MotionEvent.ACTION_CANCEL:
                    if (null != mVelocityTracker) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
            }

            // Every event is reported as consumed, whatever its action.
            return true;
        }

        /**
         * Overridden by EclairDetector to read the active pointer instead of the first one.
         */
        float getX(MotionEvent e) {
            return e.getX();
        }

        float getY(MotionEvent e) {
            return e.getY();
        }

        @Override
        public boolean isInProgress() {
            return false;
        }
    }

    /**
     * Adds multi-touch pointer tracking so the gesture follows one finger by id while others go
     * down and up.
     */
    @TargetApi(5)
    private static class EclairDetector extends CupcakeDetector {
        private static final int INVALID_POINTER_ID = -1;
        private int mActivePointerId = INVALID_POINTER_ID;
        /**
         * Pointer indices can change between events while ids stay fixed, so the index is found
         * again for every event.
         */
        private int mActivePointerIndex = 0;

        public EclairDetector(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            final int action = ev.getAction();
            // Masking drops the pointer-index bits so pointer up actions can be matched.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mActivePointerId = ev.getPointerId(0);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex = Compat.getPointerIndex(ev.getAction());
                    final int pointerId = ev.getPointerId(pointerIndex);
                    // When the active finger lifts, the other of indices 0 and 1 takes over, and
                    // the last touch moves to its position so the next delta starts there instead
                    // of jumping.
                    if (pointerId == mActivePointerId) {
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                        mLastTouchX = ev.getX(newPointerIndex);
                        mLastTouchY = ev.getY(newPointerIndex);
                    }
                    break;
            }
            // Done before the super call so the getX/getY reads in CupcakeDetector use this
            // event's index; with no active id, pointer id 0 is looked up instead.
            mActivePointerIndex = ev.findPointerIndex(
                    mActivePointerId != INVALID_POINTER_ID ? mActivePointerId
                            : 0);

            return super.onTouchEvent(ev);
        }

        @Override
        float getX(MotionEvent e) {
            // If the event rejects the index with an exception, such as when the id is not
            // present, the first pointer's position is used.
            try {
                return e.getX(mActivePointerIndex);
            } catch (Exception ex) {
                return e.getX();
            }
        }

        @Override
        float getY(MotionEvent e) {
            try {
                return e.getY(mActivePointerIndex);
            } catch (Exception ex) {
                return e.getY();
            }
        }
    }

    /**
     * Adds pinch scaling through a ScaleGestureDetector on top of the pointer tracking.
     */
    @TargetApi(8)
    private static class FroyoDetector extends EclairDetector {
        private final ScaleGestureDetector mDetector;
        /**
         * Returning true from onScale makes each reported factor relative to the previous call,
         * for example 1.05 then 1.04, not a running total.
         */
        private final ScaleGestureDetector.OnScaleGestureListener listener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mListener.onScale(detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        public FroyoDetector(Context context) {
            super(context);

            // The listener field is initialised before this constructor body runs, so it is not
            // null when passed here.
            mDetector = new ScaleGestureDetector(context, listener);
        }

        @Override
        public boolean isInProgress() {
            return mDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The result is ignored and the drag logic always runs, so two-finger moves can report
            // both onScale and onDrag.
            mDetector.onTouchEvent(ev);

            return super.onTouchEvent(ev);
        }
    }

    /**
     * With ECLAIR at 5 and FROYO at 8, level 4 gets CupcakeDetector, level 7 gets EclairDetector
     * and level 8 or higher gets FroyoDetector.
     */
    public static VersionedGestureDetector create(Context context,
                                                  OnGestureListener listener) {
        final int version =  Build.VERSION.SDK_INT;
        VersionedGestureDetector detector;

        if (version < Build.VERSION_CODES.ECLAIR) {
            detector = new CupcakeDetector(context);
        } else if (version < Build.VERSION_CODES.FROYO) {
            detector = new EclairDetector(context);
        } else {
            detector = new FroyoDetector(context);
        }

        detector.mListener = listener;

        return detector;
    }
}
