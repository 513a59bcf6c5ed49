/*
 * Holds the analysis engines chosen for one pipeline and hands them back to their manager
 * afterwards. The constructor copies each metadata's engine into an array in list order, and
 * getAnalysisEngines returns that array directly. cleanup walks the same metadata list and
 * releases every engine under the name of its first annotation.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.builder;

import com.pb.spectrum.ie.components.nlp.analysis.engine.AnalysisEngineManager;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineMetadata;

import java.util.List;

import org.apache.uima.analysis_engine.AnalysisEngine;

public class AnalysisEngineContainer
{
    private List<EngineMetadata> engineMetadataList;
    private AnalysisEngineManager analysisEngineManager;
    private AnalysisEngine[] analysisEngines;



    public AnalysisEngineContainer(
            List<EngineMetadata> engineMetadataList, AnalysisEngineManager analysisEngineManager)
    {
        this.engineMetadataList = engineMetadataList;
        this.analysisEngineManager = analysisEngineManager;
        // The array size equals the metadata count, so index i always holds the engine of the i-th
        // metadata entry.
        analysisEngines = new AnalysisEngine[engineMetadataList.size()];
        int count = 0;
        for (EngineMetadata engineMetadata : engineMetadataList)
        {
            analysisEngines[count++] = engineMetadata.getAnalysisEngine();
        }
    }

    public void cleanup()
    {
        for (EngineMetadata engineMetadata : engineMetadataList)
        {
            String annotation = engineMetadata.getAnnotations().get(0).getAnnotation();
            analysisEngineManager.releaseAnalysisEngine(annotation,engineMetadata.getAnalysisEngine());
        }
    }

    public AnalysisEngine[] getAnalysisEngines()
    {
        return analysisEngines;
    }

}
