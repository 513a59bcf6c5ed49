package com.pb.spectrum.ie.components.nlp.pipeline.casconsumer;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.CAS;
import org.apache.uima.fit.component.CasConsumer_ImplBase;

/**
 * CAS consumer for the entity list. Processing currently does nothing.
 *
 */
public class EntityListCasConsumer extends CasConsumer_ImplBase
{   
    @Override
    public void process(CAS aCAS) throws AnalysisEngineProcessException {
        
    }
    
    
  
}
