/*
 * Keeps a bounded pool of UIMA JCas instances, built by JCasPoolFactory on a commons-pool
 * GenericObjectPool, so callers reuse CASes instead of creating one per request. The constructor
 * does nothing: init must run before borrowJCas, returnJCas or dispose, since it builds the pool
 * from the settings held in the fields. Borrow failures surface as PipelineCreationException,
 * while return failures are only logged.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.jcaspool;

import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;

public class JCasPoolManager {

    private static final Log LOG = LogFactory.getLog(JCasPoolManager.class);

    private BasePoolableObjectFactory<JCas> jCasPoolableObjectFactory;

    private GenericObjectPool<JCas> jCasObjectPool;

    private int maxActiveCount = PoolConstants.DEFAULT_MAX_ACTIVE_COUNT;

    /**
     * With the block action, once maxActiveCount JCases are out, borrowJCas waits up to maxWait
     * for one to come back.
     */
    private long maxWait = GenericObjectPool.DEFAULT_MAX_WAIT;
    private byte whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
    private boolean testOnBorrow = false;
    private boolean testOnReturn = false;
    private boolean testOnIdle = false;
    private int maxTotalIdleCount = PoolConstants.DEFAULT_MAX_TOTAL_IDLE_COUNT;
    private long timeBetweenEvictionRunsMillis = PoolConstants.DEFAULT_EVICTOR_SLEEP_MILLIS;
    /**
     * Field initializers run in order, so this takes maxActiveCount's default value, letting each
     * eviction run check as many idle instances as the pool can hand out.
     */
    private int numTestsPerEvictionRun = maxActiveCount;
    private long minEvictableIdleTimeMillis = PoolConstants.DEFAULT_IDLE_TIME_MILLIS;
    private int minIdleCount = PoolConstants.DEFAULT_MIN_TOTAL_IDLE_COUNT;

    public JCasPoolManager() throws ResourceInitializationException {
    }

    public JCas borrowJCas() throws PipelineCreationException {
        JCas jCas = null;

        try {
            // Any exception the pool throws here, such as one from the factory, is wrapped in
            // PipelineCreationException below.
            jCas = jCasObjectPool.borrowObject();
            return jCas;
        } catch (Exception e) {
            LOG.warn("Exception caught while borrowing a annotator from the pool: " + e.getMessage(), e);
            if (jCas != null) {
                try {
                    jCasObjectPool.returnObject(jCas);
                } catch (Exception ex) {
                    //discard this annotator
                }
            }
            throw new PipelineCreationException(e);
        }
    }

    public void init() throws ResourceInitializationException {
        LOG.trace("JCas Pool Manager initializing...");

        jCasPoolableObjectFactory = new JCasPoolFactory();

        jCasObjectPool =
                new GenericObjectPool<JCas>(jCasPoolableObjectFactory, maxActiveCount, whenExhaustedAction, maxWait,
                                            maxTotalIdleCount, minIdleCount, testOnBorrow, testOnReturn,
                                            timeBetweenEvictionRunsMillis, numTestsPerEvictionRun,
                                            minEvictableIdleTimeMillis, testOnIdle);
    }

    public void dispose() {
        LOG.trace("EnginePoolManager component disposing...");
        // Destroys the idle instances the pool holds; JCases still borrowed are not touched here.
        jCasObjectPool.clear();
    }

    public void returnJCas(JCas jCas) {
        try {
            // Failures are logged, not thrown, so callers on cleanup paths need not handle them.
            jCasObjectPool.returnObject(jCas);
        } catch (Exception e) {
            LOG.warn("Exception caught while returning a connection back to the pool: " + e.getMessage(), e);
        }
    }

}
