package com.pspdfkit.configuration.page;

/** The direction in which the pages of a document follow each other. */
public enum PageScrollDirection {
    HORIZONTAL,
    VERTICAL
}
