package com.pspdfkit.internal.utilities.threading;

/** The threads on which the library runs its work. */
public interface Threading {
}
