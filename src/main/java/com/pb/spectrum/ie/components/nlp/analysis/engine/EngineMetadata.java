package com.pb.spectrum.ie.components.nlp.analysis.engine;

import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResource;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;

/**
 * An analysis engine with the annotations it adds, the one it was asked for first
 */
public class EngineMetadata
{
    private AnalysisEngine analysisEngine;
    private List<AnnotationResource> annotations;

    public EngineMetadata(AnalysisEngine analysisEngine, List<AnnotationResource> annotations)
    {
        this.analysisEngine = analysisEngine;
        this.annotations = annotations;
    }

    public AnalysisEngine getAnalysisEngine()
    {
        return analysisEngine;
    }

    public List<AnnotationResource> getAnnotations()
    {
        return annotations;
    }
}
