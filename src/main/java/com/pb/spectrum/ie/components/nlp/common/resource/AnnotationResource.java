package com.pb.spectrum.ie.components.nlp.common.resource;

/**
 * An annotation that an analysis engine adds
 */
public interface AnnotationResource
{
    public String getAnnotation();
}
