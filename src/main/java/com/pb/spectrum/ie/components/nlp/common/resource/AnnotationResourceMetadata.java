package com.pb.spectrum.ie.components.nlp.common.resource;

import java.util.List;

/**
 * An annotation with the UIMA type that holds it, its mention type and its output features
 */
public class AnnotationResourceMetadata implements AnnotationResource
{
    private String annotation;
    private String fullAnnotationName;
    private String annotationType;
    private List<String> features;

    public AnnotationResourceMetadata(String annotation, String fullAnnotationName, String annotationType,
            List<String> features)
    {
        this.annotation = annotation;
        this.fullAnnotationName = fullAnnotationName;
        this.annotationType = annotationType;
        this.features = features;
    }

    @Override
    public String getAnnotation()
    {
        return annotation;
    }

    public String getFullAnnotationName()
    {
        return fullAnnotationName;
    }

    public String getAnnotationType()
    {
        return annotationType;
    }

    /**
     * @return the output features, null where none is declared
     */
    public List<String> getFeatures()
    {
        return features;
    }
}
