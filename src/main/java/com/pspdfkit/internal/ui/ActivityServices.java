package com.pspdfkit.internal.ui;

/** Services that the library's activities share. */
public class ActivityServices {
}
