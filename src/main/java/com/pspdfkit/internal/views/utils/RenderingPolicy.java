package com.pspdfkit.internal.views.utils;

/** Decides how pages are rendered. */
public class RenderingPolicy {
}
