package com.pspdfkit.internal.utilities.threading;

/** Runs the library's work on Android's threads. */
public class AndroidThreading implements Threading {
}
