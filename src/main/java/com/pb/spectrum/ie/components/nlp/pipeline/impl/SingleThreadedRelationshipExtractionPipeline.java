/*
 * Runs a document through UIMA analysis engines and turns relationship predictions of the form
 * Relation(name:type,name:type) into output maps. setjCasWrapper, setAnalysisEngineContainer and
 * setAnnotationResources must be called before execute, since execute uses all three. execute
 * calls processText, then fillOutputMapFromJCas, which finds each configured field's resource,
 * walks that type's annotations and hands each one to fillEntityDataMap. There a prediction is
 * parsed, its label normalized and filtered by the configured relationship names, and, in flat
 * mode, its entity types renamed and its pair reordered.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.impl;

import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.ie.components.nlp.analysis.engine.annotator.relation.RelationshipCluster1Info;
import com.pb.spectrum.ie.components.nlp.analysis.engine.annotator.relation.RelationshipCluster2Info;
import com.pb.spectrum.ie.components.nlp.common.configuration.NamedEntityField;
import com.pb.spectrum.ie.components.nlp.common.configuration.RelationshipExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResource;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResourceMetadata;
import com.pb.spectrum.ie.components.nlp.pipeline.Pipeline;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineProcessException;
import com.pb.spectrum.ie.components.nlp.pipeline.builder.AnalysisEngineContainer;
import com.pb.spectrum.ie.components.nlp.pipeline.jcaspool.JCasWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.analysis_engine.AnalysisEngineProcessException;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.fit.pipeline.SimplePipeline;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;

public class SingleThreadedRelationshipExtractionPipeline implements Pipeline {

    protected static final String relationshipType = "Type";
    protected static final String entityName1 = "Entity1";
    protected static final String entityName2 = "Entity2";
    protected static final String entityType1 = "Entity1Type";
    protected static final String entityType2 = "Entity2Type";
    protected static final String textSuffix = "Relationship";
    /**
     * Replaced by the constructor with the configured names. It is checked after label
     * normalization, so entries must use output labels such as LivesIn rather than Live_In.
     */
    List<String> requiredRelationships = new ArrayList<>();

    private List<NamedEntityField> namedEntityFields;
    /**
     * Searched by findAnnotation to map a field's annotation name to its resource metadata.
     */
    private List<AnnotationResource> annotationResourcesList;
    private boolean isFlatOutput;
    protected JCasWrapper jCasWrapper;
    /**
     * Assigned only in setjCasWrapper; fillOutputMapFromJCas resolves annotation types through it,
     * so it stays null until a wrapper is set.
     */
    private TypeSystem typeSystem;
    protected AnalysisEngineContainer analysisEngineContainer;

    /**
     * @return the annotationResourcesList
     */
    public List<AnnotationResource> getAnnotationResources() {
        return annotationResourcesList;
    }

    /**
     * @param annotationResources the annotationResourcesList to set
     */
    public void setAnnotationResources(List<AnnotationResource> annotationResources) {
        this.annotationResourcesList = annotationResources;
    }

    /**
     * @return the analysisEngineContainer
     */
    public AnalysisEngineContainer getAnalysisEngineContainer() {
        return analysisEngineContainer;
    }

    /**
     * @param analysisEngineContainer the analysisEngineContainer to set
     */
    public void setAnalysisEngineContainer(AnalysisEngineContainer analysisEngineContainer) {
        this.analysisEngineContainer = analysisEngineContainer;
    }

    /**
     * @return the jcas pool
     */
    public JCasWrapper getjCasWrapper() {
        return jCasWrapper;
    }

    /**
     * @param jCasWrapper jcas pool to set
     */
    public void setjCasWrapper(JCasWrapper jCasWrapper) {
        this.jCasWrapper = jCasWrapper;
        // Caches the wrapper JCas's type system so that later lookups by full annotation name
        // resolve against the same CAS the engines write into.
        typeSystem = jCasWrapper.getjCas().getTypeSystem();
    }

    @Override
    public void reset() {
        jCasWrapper.reset();
    }

    @Override
    public void cleanUp() {
        // Cleanup all the objects
        analysisEngineContainer.cleanup();
        jCasWrapper.cleanup();
    }

    public SingleThreadedRelationshipExtractionPipeline(RelationshipExtractionConfiguration configuration) throws PipelineCreationException {
        this.namedEntityFields = configuration.getNamedEntityFields();
        this.isFlatOutput = configuration.isFlatOutput();
        // Only relationship names are taken here; resources, engines and the JCas wrapper come
        // from the setters.
        this.requiredRelationships = configuration.getRelationshipNames();
    }

    @Override
    public JCas processText(String rawText) throws PipelineProcessException {

        // The text is set on the wrapper's JCas before the engines run, and the returned JCas is
        // the one that holds their annotations.
        jCasWrapper.getjCas().setDocumentText(rawText);

        try {
            // Runs every engine from the container over the JCas; a processing failure is rethrown
            // wrapped as PipelineProcessException.
            SimplePipeline.runPipeline(jCasWrapper.getjCas(), getAnalysisEngineContainer().getAnalysisEngines());
        } catch (AnalysisEngineProcessException e) {
            throw new PipelineProcessException(e);
        }

        return jCasWrapper.getjCas();
    }

    @Override
    public void execute(String rawText, Map<String, Object> outputMap, DataMapFactory mapFactory) throws PipelineProcessException {
        JCas output = processText(rawText);
        fillOutputMapFromJCas(output, outputMap, mapFactory);
    }

    protected void fillOutputMapFromJCas(JCas jCas, Map<String, Object> outputDataMap, DataMapFactory mapFactory) {

        // Shared by all fields, so in flat mode every field's maps accumulate in one list, stored
        // under a single key.
        List<Map> flatOutput = new ArrayList<Map>();

        for (NamedEntityField namedEntityField : namedEntityFields) {

            // If no resource has this annotation name, findAnnotation returns null and the next
            // line throws NullPointerException.
            AnnotationResourceMetadata resource = (AnnotationResourceMetadata) findAnnotation(namedEntityField.getAnnotation());
            Type annotationType = typeSystem.getType(resource.getFullAnnotationName());
            AnnotationIndex<Annotation> annotationIndex = jCas.getAnnotationIndex(annotationType);
            FSIterator<Annotation> fsIterator = annotationIndex.iterator();

            // A field with no annotations of its type adds no key to the output map.
            if (fsIterator.hasNext()) {
                List<Map> outputMapList = new ArrayList<Map>();
                Map<String, Map<String, Object>> annotationMap = new HashMap<String, Map<String, Object>>();

                while (fsIterator.hasNext()) {
                    Annotation annotation = fsIterator.next();
                    fillEntityDataMap(mapFactory, namedEntityField, resource, outputMapList, annotationMap, annotation);
                }

                // output
                if (isFlatOutput) {
                    flatOutput.addAll(outputMapList);
                    // Each field re-puts the same growing list, so the key ends up holding the
                    // maps of all fields seen so far.
                    outputDataMap.put("Relationship", flatOutput);
                } else {
                    outputDataMap.put(namedEntityField.getAnnotation(), outputMapList);
                }
            }
        }
    }

    private void fillEntityDataMap(DataMapFactory mapFactory, NamedEntityField namedEntityField, AnnotationResourceMetadata resource,
            List<Map> outputList, Map<String, Map<String, Object>> annotationMap, Annotation annotation) {

        // Stays empty if the annotation is neither cluster type; then indexOf(',') is -1 and the
        // substring below throws StringIndexOutOfBoundsException.
        String annotationText = "";
        String Entity1Name = "";
        String Entity2Name = "";
        String Entity1Type = "";
        String Entity2Type = "";
        String Entity1Details = "";
        String Entity2Details = "";
        String EntityName_temp = "";
        String EntityType_temp = "";

        if (annotation instanceof RelationshipCluster1Info) {
            annotationText = ((RelationshipCluster1Info) annotation).getClusterprediction();
        }

        // Checked after the first type, so an annotation that is both types takes its prediction
        // from getCluster2prediction.
        if (annotation instanceof RelationshipCluster2Info) {
            annotationText = ((RelationshipCluster2Info) annotation).getCluster2prediction();
        }

        // Prediction format: Relation(name:type,name:type)
        Entity1Details = annotationText.substring(annotationText.indexOf('(') + 1, annotationText.indexOf(','));
        // Example: "Live_In( John:Name, Boston:Location)" gives Entity1Details " John:Name", type
        // "Name", and name " John" less its first character, "John"; the entity 2 part after the
        // first ',' gives "Boston" and "Location". Names lose exactly one leading character, and
        // types lose all whitespace.
        Entity1Type = Entity1Details.split(":")[1].replaceAll("\\s", "");
        Entity1Name = Entity1Details.split(":")[0].substring(1);
        Entity2Details = annotationText.substring(annotationText.indexOf(',') + 1, annotationText.indexOf(')'));
        Entity2Type = Entity2Details.split(":")[1].replaceAll("\\s", "");
        Entity2Name = Entity2Details.split(":")[0].substring(1);

        // The label is everything before '(', here "Live_In", mapped below to "LivesIn".
        annotationText = annotationText.substring(0, annotationText.indexOf('('));

        // Normalize relation labels to output names
        if (annotationText.equals("Negative".toLowerCase())) {
            annotationText = "Negative";
        }

        if (annotationText.equals("Live_In")) {
            annotationText = "LivesIn";
        }

        if (annotationText.equals("Work_For")) {
            annotationText = "AffiliatedWith";
        }
        if (annotationText.equals("OrgBased_In")) {
            annotationText = "OrgBasedIn";
        }


        // Predictions whose normalized label is not configured add nothing to the output.
        if (!(requiredRelationships.contains(annotationText))) {
            return;
        }

        // Each kept annotation gets its own map and list entry, even when several share a label.
        Map outputAnnotationMap = mapFactory.create();

        // this is the annotation string
        String outputName = namedEntityField.getOutputName();

        if (isFlatOutput) {
            // Type renaming happens only in flat mode; non-flat output never includes entity
            // types.
            if (Entity1Type.equals("Name")) {
                Entity1Type = "Person";
            }
            if (Entity1Type.equals("Company")) {
                Entity1Type = "Organization";
            }

            if (Entity2Type.equals("Name")) {
                Entity2Type = "Person";
            }
            if (Entity2Type.equals("Company")) {
                Entity2Type = "Organization";
            }

            if (annotationText.equals("negative")) {
                annotationText = "Negative";
            }

            // Puts the non-Location entity first for LivesIn, so "Live_In( Boston:Location,
            // John:Name)" yields Entity1 John/Person and Entity2 Boston/Location.
            if ((annotationText.equals("LivesIn") || annotationText.equals("Negative")) && Entity1Type.equals("Location")) {
                EntityType_temp = Entity1Type;
                Entity1Type = Entity2Type;
                Entity2Type = EntityType_temp;

                EntityName_temp = Entity1Name;
                Entity1Name = Entity2Name;
                Entity2Name = EntityName_temp;
            }
            // The three checks run in order and Negative satisfies all of them. A Negative pair
            // Location, Organization is therefore swapped three times: to Organization, Location,
            // then back to Location, Organization, then to Organization, Location.
            if ((annotationText.equals("AffiliatedWith") || annotationText.equals("Negative")) && Entity1Type.equals("Organization")) {
                EntityType_temp = Entity1Type;
                Entity1Type = Entity2Type;
                Entity2Type = EntityType_temp;

                EntityName_temp = Entity1Name;
                Entity1Name = Entity2Name;
                Entity2Name = EntityName_temp;
            }
            if ((annotationText.equals("OrgBasedIn") || annotationText.equals("Negative")) && Entity1Type.equals("Location")) {
                EntityType_temp = Entity1Type;
                Entity1Type = Entity2Type;
                Entity2Type = EntityType_temp;

                EntityName_temp = Entity1Name;
                Entity1Name = Entity2Name;
                Entity2Name = EntityName_temp;
            }

            outputAnnotationMap.put(entityName1, Entity1Name);
            outputAnnotationMap.put(entityType1, Entity1Type);
            outputAnnotationMap.put(entityName2, Entity2Name);
            outputAnnotationMap.put(entityType2, Entity2Type);
            // The normalized relation label goes under the "Type" key, next to the two name/type
            // pairs.
            outputAnnotationMap.put(relationshipType, annotationText);
        } else {
            // Non-flat output keeps only the label under the field's output name; entity names are
            // dropped.
            outputAnnotationMap.put(outputName, annotationText);
        }
        outputList.add(outputAnnotationMap);
        annotationMap.put(annotationText, outputAnnotationMap);
    }

    /**
     * Linear scan that keeps the last resource whose annotation name matches, or null when none
     * does.
     */
    private AnnotationResource findAnnotation(String annotation) {
        AnnotationResource resource = null;
        for (AnnotationResource annotationResource : annotationResourcesList) {
            if (annotationResource.getAnnotation().equals(annotation)) {
                resource = annotationResource;
            }
        }
        return resource;
    }
}
