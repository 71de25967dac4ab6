/*
 * Shows a document one page per screen. The layout manager and zoomer are built on the first
 * non-zero size and rebuilt on every later size change. Touch events go through a GestureDetector
 * to the layout manager, and the end of each gesture is reported through onUp. Drawing, scrolling
 * and the scrollbars all read page positions from the layout manager.
 */
package com.pspdfkit.internal.views.document;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.internal.views.document.manager.single_page.paginated.HorizontalPaginatedLayoutManager;
import com.pspdfkit.internal.views.utils.Zoomer;

/**
 * The view that shows a document, one page per screen, laid out by a
 * {@link HorizontalPaginatedLayoutManager} made for the view's size. Its touch gestures go to the
 * layout manager; a double tap zooms the page through {@link Zoomer}. The renderer is not part of
 * this project, so each page is drawn as a plain white rectangle.
 */
public class DocumentView extends View {

    /**
     * Zoom limits handed to the layout manager.
     */
    private static final float MIN_ZOOM_SCALE = 1f;
    private static final float MAX_ZOOM_SCALE = 10f;
    private static final float DEFAULT_ZOOM_SCALE = 1f;
    /**
     * The scale a double tap zooms to from the default scale.
     */
    private static final float DOUBLE_TAP_ZOOM_SCALE = 2.5f;
    private static final long ZOOM_DURATION_MS = 300;

    @NonNull private final InternalPdfDocument document;
    @NonNull private final Paint pagePaint = new Paint();
    @NonNull private final GestureDetector gestureDetector;
    /**
     * Null until the view first has a non-zero size. Both this and the zoomer are replaced on each
     * resize.
     */
    @Nullable private LayoutManager layoutManager;
    @Nullable private Zoomer zoomer;

    public DocumentView(@NonNull Context context, @NonNull InternalPdfDocument document) {
        super(context);
        this.document = document;
        pagePaint.setColor(Color.WHITE);
        setBackgroundColor(Color.LTGRAY);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                // Returning true for the down event makes onTouchEvent consume the whole gesture.
                // A view without a layout manager declines it.
                return layoutManager != null && layoutManager.onDown();
            }

            @Override
            public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // No null check is needed because onTouchEvent only feeds the detector once the
                // layout manager exists.
                return layoutManager.onScroll((int) distanceX, (int) distanceY);
            }

            @Override
            public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                // The detector gives the finger's velocity; the scroll goes the other way.
                return layoutManager.onFling((int) -velocityX, (int) -velocityY);
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                float scale = layoutManager.getZoomScale();
                // Toggles between the default scale and the double-tap scale by exact comparison.
                // A page pinched to 1.7 returns to 1, and one at 1 goes to 2.5.
                float targetScale = scale == layoutManager.getDefaultZoomScale() ? DOUBLE_TAP_ZOOM_SCALE : layoutManager.getDefaultZoomScale();
                // The zoom is centred on the tapped point.
                zoomer.performZoom(e.getX(), e.getY(), scale, targetScale, ZOOM_DURATION_MS);
                return true;
            }
        });
    }

    @NonNull
    public InternalPdfDocument getDocument() {
        return document;
    }

    @Nullable
    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    @Nullable
    public Zoomer getZoomer() {
        return zoomer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height keeps the previous layout manager, since pages are fitted to the
        // container size.
        if (w > 0 && h > 0) {
            // A new manager starts on page 0 at the default scale, so a resize drops the current
            // page and zoom.
            layoutManager = new HorizontalPaginatedLayoutManager(this, w, h, MIN_ZOOM_SCALE, MAX_ZOOM_SCALE, DEFAULT_ZOOM_SCALE,
                    0, false, new PageIndexConverter());
            zoomer = new Zoomer(this, layoutManager);
            // Page 0's viewport sits at position 0, so resetting the scroll puts it on screen.
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout, touches fall to no handler at all.
        if (layoutManager == null) return false;
        boolean handled = gestureDetector.onTouchEvent(event);
        // onUp runs after the detector has seen the event, so a fling started by this up event is
        // already running when the page snaps.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            layoutManager.onUp();
        }
        // Events the detector did not take still reach the default View handling.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (layoutManager != null) {
            // Called for each frame while the view draws, so the layout manager's scrollers move
            // the view and the current page.
            layoutManager.computeScroll();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (layoutManager == null) return;
        // Every page is drawn, including those off screen. Each rectangle is in scrolled
        // coordinates, matching the canvas that View has already translated by the scroll.
        for (int i = 0; i < document.getPageCount(); i++) {
            canvas.drawRect(layoutManager.getPageRect(i), pagePaint);
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The scrollbars enabled in the constructor use the layout manager's ranges and offsets.
        // Until it exists, View's own values apply.
        return layoutManager == null ? super.computeHorizontalScrollRange() : layoutManager.getHorizontalScrollbarRange();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return layoutManager == null ? super.computeHorizontalScrollOffset() : layoutManager.getHorizontalScrollbarOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return layoutManager == null ? super.computeVerticalScrollRange() : layoutManager.getVerticalScrollbarRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return layoutManager == null ? super.computeVerticalScrollOffset() : layoutManager.getVerticalScrollbarOffset();
    }
}
