/*
 * Passes pinch gestures to a ZoomFrameLayout: each scale event multiplies the layout's current
 * scale by the step factor and zooms around the gesture's focus point.
 */
package unnamed;

import android.view.ScaleGestureDetector;

public final class ScaleListener
        extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ZoomFrameLayout target;

    public ScaleListener(ZoomFrameLayout target) {
        this.target = target;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getClass() acts as a null check on the detector.
        detector.getClass();
        ZoomFrameLayout zoomLayout = target;
        float scale = zoomLayout.scale;
        zoomLayout.zoomTo(detector.getScaleFactor() * scale, detector.getFocusX(), detector.getFocusY());
        // Returning true consumes the event, so the next scale factor is measured from this span
        // and not from the gesture start.
        return true;
    }
}
