package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import android.graphics.RectF;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page per viewport. The document scrolls from viewport to viewport; within its
 * viewport the current page has its own scale and position ({@link #currPageScale},
 * {@link #currPageX}, {@link #currPageY}), while the other pages are shown centred at the
 * default scale. Page sizes are in view pixels at scale 1, where a page fits the view.
 */
public abstract class PaginatedLayoutManager extends LayoutManager {

    protected static final int SNAP_DURATION_MS = 200;

    protected final DocumentView dv;
    protected final InternalPdfDocument document;
    protected final int screenWidth;
    protected final int screenHeight;
    protected final float minZoomScale;
    protected final float maxZoomScale;
    protected final float defaultZoomScale;
    protected final boolean holdScrollEnabled;
    protected final PageIndexConverter pageIndexConverter;
    protected final List<Size> pageSizes = new ArrayList<>();

    /** Scrolls the document, from viewport to viewport. */
    protected final OverScroller documentScroller;
    /** Moves the current page within its viewport. */
    protected final OverScroller pageScroller;

    protected int currPageX;
    protected int currPageY;
    protected float currPageScale;
    private int currentPageIndex;

    /** Whether the document rests on the current page's viewport. */
    protected boolean viewportSettled = true;
    protected boolean wasZooming;
    protected int flingStartX;
    protected int flingStartY;

    protected PaginatedLayoutManager(DocumentView dv, int containerWidth, int containerHeight, float minZoomScale, float maxZoomScale,
                                     float defaultZoomScale, int initialPageIndex, boolean holdScrollEnabled, PageIndexConverter pageIndexConverter) {
        this.dv = dv;
        this.document = dv.getDocument();
        this.screenWidth = containerWidth;
        this.screenHeight = containerHeight;
        this.minZoomScale = minZoomScale;
        this.maxZoomScale = maxZoomScale;
        this.defaultZoomScale = defaultZoomScale;
        this.holdScrollEnabled = holdScrollEnabled;
        this.pageIndexConverter = pageIndexConverter;
        documentScroller = new OverScroller(dv.getContext());
        pageScroller = new OverScroller(dv.getContext());
        for (int i = 0; i < document.getPageCount(); i++) {
            Size size = document.getPageSize(i);
            float fit = Math.min(containerWidth / size.width, containerHeight / size.height);
            pageSizes.add(new Size(size.width * fit, size.height * fit));
        }
        showPage(initialPageIndex);
    }

    /** The width or height that each page's viewport takes. */
    protected abstract int getAvailableSpaceForViewport();

    /** Gives the array into which {@link #updateViewportPositions()} writes the viewports' positions. */
    protected abstract int[] allocateViewportPositions(int pageCount);

    /** Places the viewports one after the other, each {@link #getAvailableSpaceForViewport()} long. */
    protected void updateViewportPositions() {
        int[] positions = allocateViewportPositions(document.getPageCount());
        int space = getAvailableSpaceForViewport();
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i * space;
        }
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    @NonNull
    public DocumentView getDocumentView() {
        return dv;
    }

    /** Makes the page the current one, at the default scale and centred in its viewport. */
    private void showPage(int pageIndex) {
        currentPageIndex = pageIndex;
        currPageScale = defaultZoomScale;
        pageScroller.forceFinished(true);
        currPageX = (getMinPageOffsetX() + getMaxPageOffsetX()) / 2;
        currPageY = (getMinPageOffsetY() + getMaxPageOffsetY()) / 2;
    }

    private int currentPageWidth() {
        return (int) (pageSizes.get(currentPageIndex).width * currPageScale);
    }

    private int currentPageHeight() {
        return (int) (pageSizes.get(currentPageIndex).height * currPageScale);
    }

    /** The smallest x the current page may take: its right edge at the screen's, or centred when it is narrower. */
    protected int getMinPageOffsetX() {
        return Math.min(screenWidth - currentPageWidth(), (screenWidth - currentPageWidth()) / 2);
    }

    protected int getMaxPageOffsetX() {
        return Math.max(0, (screenWidth - currentPageWidth()) / 2);
    }

    protected int getMinPageOffsetY() {
        return Math.min(screenHeight - currentPageHeight(), (screenHeight - currentPageHeight()) / 2);
    }

    protected int getMaxPageOffsetY() {
        return Math.max(0, (screenHeight - currentPageHeight()) / 2);
    }

    private void clampPagePosition() {
        currPageX = MathUtils.clamp(currPageX, getMinPageOffsetX(), getMaxPageOffsetX());
        currPageY = MathUtils.clamp(currPageY, getMinPageOffsetY(), getMaxPageOffsetY());
    }

    @Override
    public boolean onDown() {
        flingStartX = dv.getScrollX();
        flingStartY = dv.getScrollY();
        wasZooming = false;
        return true;
    }

    @Override
    public void onUp() {
        // A document that was dragged, and not flung to a page, settles on the viewport under the
        // screen's centre.
        int finalX = documentScroller.getFinalX();
        int finalY = documentScroller.getFinalY();
        int adapterIndex = getAdapterIndex(finalX, finalY);
        if (finalX != getViewportX(adapterIndex) || finalY != getViewportY(adapterIndex)) {
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(),
                    getViewportX(adapterIndex) - dv.getScrollX(), getViewportY(adapterIndex) - dv.getScrollY(), SNAP_DURATION_MS);
            ViewCompat.postInvalidateOnAnimation(dv);
        }
    }

    /** Whether the current page has stopped moving; with finish, a moving page is stopped. */
    protected boolean isPageSettled(boolean finish) {
        if (finish) pageScroller.forceFinished(true);
        return pageScroller.isFinished();
    }

    /** The fling's velocity in density-independent pixels; the document advances in the direction of its sign. */
    protected float adaptFlingVelocityForPaginatedScrolling(float density, int currX, int velocityX) {
        return velocityX / density;
    }

    /** Flings the page within its viewport. */
    protected void fling(OverScroller scroller, int startX, int startY, int velocityX, int velocityY) {
        scroller.fling(startX, startY, velocityX, velocityY,
                getMinPageOffsetX(), getMaxPageOffsetX(), getMinPageOffsetY(), getMaxPageOffsetY());
    }

    @Override
    public void onScaleBegin(float scale, float focusX, float focusY) {
        wasZooming = true;
        pageScroller.forceFinished(true);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float newScale = MathUtils.clamp(currPageScale * scaleFactor, minZoomScale, maxZoomScale);
        float factor = newScale / currPageScale;
        // The page point under the focus stays under it.
        currPageX = Math.round(focusX - (focusX - currPageX) * factor);
        currPageY = Math.round(focusY - (focusY - currPageY) * factor);
        currPageScale = newScale;
        clampPagePosition();
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void onScaleEnd(float scale) {
        currPageScale = MathUtils.clamp(scale, minZoomScale, maxZoomScale);
        clampPagePosition();
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void scrollBy(int dx, int dy, int duration) {
        documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(dv);
    }

    @Override
    public void computeScroll() {
        if (documentScroller.computeScrollOffset()) {
            dv.scrollTo(documentScroller.getCurrX(), documentScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(dv);
        }
        if (pageScroller.computeScrollOffset()) {
            currPageX = pageScroller.getCurrX();
            currPageY = pageScroller.getCurrY();
            clampPagePosition();
            ViewCompat.postInvalidateOnAnimation(dv);
        }
        // The current page follows the document's scroll position.
        int pageIndex = getPageIndex(dv.getScrollX(), dv.getScrollY());
        if (pageIndex != currentPageIndex) {
            showPage(pageIndex);
        }
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        viewportSettled = dv.getScrollX() == getViewportX(adapterIndex) && dv.getScrollY() == getViewportY(adapterIndex);
    }

    @Override
    public float getMinZoomScale() {
        return minZoomScale;
    }

    @Override
    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    @Override
    public float getDefaultZoomScale() {
        return defaultZoomScale;
    }

    @Override
    public float getZoomScale() {
        return currPageScale;
    }

    /** The page's y: the current page's own, the others centred at the default scale. */
    protected int getPageY(int pageIndex) {
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        int pageY = pageIndex == currentPageIndex
                ? currPageY
                : Math.max((screenHeight - (int) (pageSizes.get(pageIndex).height * defaultZoomScale)) / 2, 0);
        return pageY + getViewportY(adapterIndex);
    }

    @NonNull
    @Override
    public RectF getPageRect(int pageIndex) {
        float scale = pageIndex == currentPageIndex ? currPageScale : defaultZoomScale;
        Size size = pageSizes.get(pageIndex);
        float x = getPageX(pageIndex);
        float y = getPageY(pageIndex);
        return new RectF(x, y, x + size.width * scale, y + size.height * scale);
    }
}
