package com.pspdfkit.utils;

/** A width and a height, in PDF points unless stated otherwise. */
public final class Size {

    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
