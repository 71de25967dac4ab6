package com.pspdfkit.internal.utilities.threading;

/** Read write locks for document sources, one per source. */
public class ScopedReadWriteLockStore {
}
