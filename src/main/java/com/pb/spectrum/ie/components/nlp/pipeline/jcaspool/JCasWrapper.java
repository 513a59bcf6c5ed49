/*
 * Ties one pooled JCas to a wrapper: construction borrows it from the given JCasPoolManager, and
 * cleanup clears it and gives it back.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.jcaspool;

import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;

import org.apache.uima.jcas.JCas;

/**
 * Wrapper that borrows a jCas from the pool and returns it on cleanup
 */
public class JCasWrapper {

    private JCas jCas;
    private JCasPoolManager jCasPoolManager;

    public JCasWrapper(JCasPoolManager jCasPoolManager) throws PipelineCreationException {
        this.jCasPoolManager = jCasPoolManager;
        this.jCas = jCasPoolManager.borrowJCas();
    }

    public JCas getjCas() {
        return jCas;
    }

    public void cleanup(){
        // Clearing first means the next borrower gets an empty CAS.
        jCas.reset();
        jCasPoolManager.returnJCas(jCas);
        // Cleanup must be the last call on the wrapper; afterwards getjCas returns null.
        jCas=null;
    }

    public void reset(){
        jCas.reset();
    }
}
