/*
 * Declares a text pipeline whose execute method takes raw text with an output map and a
 * DataMapFactory and whose processText method returns a JCas; reset and cleanUp sit alongside
 * them, and three setters supply the engine container, the JCas wrapper and the annotation
 * resources.
 */
package com.pb.spectrum.ie.components.nlp.pipeline;

import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResource;
import com.pb.spectrum.ie.components.nlp.pipeline.builder.AnalysisEngineContainer;
import com.pb.spectrum.ie.components.nlp.pipeline.jcaspool.JCasWrapper;

import java.util.List;
import java.util.Map;

import org.apache.uima.jcas.JCas;

public interface Pipeline
{
    public void execute(String rawText, Map<String, Object> outputMap, DataMapFactory dataMapFactory)
            throws PipelineProcessException;

    public void reset();

    public void cleanUp();

    public JCas processText(String text) throws PipelineProcessException;

    public void setAnalysisEngineContainer(AnalysisEngineContainer analysisEngineContainer);

    public void setjCasWrapper(JCasWrapper jCasWrapper);

    public void setAnnotationResources(List<AnnotationResource> annotationResources);
}
