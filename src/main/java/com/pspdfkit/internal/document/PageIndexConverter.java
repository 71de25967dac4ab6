package com.pspdfkit.internal.document;

/** Maps the positions at which the document view shows pages to the pages' indexes: each page at its own position. */
public class PageIndexConverter {

    public int getPageIndexFromAdapterIndex(int adapterIndex) {
        return adapterIndex;
    }

    public int getAdapterIndexFromPageIndex(int pageIndex) {
        return pageIndex;
    }
}
