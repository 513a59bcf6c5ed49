/*
 * Supplies a commons-pool object pool with JCas instances: the pool calls makeObject to build each
 * new JCas from the stored type system description, and destroyObject to release one it discards.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.jcaspool;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.uima.fit.factory.JCasFactory;
import org.apache.uima.fit.factory.TypeSystemDescriptionFactory;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.resource.metadata.TypeSystemDescription;

/**
 * Creates and releases the JCas instances held in the pool
 */
public class JCasPoolFactory extends BasePoolableObjectFactory<JCas> {


    private TypeSystemDescription typeSystemDescription;

    /**
     * Starts from the type system that uimaFIT detects on the classpath; the setter can replace
     * it.
     */
    public JCasPoolFactory() throws ResourceInitializationException {
        typeSystemDescription = TypeSystemDescriptionFactory.createTypeSystemDescription();
    }

    /**
     * Affects only JCas instances built afterwards, because makeObject reads the field each time;
     * instances already in the pool keep their type system.
     */
    public void setTypeSystemDescription(TypeSystemDescription typeSystemDescription) {
        this.typeSystemDescription = typeSystemDescription;
    }

    @Override
    public void destroyObject(JCas jCas) {
        jCas.release();
    }

    @Override
    public JCas makeObject() throws Exception {
        return JCasFactory.createJCas(typeSystemDescription);
    }
}
