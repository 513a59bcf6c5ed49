/*
 * Holds default pool limits and timings; the millisecond values work out to ten minutes of allowed
 * idle time and one minute between evictor runs.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.jcaspool;

/**
 * Default configuration values for the pool
 */
public class PoolConstants {

    public static final int DEFAULT_MAX_ACTIVE_COUNT = 200;

    public static final int DEFAULT_MAX_TOTAL_SIZE = 200;

    public static final int DEFAULT_IDLE_TIME_MILLIS = 10 * 60 * 1000;

    public static final int DEFAULT_EVICTOR_SLEEP_MILLIS = 60 * 1000;

    public static final int DEFAULT_MAX_TOTAL_IDLE_COUNT = 20;

    public static final int DEFAULT_MIN_TOTAL_IDLE_COUNT = 0;
}
