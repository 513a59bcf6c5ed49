package com.g1.dcg.stage;

import java.util.LinkedHashMap;

/**
 * Stand-in for the platform's stage API: one output record of a stage
 */
public class DataMap extends LinkedHashMap<String, Object>
{
    private static final long serialVersionUID = 1L;
}
