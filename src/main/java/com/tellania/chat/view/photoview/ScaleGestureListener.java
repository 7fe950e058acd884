/*
 * Forwards each step of a pinch from the platform ScaleGestureDetector to the listener held by a
 * VersionedGestureDetector, as one scale factor and focus point per call.
 */
package com.tellania.chat.view.photoview;

import android.view.ScaleGestureDetector;

/**
 * Passes each pinch step (scale factor and focus point) on to the detector's listener.
 */
class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final VersionedGestureDetector detector;

    ScaleGestureListener(VersionedGestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        detector.listener.onScale(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // Returning true lets the platform detector go on reporting this pinch through onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
    }
}
