package com.pspdfkit.configuration.policy;

/** The policy used until the application sets its own. */
public class DefaultApplicationPolicy implements ApplicationPolicy {
}
