package com.pspdfkit.internal.utilities;

import androidx.annotation.Nullable;

public final class Preconditions {

    private Preconditions() {}

    /** Throws an IllegalArgumentException naming the argument when it is null. */
    public static void requireArgumentNotNull(@Nullable Object argument, String argumentName) {
        if (argument == null) {
            throw new IllegalArgumentException(argumentName + " may not be null.");
        }
    }
}
