/*
 * Loads nlp-pipeline.properties from the classpath on first use and serves its values by name
 * through one shared instance.
 */
package com.pb.spectrum.ie.components.nlp.common.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the pipeline settings from nlp-pipeline.properties on the classpath
 */
public class PropertyLoader
{
    private static PropertyLoader instance;

    private Properties properties = new Properties();

    private PropertyLoader() throws IOException
    {
        try (InputStream in = PropertyLoader.class.getClassLoader().getResourceAsStream("nlp-pipeline.properties"))
        {
            properties.load(in);
        }
    }

    public static synchronized PropertyLoader getInstance() throws IOException
    {
        // getInstance is synchronized, so concurrent first calls still create a single instance;
        // if loading throws IOException, instance stays null and the next call tries again.
        if (instance == null)
        {
            instance = new PropertyLoader();
        }
        return instance;
    }

    public String getProperty(String name)
    {
        // Returns null for a name the file does not define.
        return properties.getProperty(name);
    }
}
