/*
 * Builds pipelines with PipelineConstructorImpl and runs them on text, checking what comes out the
 * way the host stage would see it. Each test gets a new constructor wired to a new
 * AnalysisEngineManager, and most turn a configuration into a Pipeline with construct. Output
 * comes from execute, which writes one DataMap that is compared by Map equality against a HashMap
 * built by map. Key order inside a record therefore does not matter, but the order of records in a
 * list does.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.ie.components.nlp.analysis.engine.AnalysisEngineManager;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineInitializationException;
import com.pb.spectrum.ie.components.nlp.common.configuration.EntityExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.NamedEntityField;
import com.pb.spectrum.ie.components.nlp.common.configuration.PipelineConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.RelationshipExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResource;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResourceMetadata;
import com.pb.spectrum.ie.components.nlp.pipeline.Pipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineProcessException;
import com.pb.spectrum.ie.components.nlp.pipeline.impl.SingleThreadedEntityExtractionPipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.impl.SingleThreadedRelationshipExtractionPipeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.jcas.JCas;
import org.junit.Before;
import org.junit.Test;

/**
 * The library's jobs, run as the platform's stage runs them
 */
public class PipelineConstructorImplTest
{
    /**
     * The same factory makes each output record and is also passed to the pipeline, which may use
     * it to build records of its own.
     */
    private DataMapFactory dataMapFactory = new DataMapFactory();
    private PipelineConstructorImpl constructor;

    @Before
    public void setUp() throws Exception
    {
        constructor = new PipelineConstructorImpl();
        // The last test expects engines and the JCas to be handed back after cleanUp, so a new
        // manager per test keeps one test's engines out of the next.
        constructor.setAnalysisEngineManager(new AnalysisEngineManager());
    }

    @Test
    public void buildsOneEnginePerAnnotationAfterThoseItDependsOn() throws Exception
    {
        // Only Relationship is configured, yet the expected list shows Person, Organization and
        // Location built first, in that order, with four engines in all.
        SingleThreadedRelationshipExtractionPipeline pipeline = (SingleThreadedRelationshipExtractionPipeline) constructor
                .construct(relationships(true, "LivesIn"));

        List<String> annotations = new ArrayList<>();
        for (AnnotationResource resource : pipeline.getAnnotationResources())
        {
            annotations.add(resource.getAnnotation());
        }
        assertEquals(Arrays.asList("Person", "Organization", "Location", "Relationship"), annotations);
        assertEquals(4, pipeline.getAnalysisEngineContainer().getAnalysisEngines().length);
        // The JCas already exists after construct, before any text is executed.
        assertNotNull(pipeline.getjCasWrapper().getjCas());
    }

    @Test
    public void refusesWhatItCannotBuild()
    {
        // With no annotation names the field list is empty, and construct throws before building
        // any engine.
        assertEquals("No annotation found", refusal(entities(true)).getMessage());

        EntityExtractionConfiguration multiThreaded = entities(true, "Person");
        multiThreaded.setThreadCount(2);
        // The annotation list here is valid, so the thread count alone causes this refusal.
        assertEquals("Multi-Threaded pipeline not implemented", refusal(multiThreaded).getMessage());

        // Person is valid, so a single unknown annotation is enough to make the whole construct
        // fail.
        PipelineCreationException unregistered = refusal(entities(true, "Person", "Vehicle"));
        assertTrue(unregistered.getCause() instanceof EngineInitializationException);
        assertTrue(unregistered.getMessage().contains("Vehicle"));
    }

    @Test
    public void countsEntitiesWithTheirScaledConfidence() throws Exception
    {
        // The counts come from repeats in the text: John Smith and Boston each occur twice, Acme
        // Corp once.
        Pipeline pipeline = constructor.construct(entities(true, "Person", "Organization", "Location"));

        // Acme Corp, also found as a Location, is counted once as an Organization
        assertEquals(map("Entity", Arrays.asList(entity("Person", "John Smith", 2, 48),
                entity("Organization", "Acme Corp", 1, 86), entity("Location", "Boston", 2, 72))),
                execute(pipeline, "John Smith works at Acme Corp in Boston. John Smith lives in Boston."));
    }

    @Test
    public void dropsTheLessConfidentOfTwoEntitiesThatHoldEachOtherAsWholeWords() throws Exception
    {
        // Boston is dropped even where it stands alone, so once it loses to Boston Bank it is
        // removed by its text and not only at that position. The list is grouped by annotation in
        // configured order, then in text order, as Paris before Lee shows.
        Pipeline pipeline = constructor.construct(entities(true, "Person", "Organization", "Location"));

        // Paris Hilton gives way to Paris, Boston to Boston Bank; Lee is no whole word of Ann Leeds
        assertEquals(map("Entity", Arrays.asList(entity("Person", "Ann Leeds", 1, 48),
                entity("Organization", "Boston Bank", 1, 86), entity("Location", "Paris", 1, 72),
                entity("Location", "Lee", 1, 72))),
                execute(pipeline, "Paris Hilton works for Boston Bank in Boston. Ann Leeds lives in Paris and in Lee."));
    }

    @Test
    public void writesOneListPerAnnotationWhenNotFlat() throws Exception
    {
        EntityExtractionConfiguration configuration = entities(false, "Person", "Location");
        // entities turns the count on, so it is switched off here, and the records below carry no
        // Count key.
        configuration.setOutputEntityCount(false);
        Pipeline pipeline = constructor.construct(configuration);

        // When not flat, each output name becomes its own key, and each record holds the entity
        // text under that name.
        assertEquals(map("Person", Arrays.asList(map("Person", "John Smith", "Confidence", 48)),
                "Location", Arrays.asList(map("Location", "Boston", "Confidence", 72))),
                execute(pipeline, "John Smith lives in Boston."));

        // A feature other than Confidence gives its own value, and a repeat needs no Confidence
        SingleThreadedEntityExtractionPipeline mentionTypes = (SingleThreadedEntityExtractionPipeline) constructor
                .construct(entities(false, "Person"));
        // This swaps only the resources used for output after construct; the Person engine that
        // was built still runs.
        mentionTypes.setAnnotationResources(Arrays.<AnnotationResource>asList(new AnnotationResourceMetadata("Person",
                "org.cleartk.ne.type.NamedEntityMention", "Person", Arrays.asList("mentionType"))));
        assertEquals(map("Person", Arrays.asList(map("Person", "John Smith", "Count", 2, "mentionType", "Person"))),
                execute(mentionTypes, "John Smith met John Smith."));
    }

    @Test
    public void extractsTheConfiguredRelationshipsPersonFirst() throws Exception
    {
        // Entity1 is the person even where the other entity comes first in the text, as with Acme
        // Corp hired John Smith and Born in Paris, Mary Jones.
        Pipeline pipeline = constructor.construct(relationships(true, "LivesIn", "AffiliatedWith", "OrgBasedIn"));

        // Mary Jones and Bob Stone are related as negative, which is not configured
        assertEquals(map("Relationship", Arrays.asList(
                relationship("Acme Corp", "Organization", "Boston", "Location", "OrgBasedIn"),
                relationship("John Smith", "Person", "Acme Corp", "Organization", "AffiliatedWith"),
                relationship("John Smith", "Person", "Boston", "Location", "LivesIn"),
                relationship("Bob Stone", "Person", "Paris", "Location", "LivesIn"),
                relationship("Mary Jones", "Person", "Paris", "Location", "LivesIn"))),
                execute(pipeline, "Acme Corp hired John Smith in Boston. Born in Paris, Mary Jones met Bob Stone."));
    }

    @Test
    public void namesNegativeRelationshipsWhenNotFlat() throws Exception
    {
        Pipeline pipeline = constructor.construct(relationships(false, "Negative"));

        // Mary Jones and Bob Stone are also each related to Paris as LivesIn, but only Negative is
        // configured, so a single record remains. It carries just its name and no entity fields.
        assertEquals(map("Relationship", Arrays.asList(map("Relationship", "Negative"))),
                execute(pipeline, "Mary Jones met Bob Stone in Paris."));
    }

    @Test
    public void resetReadiesTheNextDocumentAndCleanUpHandsEverythingBack() throws Exception
    {
        SingleThreadedEntityExtractionPipeline pipeline = (SingleThreadedEntityExtractionPipeline) constructor
                .construct(entities(true, "Person"));
        execute(pipeline, "John Smith sings.");
        // Without this reset, the count of 1 for Mary Jones shows that nothing of the first
        // document would be cleared; with it, John Smith does not appear in the second output.
        pipeline.reset();
        assertEquals(map("Entity", Arrays.asList(entity("Person", "Mary Jones", 1, 48))),
                execute(pipeline, "Mary Jones sings."));

        AnalysisEngine engine = pipeline.getAnalysisEngineContainer().getAnalysisEngines()[0];
        JCas jCas = pipeline.getjCasWrapper().getjCas();
        pipeline.cleanUp();
        SingleThreadedEntityExtractionPipeline next = (SingleThreadedEntityExtractionPipeline) constructor
                .construct(entities(true, "Person"));
        // After cleanUp, the next construct with the same configuration gets the very same engine
        // and JCas objects.
        assertSame(engine, next.getAnalysisEngineContainer().getAnalysisEngines()[0]);
        assertSame(jCas, next.getjCasWrapper().getjCas());
        // The reused JCas shows neither earlier name, so cleanUp left no annotations behind.
        assertEquals(map("Entity", Arrays.asList(entity("Person", "Ann Lee", 1, 48))),
                execute(next, "Ann Lee sings."));
    }

    private PipelineCreationException refusal(PipelineConfiguration configuration)
    {
        // The test fails if construct returns normally; otherwise the exception is returned so its
        // message and cause can be checked.
        return assertThrows(PipelineCreationException.class, () -> constructor.construct(configuration));
    }

    private Map<String, Object> execute(Pipeline pipeline, String text) throws PipelineProcessException
    {
        DataMap output = dataMapFactory.create();
        pipeline.execute(text, output, dataMapFactory);
        // Returning the DataMap as a Map lets assertEquals compare it entry by entry with a
        // HashMap from map.
        return output;
    }

    private static EntityExtractionConfiguration entities(boolean flatOutput, String... annotations)
    {
        EntityExtractionConfiguration configuration = new EntityExtractionConfiguration();
        configuration.setNamedEntityFields(fields(annotations));
        configuration.setFlatOutput(flatOutput);
        // The count is on by default; tests that need it off switch it off after this call.
        configuration.setOutputEntityCount(true);
        return configuration;
    }

    private static RelationshipExtractionConfiguration relationships(boolean flatOutput, String... names)
    {
        RelationshipExtractionConfiguration configuration = new RelationshipExtractionConfiguration();
        // The entity field is always Relationship, whatever names are passed; the names only
        // choose which relationships reach the output.
        configuration.setNamedEntityFields(fields("Relationship"));
        configuration.setFlatOutput(flatOutput);
        configuration.setRelationshipNames(Arrays.asList(names));
        return configuration;
    }

    private static List<NamedEntityField> fields(String... annotations)
    {
        List<NamedEntityField> fields = new ArrayList<>();
        for (String annotation : annotations)
        {
            // The output name equals the annotation name, so non-flat output keys are the
            // annotation names themselves.
            fields.add(new NamedEntityField(annotation, annotation));
        }
        return fields;
    }

    private static Map<String, Object> entity(String type, String text, int count, int confidence)
    {
        return map("Type", type, "Text", text, "Count", count, "Confidence", confidence);
    }

    private static Map<String, Object> relationship(String entity1, String entity1Type, String entity2,
            String entity2Type, String type)
    {
        return map("Entity1", entity1, "Entity1Type", entity1Type, "Entity2", entity2, "Entity2Type", entity2Type,
                "Type", type);
    }

    private static Map<String, Object> map(Object... keysAndValues)
    {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read in key and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
