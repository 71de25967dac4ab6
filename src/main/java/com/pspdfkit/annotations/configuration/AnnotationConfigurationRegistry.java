package com.pspdfkit.annotations.configuration;

/** The configurations of the annotation types, which the annotation editors follow. */
public class AnnotationConfigurationRegistry {
}
