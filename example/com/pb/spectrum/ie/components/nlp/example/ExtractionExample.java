/*
 * Runs entity and relationship extraction over each command-line argument and prints the text
 * followed by the fields both pipelines wrote. One PipelineConstructorImpl holding one
 * AnalysisEngineManager builds both pipelines once. Each text then gets a fresh DataMap that both
 * pipelines fill in turn, and after the last text every pipeline is cleaned up.
 */
package com.pb.spectrum.ie.components.nlp.example;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.ie.components.nlp.analysis.engine.AnalysisEngineManager;
import com.pb.spectrum.ie.components.nlp.common.configuration.EntityExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.NamedEntityField;
import com.pb.spectrum.ie.components.nlp.common.configuration.RelationshipExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.pipeline.Pipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.builder.PipelineConstructorImpl;

import java.util.Arrays;
import java.util.List;

/**
 * Does the platform stage's part: prints the entities and relationships of each text given as an argument
 */
public class ExtractionExample
{
    public static void main(String[] args) throws Exception
    {
        PipelineConstructorImpl constructor = new PipelineConstructorImpl();
        // Set before either construct call, so both pipelines are built with the same manager.
        constructor.setAnalysisEngineManager(new AnalysisEngineManager());

        EntityExtractionConfiguration entities = new EntityExtractionConfiguration();
        entities.setNamedEntityFields(Arrays.asList(new NamedEntityField("Person", "Person"),
                new NamedEntityField("Organization", "Organization"), new NamedEntityField("Location", "Location")));
        entities.setFlatOutput(true);
        entities.setOutputEntityCount(true);

        RelationshipExtractionConfiguration relationships = new RelationshipExtractionConfiguration();
        relationships.setNamedEntityFields(Arrays.asList(new NamedEntityField("Relationship", "Relationship")));
        relationships.setRelationshipNames(Arrays.asList("LivesIn", "AffiliatedWith", "OrgBasedIn"));
        relationships.setFlatOutput(true);

        // Both pipelines are built before any text is read, so with no arguments they are built
        // and cleaned up without ever executing.
        List<Pipeline> pipelines = Arrays.asList(constructor.construct(entities), constructor.construct(relationships));
        DataMapFactory dataMapFactory = new DataMapFactory();
        for (int i = 0; i < args.length; i++)
        {
            DataMap output = dataMapFactory.create();
            for (Pipeline pipeline : pipelines)
            {
                // The first text runs on the freshly built pipelines; each later text, such as
                // args[1], runs only after reset has been called on every pipeline.
                if (i > 0)
                {
                    pipeline.reset();
                }
                pipeline.execute(args[i], output, dataMapFactory);
            }
            System.out.println(args[i] + "\n" + output);
        }
        for (Pipeline pipeline : pipelines)
        {
            pipeline.cleanUp();
        }
    }
}
