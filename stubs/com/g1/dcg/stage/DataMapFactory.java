package com.g1.dcg.stage;

/**
 * Stand-in for the platform's stage API: the factory the host hands a stage for its output records
 */
public class DataMapFactory
{
    public DataMap create()
    {
        return new DataMap();
    }
}
