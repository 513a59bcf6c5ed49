/*
 * Builds UIMA analysis engines from the analysis-engines.properties classpath resource, where an
 * annotation's entries are keyed by its name plus a suffix such as .class, .dependsOn,
 * .param.<name>, .type, .mentionType or .features. getDefaultAnalysisEngineForAnnotation reuses an
 * engine handed back through releaseAnalysisEngine for the same annotation, or else creates one,
 * and wraps it with the annotation's registry metadata. Lookups go through registered, so an
 * annotation without a .class entry fails with EngineInitializationException.
 */
package com.pb.spectrum.ie.components.nlp.analysis.engine;

import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResource;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResourceMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.uima.analysis_component.AnalysisComponent;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.fit.factory.AnalysisEngineFactory;
import org.apache.uima.resource.ResourceInitializationException;

/**
 * Makes the analysis engines registered in analysis-engines.properties and keeps the released ones for reuse
 */
public class AnalysisEngineManager
{
    private static final String PARAMETER = ".param.";

    /**
     * Loaded once by the constructor and only read afterwards.
     */
    private Properties registry = new Properties();
    /**
     * Released engines by annotation; push and poll both work on the head of the deque, so the
     * engine released last is handed out first.
     */
    private Map<String, Deque<AnalysisEngine>> idleEngines = new HashMap<>();

    public AnalysisEngineManager() throws IOException
    {
        try (InputStream in = AnalysisEngineManager.class.getClassLoader()
                .getResourceAsStream("analysis-engines.properties"))
        {
            registry.load(in);
        }
    }

    /**
     * @return the annotations that the given one depends on, empty when none
     */
    public List<String> getDependentAnnotationNames(String annotation) throws EngineInitializationException
    {
        // A missing dependsOn entry gives null from split, which is turned here into an empty
        // list; a value such as "Token, Sentence" gives two names.
        List<String> dependencies = split(registered(annotation, "dependsOn"));
        return dependencies == null ? Collections.<String>emptyList() : dependencies;
    }

    /**
     * @return a released engine for the annotation, else a new one
     */
    public EngineMetadata getDefaultAnalysisEngineForAnnotation(String annotation, boolean required)
            throws EngineInitializationException
    {
        String className = registered(annotation, "class");
        // The registered call above runs first, so an unregistered annotation fails even if an
        // engine was released under its name.
        AnalysisEngine engine = idleEngines.containsKey(annotation) ? idleEngines.get(annotation).poll() : null;
        if (engine == null)
        {
            List<Object> parameters = new ArrayList<>();
            for (String key : registry.stringPropertyNames())
            {
                // The prefix includes .param., so for annotation Person the key Person.param.model
                // adds the pair model and its value; the list alternates names and values as
                // uimaFIT's createEngine takes them.
                if (key.startsWith(annotation + PARAMETER))
                {
                    parameters.add(key.substring(annotation.length() + PARAMETER.length()));
                    parameters.add(registry.getProperty(key));
                }
            }
            try
            {
                engine = AnalysisEngineFactory.createEngine(
                        Class.forName(className).asSubclass(AnalysisComponent.class), parameters.toArray());
            } catch (ClassNotFoundException | ResourceInitializationException e)
            {
                throw new EngineInitializationException("Cannot create the engine for " + annotation, e);
            }
        }
        // Rebuilt from the registry on every call, whether the engine was reused or new; missing
        // entries stay null.
        AnnotationResource resource = new AnnotationResourceMetadata(annotation,
                registry.getProperty(annotation + ".type"), registry.getProperty(annotation + ".mentionType"),
                split(registry.getProperty(annotation + ".features")));
        return new EngineMetadata(engine, Collections.singletonList(resource));
    }

    /**
     * Keeps the engine for the next pipeline that asks for the annotation
     */
    public void releaseAnalysisEngine(String annotation, AnalysisEngine engine)
    {
        idleEngines.computeIfAbsent(annotation, key -> new ArrayDeque<>()).push(engine);
    }

    private String registered(String annotation, String key) throws EngineInitializationException
    {
        if (registry.getProperty(annotation + ".class") == null)
        {
            throw new EngineInitializationException("No analysis engine registered for annotation " + annotation);
        }
        return registry.getProperty(annotation + "." + key);
    }

    private static List<String> split(String value)
    {
        // Trimming first and then splitting on commas with any whitespace around them turns " a ,
        // b" into a and b.
        return value == null ? null : Arrays.asList(value.trim().split("\\s*,\\s*"));
    }
}
