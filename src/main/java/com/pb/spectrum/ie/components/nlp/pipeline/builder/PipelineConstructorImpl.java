/*
 * Builds pipelines from configurations using one shared JCas pool and an injected analysis engine
 * manager. construct picks a builder by thread count, resolves the requested annotations plus
 * their dependencies, and creates engines for them. It then attaches observers and pre/post
 * annotators before asking the builder for the finished pipeline. The manager must be supplied
 * through setAnalysisEngineManager before construct is called, because it is passed straight to
 * the builder.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.builder;

import com.pb.spectrum.ie.components.nlp.analysis.engine.AnalysisEngineManager;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineInitializationException;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineMetadata;
import com.pb.spectrum.ie.components.nlp.common.configuration.PipelineConfiguration;
import com.pb.spectrum.ie.components.nlp.pipeline.Pipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineBuilder;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineConstructor;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;
import com.pb.spectrum.ie.components.nlp.pipeline.jcaspool.JCasPoolManager;

import java.util.List;

import org.apache.uima.resource.ResourceInitializationException;

/**
 * Class responsible of creating pipeline for the given configuration
 */
public class PipelineConstructorImpl implements PipelineConstructor
{

    private AnalysisEngineManager analysisEngineManager;

    /**
     * One pool manager per constructor instance, initialized once in the constructor and shared by
     * every pipeline it builds.
     */
    private JCasPoolManager jCasPoolManager = new JCasPoolManager();

    public PipelineConstructorImpl() throws ResourceInitializationException
    {
        // init runs here so the pool is ready before any builder receives it; a UIMA resource
        // failure makes construction fail.
        jCasPoolManager.init();

    }

    @Override
    public Pipeline construct(PipelineConfiguration configuration)
            throws PipelineCreationException
    {

        /*
         * Judge if Single thread or Multi-threaded
         */
        PipelineBuilder pipelineBuilder = getPipelineBuilder(configuration, analysisEngineManager);
        /*
         * Collect the required annotations with their dependencies
         */
        List<String> annotationList = pipelineBuilder.createAnnotationListWithDependency();

        List<EngineMetadata> engineMetadataList = null;
        try
        {
            engineMetadataList = pipelineBuilder.buildAnalysisEngines(annotationList);
        } catch (EngineInitializationException e)
        {
            // Engine initialization errors are wrapped so callers only handle
            // PipelineCreationException, with the original error kept as the cause.
            throw new PipelineCreationException(e);
        }

        pipelineBuilder.addObservers(engineMetadataList);

        pipelineBuilder.addPrePostAnnotators(engineMetadataList);

        /*
         * Create the pipeline
         */
        return pipelineBuilder.getPipeline();
    }

    private PipelineBuilder getPipelineBuilder
            (PipelineConfiguration configuration, AnalysisEngineManager analysisEngineManager)
            throws PipelineCreationException
    {
        PipelineBuilder pipelineBuilder = null;
        // Thread counts of 0 or 1, and negative counts, select the single-threaded builder; a
        // count of 4, for example, reaches the else branch and fails.
        if (configuration.getThreadCount() <= 1)
        {
            pipelineBuilder = new SingleThreadedPipelineBuilder
                    (configuration, analysisEngineManager, jCasPoolManager);
        }
        else
        {
            throw new PipelineCreationException("Multi-Threaded pipeline not implemented");
        }

        return pipelineBuilder;
    }
    public AnalysisEngineManager getAnalysisEngineManager()
    {
        return analysisEngineManager;
    }

    public void setAnalysisEngineManager(AnalysisEngineManager analysisEngineManager)
    {
        this.analysisEngineManager = analysisEngineManager;
    }
}
