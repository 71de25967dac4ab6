package com.pspdfkit.internal.views.document.manager;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/**
 * Lays out the pages of a {@link com.pspdfkit.internal.views.document.DocumentView}: where each
 * page is, how the view scrolls, and how its gestures move and zoom the pages. Positions are in
 * the view's scrolled coordinates; an adapter index is a page's position in the layout.
 */
public abstract class LayoutManager {

    public abstract boolean onDown();

    /** Scrolls by the distances, in the scroll's direction. */
    public abstract boolean onScroll(int dx, int dy);

    /** Flings with the velocities, in the scroll's direction. */
    public abstract boolean onFling(int velocityX, int velocityY);

    /** The finger lifted, after the fling if there was one. */
    public abstract void onUp();

    public abstract void onScaleBegin(float scale, float focusX, float focusY);

    /** Scales the current page by the factor about the focus point. */
    public abstract void onScale(float scaleFactor, float focusX, float focusY);

    public abstract void onScaleEnd(float scale);

    public abstract void scrollBy(int dx, int dy, int duration);

    /** Applies the running scrolls; called for each frame. */
    public abstract void computeScroll();

    public abstract float getMinZoomScale();

    public abstract float getMaxZoomScale();

    public abstract float getDefaultZoomScale();

    /** The scale of the current page. */
    public abstract float getZoomScale();

    public abstract int getMaxScrollX();

    public abstract int getMaxScrollY();

    public abstract int getViewportX(int adapterIndex);

    public abstract int getViewportY(int adapterIndex);

    public abstract int getPageIndex(int screenX, int screenY);

    public abstract int getAdapterIndex(int screenX, int screenY);

    public abstract int getPageX(int pageIndex);

    /** The page's rectangle as it is drawn. */
    @NonNull
    public abstract RectF getPageRect(int pageIndex);

    public abstract int getHorizontalScrollbarRange();

    public abstract int getVerticalScrollbarRange();

    public abstract int getHorizontalScrollbarOffset();

    public abstract int getVerticalScrollbarOffset();
}
