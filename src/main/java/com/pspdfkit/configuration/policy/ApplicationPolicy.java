package com.pspdfkit.configuration.policy;

/** Decides which of the library's actions the application allows. Set through {@code Modules.setApplicationPolicy}. */
public interface ApplicationPolicy {
}
