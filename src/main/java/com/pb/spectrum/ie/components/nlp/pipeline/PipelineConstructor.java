/*
 * Defines the single entry point that turns a pipeline configuration into a runnable Pipeline.
 */
package com.pb.spectrum.ie.components.nlp.pipeline;

import com.pb.spectrum.ie.components.nlp.common.configuration.PipelineConfiguration;

public interface PipelineConstructor {
    public Pipeline construct(PipelineConfiguration configuration)
            throws PipelineCreationException;
}
