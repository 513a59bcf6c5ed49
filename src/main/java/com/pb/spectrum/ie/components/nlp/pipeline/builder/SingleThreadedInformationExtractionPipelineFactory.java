/*
 * Chooses the concrete single-threaded pipeline from the configuration's runtime type. An entity
 * extraction configuration yields an entity extraction pipeline, and every other configuration is
 * cast to a relationship extraction configuration to build a relationship extraction pipeline.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.builder;

import com.pb.spectrum.ie.components.nlp.common.configuration.EntityExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.PipelineConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.RelationshipExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.pipeline.Pipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;
import com.pb.spectrum.ie.components.nlp.pipeline.impl.SingleThreadedEntityExtractionPipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.impl.SingleThreadedRelationshipExtractionPipeline;

public class SingleThreadedInformationExtractionPipelineFactory
{

    public Pipeline getPipeline(PipelineConfiguration pipelineConfig)
            throws PipelineCreationException
    {
        if (pipelineConfig instanceof EntityExtractionConfiguration)
        {
            return new SingleThreadedEntityExtractionPipeline((EntityExtractionConfiguration) pipelineConfig);

        }
        else
        {
            return new SingleThreadedRelationshipExtractionPipeline((RelationshipExtractionConfiguration) pipelineConfig);
        }
    }

}
