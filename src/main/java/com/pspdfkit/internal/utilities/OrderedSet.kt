package com.pspdfkit.internal.utilities

/** A set that keeps its elements in insertion order. */
class OrderedSet<E>(initialCapacity: Int) : LinkedHashSet<E>(initialCapacity)
