/*
 * Entity extraction settings: the shared pipeline settings plus outputEntityCount, which is false
 * until set, like any boolean field.
 */
package com.pb.spectrum.ie.components.nlp.common.configuration;

/**
 * Configuration of an entity extraction pipeline
 */
public class EntityExtractionConfiguration extends PipelineConfiguration
{
    private boolean outputEntityCount;

    public boolean isOutputEntityCount()
    {
        return outputEntityCount;
    }

    public void setOutputEntityCount(boolean outputEntityCount)
    {
        this.outputEntityCount = outputEntityCount;
    }
}
