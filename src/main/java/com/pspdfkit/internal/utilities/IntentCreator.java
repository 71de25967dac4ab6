package com.pspdfkit.internal.utilities;

/** Creates the intents that the library starts. */
public interface IntentCreator {
}
