/*
 * Lets an ImageView zoom and pan its drawable by controlling the view's image matrix. The matrix
 * drawn is baseMatrix, which fits and centres the drawable, followed by suppMatrix, which collects
 * the user's scaling and dragging. Each change passes through checkBounds before it reaches the
 * view. A pre-draw listener calls update whenever the drawable or the view size changes, which
 * refits the image and drops the zoom. Touches feed a tap detector and a VersionedGestureDetector,
 * and the parent may intercept only at base scale or when a drag hits a horizontal edge.
 */
package com.tellania.chat.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Zoom support for an ImageView: the drawable is fitted and centred, pinch zooms, a zoomed image
 * can be dragged, a double tap toggles zoom and single taps go to the listeners.
 */
public class PhotoViewAttacher implements View.OnTouchListener, VersionedGestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * getScale is measured against the fitted size: 1 is the fit, 3 is the pinch limit and 2 is
     * the double-tap zoom.
     */
    static final float MIN_SCALE = 1.0f;
    static final float MID_SCALE = 2.0f;
    static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final VersionedGestureDetector scaleDragDetector;
    private final GestureDetector tapDetector;

    // baseMatrix fits the drawable into the view; suppMatrix holds the user's zoom and drag.
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused buffers so no objects are made per touch event; getDisplayRect returns the shared
     * displayRect, so its result must be used before the next call.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    /**
     * The drawable and size seen at the last update, compared in onPreDraw.
     */
    private Drawable lastDrawable;
    private int lastWidth, lastHeight;

    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Replaces any touch listener the view had before.
        imageView.setOnTouchListener(this);
        // The MATRIX scale type is needed for setImageMatrix to have any effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDragDetector = VersionedGestureDetector.create(imageView.getContext(), this);
        // Given a no-op listener; only the double-tap listener set next does anything.
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(this);
        // The drawable may be replaced after attaching (AsyncLoadImageView sets its bitmap after
        // the load callback), so the base matrix is redone whenever drawable or size changes.
        imageView.getViewTreeObserver().addOnPreDrawListener(this);
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                ViewTreeObserver observer = v.getViewTreeObserver();
                // Removed before adding so that re-attaching never registers the listener twice.
                observer.removeOnPreDrawListener(PhotoViewAttacher.this);
                observer.addOnPreDrawListener(PhotoViewAttacher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(PhotoViewAttacher.this);
            }
        });
        // The view may still have zero size here; update then keeps baseMatrix at identity, and
        // onPreDraw redoes it once a size is known.
        update();
    }

    public interface OnPhotoTapListener {
        /**
         * x and y are the tap position relative to the drawable, from 0 to 1.
         */
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        /**
         * x and y are the tap position in the view.
         */
        void onViewTap(View view, float x, float y);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    /**
     * Recomputes the base matrix for the current drawable and resets the zoom.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        lastDrawable = d;
        lastWidth = imageView.getWidth();
        lastHeight = imageView.getHeight();
        baseMatrix.reset();
        // Resetting suppMatrix drops any zoom and drag.
        suppMatrix.reset();
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        // A drawable without an intrinsic size, or a view not yet laid out, leaves baseMatrix at
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            float drawableWidth = d.getIntrinsicWidth();
            float drawableHeight = d.getIntrinsicHeight();
            // Example: a 540x540 drawable in a 1080x1920 view gives scale min(2, 3.56) = 2, a
            // 1080x1080 image, and an offset of (0, 420) that centres it.
            float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
        }
        applyMatrix();
    }

    public float getScale() {
        // suppMatrix only ever gets uniform scales and translations, so its x scale is the zoom;
        // after doubling from the fit it reads 2.
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onPreDraw() {
        // The drawable is compared by reference, so setting a new drawable object triggers a
        // refit.
        if (imageView.getDrawable() != lastDrawable || imageView.getWidth() != lastWidth
                || imageView.getHeight() != lastHeight) {
            update();
        }
        // Returning true lets the drawing go ahead.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the event is not consumed.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A zoomed image keeps the gesture; at base scale a parent pager may take it.
            requestParentIntercept(getScale() <= MIN_SCALE);
        }
        // Both detectors see every event; returning true keeps the rest of the gesture coming to
        // this listener.
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags are ignored while a pinch is in progress.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndApply();
        // At a horizontal edge the parent may take over, so a pager can turn the page.
        RectF rect = getDisplayRect();
        // checkBounds has already pinned the edge, so rect.left >= 0 while dragging right, or
        // rect.right at the view's width while dragging left, means the image cannot move further
        // that way.
        if (rect != null && ((dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= getViewWidth()))) {
            requestParentIntercept(true);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // A fling does not move the image; dragging does.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // A pinch keeps the gesture away from the parent.
        requestParentIntercept(false);
        float scale = getScale();
        // Example: at scale 2.5 a pinch factor of 1.5 would give 3.75, which is clamped to 3, so
        // the factor applied is 3 / 2.5 = 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        float factor = target / scale;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndApply();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        if (photoTapListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null && rect.contains(x, y)) {
                photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
            }
        }
        if (viewTapListener != null) {
            viewTapListener.onViewTap(imageView, x, y);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Below the middle scale zoom in on the tapped point, otherwise go back to the fitted size.
        float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
        // Example: at 1.4 the target is 2 and the factor about 1.43; at 2.5 the target is 1 and
        // the factor 0.4.
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, e.getX(), e.getY());
        checkAndApply();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Events inside a double tap are not handled separately.
        return false;
    }

    private void checkAndApply() {
        checkBounds();
        applyMatrix();
    }

    /**
     * Keeps the image centred along an axis where it is smaller than the view, and its edges at
     * the view's edges where it is larger.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float viewWidth = getViewWidth();
        float viewHeight = getViewHeight();
        float deltaX = 0, deltaY = 0;
        if (rect.height() <= viewHeight) {
            // Example: a 1080-high image in a 1920-high view with its top at 300 gives deltaY =
            // 420 - 300 = 120, which recentres it.
            deltaY = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // The correction goes into suppMatrix, so it stays part of the user's transform.
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // Mapping the drawable's intrinsic bounds through the full matrix gives its on-screen
        // rectangle.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // baseMatrix is applied first and suppMatrix second, so zoom focus points and drag
        // distances are in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void applyMatrix() {
        imageView.setImageMatrix(getDrawMatrix());
    }

    private void requestParentIntercept(boolean allow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            // allow = true clears the disallow flag, so the parent may take the gesture.
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private float getViewWidth() {
        // Width and height exclude padding.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private float getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
