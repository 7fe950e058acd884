/*
 * Turns raw touch events into drag, fling and, on newer platforms, scale callbacks for an
 * OnGestureListener. create picks one of three nested detectors by SDK level and then sets the
 * shared listener field, which each detector reads when reporting. Each level extends the one
 * below it. The single-pointer base tracks drag and velocity, the multi-pointer level follows one
 * chosen finger and hands over when that finger lifts, and the scale-aware level feeds every event
 * to a platform ScaleGestureDetector before the drag logic runs. Callers pass each MotionEvent to
 * onTouchEvent in order, starting with a down event, because the down event allocates the velocity
 * tracker.
 */
package com.tellania.chat.view.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class VersionedGestureDetector {

    /**
     * Single-pointer detector. A drag starts only once the finger has moved touchSlop from where
     * it went down; after that, each move reports its delta from the previous report, and lifting
     * after a drag may report a fling.
     */
    private static class BaseGestureDetector extends VersionedGestureDetector {

        /**
         * Position of the last reported point. It stays at the down point until the drag starts,
         * so the slop test measures total travel rather than movement per event.
         */
        float lastTouchX;
        float lastTouchY;
        final float touchSlop;
        final float minFlingVelocity;
        private VelocityTracker velocityTracker;
        private boolean isDragging;

        public BaseGestureDetector(Context context) {
            final ViewConfiguration configuration = ViewConfiguration
                    .get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        /**
         * Hook for subclasses to read a chosen pointer; this level always reads the first pointer.
         */
        float getActiveX(MotionEvent ev) {
            return ev.getX();
        }

        float getActiveY(MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean isScaling() {
            // Without a scale detector this level never reports scaling.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Compares the full action code, so multi-touch codes that carry a pointer index match
            // no case and are ignored at this level.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A fresh tracker is taken for each gesture and recycled on up or cancel.
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);

                    lastTouchX = getActiveX(ev);
                    lastTouchY = getActiveY(ev);
                    isDragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    final float x = getActiveX(ev);
                    final float y = getActiveY(ev);
                    // For a down at (100,100) and a move to (106,108), dx=6 and dy=8 give a
                    // distance of 10, which starts the drag if touchSlop is 10 or less.
                    final float dx = x - lastTouchX, dy = y - lastTouchY;

                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        isDragging = FloatMath.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    // The last point is updated only after reporting, so the reported dx values
                    // add up to the total travel from the down point to the latest move.
                    if (isDragging) {
                        listener.onDrag(dx, dy);
                        lastTouchX = x;
                        lastTouchY = y;

                        // The tracker sees only the down event and the moves made while dragging,
                        // so movement inside the slop does not count toward fling speed.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                // Cancel drops the tracker without reporting a fling; isDragging is left as it is
                // and is reset by the next down.
                case MotionEvent.ACTION_CANCEL: {
                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (isDragging) {
                        if (velocityTracker != null) {
                            // The lift point becomes the start position passed to onFling.
                            lastTouchX = getActiveX(ev);
                            lastTouchY = getActiveY(ev);

                            // Compute velocity in pixels per second
                            velocityTracker.addMovement(ev);
                            // Passing 1000 makes the velocity units pixels per second.
                            velocityTracker.computeCurrentVelocity(1000);

                            final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                    .getYVelocity();

                            // If the velocity is greater than
                            // minVelocity,
                            // perform
                            // a fling
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                // A fling fires when the faster axis reaches minFlingVelocity. For
                                // example, vX=-50 and vY=900 pass a threshold of 400 through vY.
                                // Both velocities are negated before reporting.
                                listener.onFling(lastTouchX, lastTouchY, -vX,
                                        -vY);
                            }
                        }
                    }

                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }

            // Always claims the event so that the rest of the gesture keeps arriving.
            return true;
        }
    }

    /**
     * Tracks one active finger by pointer id and maps it to an index before each event, so the
     * base class reads coordinates from that finger instead of from the first pointer.
     */
    @TargetApi(5)
    private static class MultiPointerGestureDetector extends BaseGestureDetector {

        private static final int INVALID_POINTER_ID = -1;
        private int activePointerId = INVALID_POINTER_ID;
        /**
         * Index of the active pointer within the current event, recomputed before the base logic
         * runs.
         */
        private int activePointerIndex = 0;

        public MultiPointerGestureDetector(Context context) {
            super(context);
        }

        @Override
        float getActiveX(MotionEvent ev) {
            // If the indexed lookup throws, for example when the id could not be found, the first
            // pointer is used instead.
            try {
                return ev.getX(activePointerIndex);
            } catch (Exception e) {
                return ev.getX();
            }
        }

        @Override
        float getActiveY(MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception e) {
                return ev.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Masks off the pointer index bits so that a pointer-up from any finger matches.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Ready, aim and fire
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cleared at the end of a gesture, which makes the index lookup below fall
                    // back to pointer id 0.
                    activePointerId = INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Pointer went up, so switch to the other finger
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    // The index bits of the action identify the finger that lifted; its id decides
                    // whether the active finger changes.
                    final int pointerId = ev.getPointerId(pointerIndex);

                    if (pointerId == activePointerId) {
                        // Switch to the other finger
                        final int newPointerIndex = (pointerIndex == 0) ? 1
                                : 0;
                        // Hands over to index 1 if index 0 lifted, and to index 0 otherwise. The
                        // last point moves to the new finger so the next drag delta does not jump
                        // by the distance between the fingers.
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastTouchX = ev.getX(newPointerIndex);
                        lastTouchY = ev.getY(newPointerIndex);
                    }
                    break;
            }

            // This must run before the base logic so that getActiveX and getActiveY read the
            // finger chosen above.
            activePointerIndex = ev
                    .findPointerIndex(activePointerId != INVALID_POINTER_ID ? activePointerId
                            : 0);
            return super.onTouchEvent(ev);
        }
    }

    @TargetApi(8)
    private static class ScaleAwareGestureDetector extends
            MultiPointerGestureDetector {

        /**
         * Built with a reference to this detector. The listener field is still null at
         * construction and is set afterwards by create.
         */
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureListener(
                this);
        private final ScaleGestureDetector scaleDetector;

        public ScaleAwareGestureDetector(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, then the same event continues through the
            // pointer and drag logic. Drags are therefore not suppressed during a pinch, and
            // isScaling lets callers tell the two apart.
            scaleDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    final static String TAG = "VersionedGestureDetector";

    /**
     * Below ECLAIR only the base detector is used, below FROYO the multi-pointer one, and
     * otherwise the scale-aware one.
     */
    public static VersionedGestureDetector create(Context context,
                                                  OnGestureListener listener) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        VersionedGestureDetector detector = null;
        if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
            detector = new BaseGestureDetector(context);
        } else if (sdkVersion < Build.VERSION_CODES.FROYO) {
            detector = new MultiPointerGestureDetector(context);
        } else {
            detector = new ScaleAwareGestureDetector(context);
        }

        // The listener is set after construction, so no detector can call it from its constructor.
        detector.listener = listener;
        return detector;
    }

    OnGestureListener listener;

    public abstract boolean isScaling();

    public abstract boolean onTouchEvent(MotionEvent ev);

    /**
     * Drag callbacks receive deltas in pixels since the last report; fling callbacks receive
     * negated velocities in pixels per second.
     */
    public interface OnGestureListener {
        public void onDrag(float dx, float dy);

        public void onFling(float startX, float startY, float velocityX,
                            float velocityY);

        public void onScale(float scaleFactor, float focusX, float focusY);
    }

}
