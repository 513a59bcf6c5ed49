package com.pb.spectrum.ie.components.nlp.common.configuration;

import java.util.List;

/**
 * Configuration of a relationship extraction pipeline
 */
public class RelationshipExtractionConfiguration extends PipelineConfiguration
{
    private List<String> relationshipNames;

    /**
     * @return the relationships to output, such as LivesIn
     */
    public List<String> getRelationshipNames()
    {
        return relationshipNames;
    }

    public void setRelationshipNames(List<String> relationshipNames)
    {
        this.relationshipNames = relationshipNames;
    }
}
