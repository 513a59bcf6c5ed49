package com.pb.spectrum.ie.components.nlp.common.configuration;

/**
 * An annotation to extract and the name of its output field
 */
public class NamedEntityField
{
    private String annotation;
    private String outputName;

    public NamedEntityField(String annotation, String outputName)
    {
        this.annotation = annotation;
        this.outputName = outputName;
    }

    public String getAnnotation()
    {
        return annotation;
    }

    public String getOutputName()
    {
        return outputName;
    }
}
