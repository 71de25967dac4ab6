package com.pspdfkit.internal.views.utils;

import android.graphics.RectF;
import android.view.animation.AnimationUtils;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

// Animates zooming of the document view frame by frame.
public class Zoomer {
    // The absolute position of the zoom target.
    private float focusX;
    private float focusY;

    // The time when the zoom process started and its duration.
    private long zoomStartTime;
    private long zoomDuration;

    // Scale values at start and targeted at the end of zoom.
    private float startScale;
    private float targetScale;

    private long zoomCurrentTime;
    // The scale value of last iteration.
    private float currentScale;

    private boolean isRunning = false;

    private final DocumentView dv;
    private final LayoutManager lm;

    public Zoomer(DocumentView documentView, LayoutManager layoutManager) {
        this.dv = documentView;
        lm = layoutManager;
    }

    public void performZoom(float zoomX, float zoomY, float currentScale, float targetScale, long duration) {
        interrupt();

        this.focusX = zoomX;
        this.focusY = zoomY;

        this.currentScale = currentScale;
        startScale = currentScale;
        this.targetScale = targetScale;

        this.zoomDuration = duration;

        lm.onScaleBegin(currentScale, zoomX, zoomY);
        zoomStartTime = AnimationUtils.currentAnimationTimeMillis();
        zoomCurrentTime = zoomStartTime;

        isRunning = true;
        // A zero duration applies the whole zoom synchronously.
        if (zoomDuration > 0) {
            zoomRunnable = this::postZoom;
            ViewCompat.postOnAnimationDelayed(dv, zoomRunnable, 8L);
        } else {
            postZoom();
        }
    }

    public void performZoom(RectF visibleArea, RectF bounds, float currentScale, long duration) {
        interrupt();

        // Calculate scale needed.
        float scaleX = visibleArea.width() / bounds.width();
        float scaleY = visibleArea.height() / bounds.height();
        float newScale = Math.min(scaleX, scaleY) * currentScale;

        newScale = MathUtils.clamp(newScale, lm.getMinZoomScale(), lm.getMaxZoomScale());
        targetScale = newScale;

        // If the scale difference to be performed is relatively small, then we shall like to ignore any slow animations
        boolean shouldAnimate = !(Math.abs(currentScale - newScale) < 0.001f);

        scaleX = newScale / currentScale;
        scaleY = newScale / currentScale;

        // Calculate the delta for viewport position.
        float deltaX = visibleArea.width() / scaleX - bounds.width();
        float deltaY = visibleArea.height() / scaleY - bounds.height();
        // Tune the edges of visible area for zooming out.
        bounds.left -= deltaX / 2;
        bounds.right += deltaX / 2;
        bounds.top -= deltaY / 2;
        bounds.bottom += deltaY / 2;

        // Find the pivot coordinates, which are the center of the zooming.
        focusX = calculateZoomOutPivot((int) bounds.left, (int) bounds.right, (int) visibleArea.left, (int) visibleArea.right);
        focusY = calculateZoomOutPivot((int) bounds.top, (int) bounds.bottom, (int) visibleArea.top, (int) visibleArea.bottom);

        this.currentScale = currentScale;
        startScale = currentScale;

        this.zoomDuration = duration;

        if (!shouldAnimate) {
            // Scrolls by the distance from the visible area's centre to the bounds' centre.
            lm.scrollBy((int) ((bounds.left + bounds.right) / 2 - visibleArea.centerX()),
                    (int) ((bounds.top + bounds.bottom) / 2 - visibleArea.centerY()), (int) duration);
            isRunning = false;
            return;
        }

        lm.onScaleBegin(currentScale, focusX, focusY);
        zoomStartTime = AnimationUtils.currentAnimationTimeMillis();
        zoomCurrentTime = zoomStartTime;

        isRunning = true;
        if (zoomDuration > 0) {
            zoomRunnable = this::postZoom;
            dv.postOnAnimationDelayed(zoomRunnable, 8L);
        } else {
            postZoom();
        }
    }

    /**
     * Returns the point that sits at the same relative position in [a1, b1] and [a2, b2], so
     * scaling about it maps one onto the other. For 0..100 and 50..100 it gives 100. Equal widths
     * make the denominator 0, so the midpoint of [a1, b1] is used.
     */
    public static int calculateZoomOutPivot(int a1, int b1, int a2, int b2) {
        int denom = b1 - a1 + a2 - b2;

        if (denom != 0) {
            return (b1 * a2 - a1 * b2) / denom;
        }

        return (a1 + b1) / 2;
    }

    private Runnable zoomRunnable;

    private void postZoom() {
        if (!isRunning) {
            return;
        }

        float timePercentage = 1f;
        if (zoomDuration > 0) {
            // zoomCurrentTime is sampled at the end of the previous frame, so the first frame has
            // 0% progress and a factor of 1.
            timePercentage = zoomCurrentTime - zoomStartTime;
            timePercentage /= zoomDuration;
        }

        // While we're still running the zoom.
        if (timePercentage < 1f) {
            float newScale = startScale + (targetScale - startScale) * timePercentage;
            // onScale takes a relative factor, so divide by the previous frame's scale. For 1 → 2,
            // the 50% frame passes 1.5/1 and the 75% frame passes 1.75/1.5.
            lm.onScale(newScale / currentScale, focusX, focusY);

            currentScale = newScale;
            zoomCurrentTime = AnimationUtils.currentAnimationTimeMillis();
            dv.postOnAnimationDelayed(zoomRunnable, 8L);
        } else {
            // The last step lands exactly on targetScale, whatever the earlier frames applied.
            lm.onScale(targetScale / currentScale, focusX, focusY);
            lm.onScaleEnd(targetScale);

            isRunning = false;
        }
    }

    public boolean isFinished() {
        return !isRunning;
    }

    public void interrupt() {
        // A running zoom's pending frame is removed, so it cannot run alongside a new zoom, and the
        // zoom ends at the scale it reached.
        if (isRunning) {
            dv.removeCallbacks(zoomRunnable);
            lm.onScaleEnd(currentScale);
        }
        isRunning = false;
    }
}
