/*
 * Settings shared by both pipeline kinds: the annotations to extract with their output field
 * names, a thread count and a flat output flag. Each setter stores the value as given, with no
 * copy or check.
 */
package com.pb.spectrum.ie.components.nlp.common.configuration;

import java.util.List;

/**
 * What a pipeline extracts and how it writes its output
 */
public abstract class PipelineConfiguration
{
    private List<NamedEntityField> namedEntityFields;
    /**
     * Zero unless set.
     */
    private int threadCount;
    private boolean flatOutput;

    public List<NamedEntityField> getNamedEntityFields()
    {
        return namedEntityFields;
    }

    public void setNamedEntityFields(List<NamedEntityField> namedEntityFields)
    {
        this.namedEntityFields = namedEntityFields;
    }

    public int getThreadCount()
    {
        return threadCount;
    }

    public void setThreadCount(int threadCount)
    {
        this.threadCount = threadCount;
    }

    public boolean isFlatOutput()
    {
        return flatOutput;
    }

    public void setFlatOutput(boolean flatOutput)
    {
        this.flatOutput = flatOutput;
    }
}
