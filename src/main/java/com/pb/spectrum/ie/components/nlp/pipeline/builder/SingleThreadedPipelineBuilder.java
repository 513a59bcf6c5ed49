/*
 * Assembles a single-threaded pipeline. The constructor lets the base class keep the configuration
 * and manager, then has the factory create the pipeline object that matches the configuration
 * type. getPipeline finishes it by attaching the built engines, a JCas wrapper over the shared
 * pool, and the list of annotation resources those engines provide.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.builder;

import com.pb.spectrum.ie.components.nlp.analysis.engine.AnalysisEngineManager;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineMetadata;
import com.pb.spectrum.ie.components.nlp.common.configuration.EntityExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.PipelineConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.RelationshipExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResource;
import com.pb.spectrum.ie.components.nlp.pipeline.Pipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;
import com.pb.spectrum.ie.components.nlp.pipeline.impl.SingleThreadedRelationshipExtractionPipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.jcaspool.JCasPoolManager;
import com.pb.spectrum.ie.components.nlp.pipeline.jcaspool.JCasWrapper;

import java.util.ArrayList;
import java.util.List;

public class SingleThreadedPipelineBuilder extends AbstractPipelineBuilder
{

    /**
     * Created once in the constructor; every getPipeline call configures and returns this same
     * instance.
     */
    private Pipeline pipeline;
    private SingleThreadedRelationshipExtractionPipeline relPipeline;
    private AnalysisEngineManager analysisEngineManager;
    private JCasPoolManager jCasPoolManager;
    public EntityExtractionConfiguration informationConfiguration = new EntityExtractionConfiguration();
    public RelationshipExtractionConfiguration relationshipConfiguration = new RelationshipExtractionConfiguration();
    boolean isInstance = false;

    public SingleThreadedPipelineBuilder(PipelineConfiguration configuration,
            AnalysisEngineManager analysisEngineManager, JCasPoolManager jCasPoolManager) throws PipelineCreationException
    {
        super(configuration, analysisEngineManager);
        
        SingleThreadedInformationExtractionPipelineFactory pipelineFactory = new SingleThreadedInformationExtractionPipelineFactory();
        
        this.pipeline = pipelineFactory.getPipeline(configuration);
        this.analysisEngineManager = analysisEngineManager;
        this.jCasPoolManager = jCasPoolManager;
    }

    @Override
    public Pipeline getPipeline() throws PipelineCreationException
    {
        List<AnnotationResource> annotationResourceProvidedByAE = new ArrayList<>();

        // engineMetadataList is inherited. Resources are gathered in engine order and duplicates
        // across engines are kept, so two engines that each provide two annotations yield four
        // entries.
        for (EngineMetadata md : engineMetadataList)
        {
            annotationResourceProvidedByAE.addAll(md.getAnnotations());
        }

        // Each call creates a fresh container and wrapper, replacing whatever the pipeline held
        // before.
        pipeline.setAnalysisEngineContainer(new AnalysisEngineContainer(engineMetadataList,
                analysisEngineManager));
        // The wrapper shares the pool manager passed to this builder's constructor rather than
        // owning a new pool.
        pipeline.setjCasWrapper(new JCasWrapper(jCasPoolManager));
        pipeline.setAnnotationResources(annotationResourceProvidedByAE);
        return pipeline;
    }
    

}
