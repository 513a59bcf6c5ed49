package com.pb.spectrum.ie.components.nlp.pipeline;

import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineInitializationException;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineMetadata;

import java.util.List;

public interface PipelineBuilder
{

    /*
     * This method creates a list of required annotation classes with dependencies
     */
    public List<String> createAnnotationListWithDependency() throws PipelineCreationException;

    /*
     * This method builds the analysis engines for the given annotations.
     */
    public List<EngineMetadata> buildAnalysisEngines(List<String> annotationList)
            throws EngineInitializationException, PipelineCreationException;

    /*
     * This method adds observers
     */

    public List<EngineMetadata> addObservers(List<EngineMetadata> engineMetadataList);

    /*
     * This method adds pre and post Annotators
     */

    public List<EngineMetadata> addPrePostAnnotators(List<EngineMetadata> engineMetadataList);

    /*
     * This method returns the final pipeline.
     */
    public Pipeline getPipeline() throws PipelineCreationException;

}
