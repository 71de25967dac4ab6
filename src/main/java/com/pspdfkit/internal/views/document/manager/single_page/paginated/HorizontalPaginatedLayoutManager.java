/*
 * Lays pages side by side along X, one viewport per adapter index stored in viewportsX, with no
 * vertical document scrolling. onDown records whether the current page touches the left or right
 * screen edge. onScroll and onFling use those flags, together with whether the viewport and page
 * are settled, to choose between moving the whole document (documentScroller) and panning the
 * current page (pageScroller). Scrollbar values switch between document-level and page-level
 * figures depending on whether the current page scale is below, at or above 1.
 */
package com.pspdfkit.internal.views.document.manager.single_page.paginated;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;

/**
 * A horizontal layout manager that lays out pages as in a horizontal scroll view and only
 * scrolls to the next page once a page flip gesture occurs.
 */
public final class HorizontalPaginatedLayoutManager extends PaginatedLayoutManager {

    /**
     * Set in onDown and read by onScroll and onFling, so they describe the page position at the
     * start of the current gesture.
     */
    private boolean canScrollDocumentLeft = false;
    private boolean canScrollDocumentRight = false;
    /**
     * Left X of each adapter index's viewport, indexed by adapter index rather than page index.
     */
    private int[] viewportsX;

    public HorizontalPaginatedLayoutManager(DocumentView dv, int containerWidth, int containerHeight, float minZoomScale, float maxZoomScale,
                                            float defaultZoomScale, int initialPageIndex, boolean holdScrollEnabled, PageIndexConverter pageIndexConverter) {
        super(dv, containerWidth, containerHeight, minZoomScale, maxZoomScale, defaultZoomScale, initialPageIndex, holdScrollEnabled, pageIndexConverter);
        // Runs after the base constructor so that viewportsX is populated before getViewportX or
        // getAdapterIndex read it.
        updateViewportPositions();
    }

    @Override
    protected int getAvailableSpaceForViewport() {
        return screenWidth;
    }

    @Override
    protected int[] allocateViewportPositions(int pageCount) {
        viewportsX = new int[pageCount];
        return viewportsX;
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    @Override
    public int getViewportY(int adapterIndex) {
        return 0;
    }

    @Override
    public int getViewportX(int adapterIndex) {
        return viewportsX[adapterIndex];
    }

    @Override
    public int getMaxScrollX() {
        // Scrolling stops once the last viewport's left edge reaches the screen's left edge.
        return getViewportX(document.getPageCount() - 1);
    }

    @Override
    public int getPageIndex(int screenX, int screenY) {
        return pageIndexConverter.getPageIndexFromAdapterIndex(getAdapterIndex(screenX, screenY));
    }

    @Override
    public int getAdapterIndex(int screenX, int screenY) {
        // Uses the screen centre. With screenWidth 1000 and viewports 0, 1000 and 2000, screenX
        // 1400 gives a centre of 1900, which falls in viewport 1.
        final int flingViewportX = screenX + (screenWidth / 2);
        // This fallback is returned only when there are no viewports.
        int idx = pageIndexConverter.getAdapterIndexFromPageIndex(getCurrentPageIndex());
        int viewportCount = viewportsX.length;
        for (int i = 0; i < viewportCount; i++) {
            // The last viewport matches any point not claimed by an earlier interval, which also
            // prevents reading past the array end.
            if (i == viewportCount - 1 || viewportsX[i] <= flingViewportX && flingViewportX < viewportsX[i + 1]) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    @Override
    public boolean onDown() {
        super.onDown();
        pageScroller.forceFinished(true);
        // A page whose left edge is at or right of the screen's left edge cannot pan further
        // right, so a rightward drag moves the document instead.
        canScrollDocumentLeft = (currPageX >= 0);
        // The scaled right edge lies within the screen, so a leftward drag has no more page to
        // reveal.
        canScrollDocumentRight = currPageX + (int) (pageSizes.get(getCurrentPageIndex()).width * currPageScale) <= screenWidth;
        return true;
    }

    @Override
    public boolean onScroll(int dx, int dy) {
        if (((canScrollDocumentLeft && dx < 0) || (canScrollDocumentRight && dx > 0) || !viewportSettled) && isPageSettled(false)) {
            // If the page is at the edge, or the viewport is not settled, we scroll the document.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, dy, 0);
        } else {
            // Otherwise the page itself is scrolled, only along axes where it exceeds the screen.
            int pageHeight = (int) (pageSizes.get(getCurrentPageIndex()).height * currPageScale);
            int pageWidth = (int) (pageSizes.get(getCurrentPageIndex()).width * currPageScale);
            // Deltas are negated because the page offset moves opposite to the finger. An axis
            // where the page fits the screen gets zero, so it never pans.
            pageScroller.startScroll(currPageX, currPageY, -(pageWidth < screenWidth ? 0 : dx), -(pageHeight < screenHeight ? 0 : dy), 0);
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        // We don't want any fling after a zoom gesture.
        if (wasZooming) return false;

        // Besides the edge or settle conditions, a document fling needs a horizontal velocity of
        // at least 2000; slower flings pan the page.
        if (((canScrollDocumentLeft && velocityX < 0) || (canScrollDocumentRight && velocityX > 0) || !viewportSettled) && isPageSettled(false) && Math.abs(velocityX) >= 2000) {
            int pageCount = document.getPageCount();

            // Find the closest viewport to advance to.
            int startViewportIdx = getAdapterIndex(flingStartX, flingStartY);
            int startViewportX = getViewportX(startViewportIdx);
            int currX = documentScroller.getCurrX() - startViewportX;
            // Only the sign of the adapted velocity is kept, so a fling advances at most one
            // viewport.
            int delta = (int) Math.signum(adaptFlingVelocityForPaginatedScrolling(getDocumentView().getResources().getDisplayMetrics().density, currX, velocityX));
            // For example, a start index of 3 with delta +1 gives 4. On the last page, the clamp
            // keeps the index in place.
            int newViewportIdx = MathUtils.clamp(startViewportIdx + delta, 0, pageCount - 1);
            int newViewportX = getViewportX(newViewportIdx);

            // Calculate the difference (distance) the scroller has to scroll.
            int dx = newViewportX - dv.getScrollX();
            // The delta is measured from the current scroll position, not the start viewport, so a
            // partly dragged document still lands exactly on newViewportX.
            documentScroller.startScroll(dv.getScrollX(), dv.getScrollY(), dx, 0, SNAP_DURATION_MS);
        } else {
            // Otherwise the page itself is flung.
            pageScroller.forceFinished(true);
            int pageHeight = (int) (pageSizes.get(getCurrentPageIndex()).height * currPageScale);
            int pageWidth = (int) (pageSizes.get(getCurrentPageIndex()).width * currPageScale);
            fling(pageScroller, currPageX, currPageY,
                    -(pageWidth < screenWidth ? 0 : velocityX), -(pageHeight < screenHeight ? 0 : velocityY));
        }
        ViewCompat.postInvalidateOnAnimation(dv);
        return true;
    }

    @Override
    public int getVerticalScrollbarRange() {
        return screenHeight + (currPageScale > 1 ? (getMaxPageOffsetY() - getMinPageOffsetY()) : 0);
    }

    @Override
    public int getHorizontalScrollbarRange() {
        // Below scale 1 no horizontal scrollbar is shown. At scale 1 it spans the whole document.
        // Above 1 it spans the zoomed page's pan range.
        if (currPageScale < 1) return 0;
        if (currPageScale == 1) return screenWidth + getMaxScrollX();
        return screenWidth + getMaxPageOffsetX() - getMinPageOffsetX();
    }

    @Override
    public int getVerticalScrollbarOffset() {
        // Only zoomed-in pages have a vertical scroll offset.
        return currPageScale > 1 ? -currPageY : 0;
    }

    @Override
    public int getHorizontalScrollbarOffset() {
        if (currPageScale < 1) return 0;
        // Overscroll past the left edge is reported as offset 0.
        if (currPageScale == 1) return Math.max(dv.getScrollX(), 0);
        return -currPageX;
    }

    @Override
    public int getPageX(int pageIndex) {
        int adapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(pageIndex);
        int currentAdapterIndex = pageIndexConverter.getAdapterIndexFromPageIndex(getCurrentPageIndex());
        // Non-current pages are sized at the default zoom, since only the current page carries
        // currPageScale.
        int displayedPageWidth = (int) (pageSizes.get(pageIndex).width * defaultZoomScale);
        int pageX;
        // Pages before the current one are centered, or right-aligned if wider than the screen.
        if (adapterIndex < currentAdapterIndex && getCurrentPageIndex() != -1) {
            if (screenWidth > displayedPageWidth) {
                pageX = (screenWidth - displayedPageWidth) / 2;
            } else {
                pageX = screenWidth - displayedPageWidth;
            }
        } else if (pageIndex == getCurrentPageIndex()) {
            pageX = currPageX;
        } else {
            pageX = Math.max((screenWidth - displayedPageWidth) / 2, 0);
        }

        // Converts the in-viewport offset to document coordinates by adding the viewport's origin.
        return pageX + getViewportX(adapterIndex);
    }
}
