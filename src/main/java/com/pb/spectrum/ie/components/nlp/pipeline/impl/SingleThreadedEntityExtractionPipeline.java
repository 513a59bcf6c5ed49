package com.pb.spectrum.ie.components.nlp.pipeline.impl;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.ie.components.nlp.common.configuration.EntityExtractionConfiguration;
import com.pb.spectrum.ie.components.nlp.common.configuration.KMP;
import com.pb.spectrum.ie.components.nlp.common.configuration.NamedEntityField;
import com.pb.spectrum.ie.components.nlp.common.configuration.PropertyLoader;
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
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.fit.pipeline.SimplePipeline;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.cleartk.ne.type.NamedEntityMention;

/**
 * A single threaded NER pipeline
 *
 */
public class SingleThreadedEntityExtractionPipeline implements Pipeline {

    private PropertyLoader propertyLoader = null;

    private static final String SCORE_ANNOTATION = "org.cleartk.score.type.ScoredAnnotation:score";
    protected static final String textSuffix = "Text";
    protected static final String countSuffix = "Count";
    protected static final String confidenceText = "Confidence";
    protected static final String entityType = "Type";
    protected static final String entity = "Entity";


    private List<NamedEntityField> namedEntityFields;
    private boolean outputEntityCount;
    private boolean outputConfidence;

    private List<AnnotationResource> annotationResources;
    private boolean isFlatOutput;

    protected JCasWrapper jCasWrapper;
    private TypeSystem typeSystem;
    protected AnalysisEngineContainer analysisEngineContainer;
    private boolean enableConfidence = false;

    /**
     * Ctor
     *
     * @param configuration configuration creation
     */
    public SingleThreadedEntityExtractionPipeline(EntityExtractionConfiguration configuration) throws PipelineCreationException {
        this.namedEntityFields = configuration.getNamedEntityFields();
        this.outputEntityCount = configuration.isOutputEntityCount();
        // Confidence output is always on. Only the pruning step depends on the enableConfidence
        // property.
        this.outputConfidence = true;
        this.isFlatOutput = configuration.isFlatOutput();
        try {
            propertyLoader = PropertyLoader.getInstance();
            // Boolean.valueOf gives true only for "true" in any case. A missing property gives
            // false and turns the overlap pruning off.
            this.enableConfidence =  Boolean.valueOf(propertyLoader.getProperty("enableConfidence"));
        } catch (Exception e) {
            throw new PipelineCreationException(e);
        }
    }

    /**
     * @see Pipeline#processText(String)
     */
    @Override
    public JCas processText(String rawText) throws PipelineProcessException {

        // The same JCas is reused for every document, so reset() must run between calls because
        // UIMA refuses to set a CAS's document text twice. setjCasWrapper and
        // setAnalysisEngineContainer must be called before the first call.
        jCasWrapper.getjCas().setDocumentText(rawText);

        try {
            SimplePipeline.runPipeline(jCasWrapper.getjCas(), getAnalysisEngineContainer().getAnalysisEngines());
        } catch (AnalysisEngineProcessException e) {
            throw new PipelineProcessException(e);
        }

        return jCasWrapper.getjCas();
    }

    /**
     * @see Pipeline#execute(String, Map, DataMapFactory)
     */
    @Override
    public void execute(String rawText, Map<String, Object> outputMap, DataMapFactory mapFactory) throws PipelineProcessException {
        JCas output = processText(rawText);
        fillOutputMapFromJCas(output, outputMap, mapFactory);
        // Pruning runs after every field is collected, so entities of different types can remove
        // each other.
        if(enableConfidence && outputMap != null) {
            modifyOutputMap(outputMap);
        }
    }    

    private void updateOutputMapForNonExistentConfidence(Map<String, Object> outputMap) {
        List<Object> listEntities = (List)outputMap.get(entity);
        for(int i = 0; i < listEntities.size(); i++) {
            DataMap datamap = (DataMap) listEntities.get(i);
            if(!datamap.containsKey(confidenceText)) {
                datamap.put(confidenceText, 0);
            }
            listEntities.set(i, datamap);
        }
    }

    /**
     * @param outputMap contains list of entities under the Entity key.
     * Iterates through the entities and compares their text values; if one text is a whole-word sub-string of the other
     * and both entities contain a Confidence value, the entity with the lower confidence is removed from the outputMap.
     */
    private void modifyOutputMap(Map<String, Object> outputMap) {
        // Only the flat layout stores entities under Entity. Entities without Confidence are never
        // compared and are always kept.
        if(outputMap != null && outputMap.containsKey(entity)) {
            List<Object> listEntities = (List)outputMap.get(entity);
            List<Object> finalListEntities = new ArrayList<>(listEntities);
            // Pairs are read from the unmodified listEntities. An entity already dropped from
            // finalListEntities still competes with later ones and can cause further removals.
            for(int i = 0; i< listEntities.size(); i++) {
                DataMap datamapInitial = (DataMap) listEntities.get(i);
                String textInitial = (String)datamapInitial.get(textSuffix);
                if(datamapInitial.containsKey(confidenceText)) {
                    for(int j = i+1; j< listEntities.size(); j++) {
                        DataMap datamapFinal = (DataMap) listEntities.get(j);
                        String textFinal = (String)datamapFinal.get(textSuffix);                        
                        if(datamapFinal.containsKey(confidenceText)) {
                            int valid = 0;
                            //Check if text of first entity is a sub-string of the second one then return start index else -1
                            int start = 0;
                            // Going by the boundary check below, the returned index is where
                            // textFinal begins inside textInitial. The else branch tests the
                            // opposite containment.
                            if((start = KMP.findIndex(textInitial, textFinal)) != -1) {
                                int length = textFinal.length();
                                //Validate the substring if they are multiple words and not as part of single word. First letter of sub-string starts with a space and ends with a space [including the END of words]
                                if((start == 0 || textInitial.charAt(start - 1) == ' ') && (start + length == textInitial.length() || textInitial.charAt(start + length) == ' ')) {
                                    valid = 1;
                                }
                            } else if((start = KMP.findIndex(textFinal, textInitial)) != -1) {
                                int length = textInitial.length();
                                if((start == 0 || textFinal.charAt(start - 1) == ' ') && (start + length == textFinal.length() || textFinal.charAt(start + length) == ' ')) {
                                    valid = 1;
                                }
                            }
                            //if the string is valid for sub-string then compare the confidence values
                            if(valid == 1) {
                                // On equal confidence the earlier entity is removed. Identical
                                // texts always match, so the same text from two fields collapses
                                // to one entry.
                                if((Integer)datamapInitial.get(confidenceText) > (Integer) datamapFinal.get(confidenceText)) {
                                    //Remove the entity with lower confidence from the output map.
                                    finalListEntities.remove(datamapFinal);
                                } else {
                                    finalListEntities.remove(datamapInitial);
                                }
                            }
                        }
                    }
                }
            }
            // The filtered copy replaces the list, so a new list object ends up under Entity.
            outputMap.put(entity, finalListEntities);
        }
    }


    /**
     * @return the annotation resources
     */
    public List<AnnotationResource> getAnnotationResources() {
        return annotationResources;
    }

    /**
     * @param annotationResources the annotation resources to set
     */
    public void setAnnotationResources(List<AnnotationResource> annotationResources) {
        this.annotationResources = annotationResources;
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
        // The type system is cached here, so this setter must run before execute.
        typeSystem = jCasWrapper.getjCas().getTypeSystem();
    }

    protected void fillOutputMapFromJCas(JCas jCas, Map<String, Object> outputDataMap, DataMapFactory mapFactory) {

        List<Map> flatOutput = new ArrayList<Map>();

        for (NamedEntityField namedEntityField : namedEntityFields) {

            AnnotationResourceMetadata resource = (AnnotationResourceMetadata) findAnnotation(namedEntityField.getAnnotation());
            Type annotationType = typeSystem.getType(resource.getFullAnnotationName());
            AnnotationIndex<Annotation> annotationIndex = jCas.getAnnotationIndex(annotationType);
            FSIterator<Annotation> fsIterator = annotationIndex.iterator();

            // A field with no annotations adds no key. In the nested layout, a field whose
            // annotations were all skipped still gets an empty list.
            if (fsIterator.hasNext()) {
                List<Map> outputMapList = new ArrayList<Map>();
                // annotationMap is per field. The same text is merged into one entry within a
                // field but stays separate across fields.
                Map<String, Map<String, Object>> annotationMap = new HashMap<String, Map<String, Object>>();

                while (fsIterator.hasNext()) {
                    Annotation annotation = fsIterator.next();
                    fillEntityDataMap(mapFactory, namedEntityField, resource, outputMapList, annotationMap, annotation);
                }

                // output
                if (isFlatOutput) {
                    flatOutput.addAll(outputMapList);
                    // flatOutput is shared by all fields. Entity holds the entities of every field
                    // in namedEntityFields order and is put again after each field that has
                    // results.
                    outputDataMap.put(entity, flatOutput);
                } else {
                    outputDataMap.put(namedEntityField.getAnnotation(), outputMapList);
                }
            }
        }
    }

    private void fillEntityDataMap(DataMapFactory mapFactory, NamedEntityField namedEntityField, AnnotationResourceMetadata resource,
            List<Map> outputList, Map<String, Map<String, Object>> annotationMap, Annotation annotation) {


        String annotationText = annotation.getCoveredText();

        Map outputAnnotationMap = null;

        //A mention of another type is no occurrence of this entity, even with the same text.
        if (annotation instanceof NamedEntityMention && resource.getAnnotationType().compareTo(((NamedEntityMention) annotation).getMentionType()) != 0) {
            return;
        }
        // Repeated text merges into the first entry: Count grows by one and Confidence keeps the
        // highest value seen.
        if (annotationMap.containsKey(annotationText)) {
            // already in map so append existing map element
            outputAnnotationMap = annotationMap.get(annotationText);

            if (outputEntityCount) {
                outputAnnotationMap.put(countSuffix, (Integer) outputAnnotationMap.get(countSuffix) + 1);
            }
            // Code for confidence value
            if(resource.getFeatures() != null && resource.getFeatures().contains(confidenceText) && outputConfidence && isValidResourceForConfidence(resource.getAnnotation())) {
                Feature feature = typeSystem.getFeatureByFullName(SCORE_ANNOTATION);
                int confidence = getConfidenceValue(annotation, feature);
                //Base case for more than two entities with same text then maintain only one confidence, the highest one encountered.
                if((Integer)outputAnnotationMap.get(confidenceText) < confidence)
                    outputAnnotationMap.put(confidenceText, confidence);
            }

        } else {
            // not already in map so create new
            outputAnnotationMap = mapFactory.create();
            if (outputEntityCount) {
                // output count
                outputAnnotationMap.put(countSuffix, 1);
            }
            // this is the annotation string
            String outputName = namedEntityField.getOutputName();
            boolean outputDataMap = true;
            if(annotation instanceof NamedEntityMention) {
                String mentionType = ((NamedEntityMention) annotation).getMentionType();
                // Mentions are labelled with the resource's annotation name instead of the
                // configured output name.
                outputName = resource.getAnnotation();
                //If mentionType not match the resource annotationType skip the entity.
                if(resource.getAnnotationType().compareTo(mentionType) != 0) {
                    outputDataMap = false;
                }
            }

            if(outputDataMap) {

                if (isFlatOutput) {
                    outputAnnotationMap.put(entityType, outputName);
                    outputAnnotationMap.put(textSuffix, annotationText);
                } else {
                    outputAnnotationMap.put(outputName, annotationText);
                }

                if (resource.getFeatures() != null) {
                    for (String featureName : resource.getFeatures()) {
                        // The confidence score is looked up by full name in the type system. Other
                        // features come from the annotation's own type by base name.
                        Feature feature = featureName.equals(confidenceText) ? typeSystem.getFeatureByFullName(SCORE_ANNOTATION) : annotation.getType().getFeatureByBaseName(featureName);
                        // If this is the confidence feature of a resource that supports it, extract its value and append
                        if (featureName.equals(confidenceText) && isValidResourceForConfidence(resource.getAnnotation())) {
                            if (outputConfidence) {
                                outputAnnotationMap.put(confidenceText, getConfidenceValue(annotation, feature));
                            }
                        } else if (!isFlatOutput) {
                            outputAnnotationMap.put(featureName, annotation.getFeatureValueAsString(feature));
                        }
                    }
                }
                outputList.add(outputAnnotationMap);
                // Only emitted entries are cached. The first occurrence of a text fixes its output
                // name and features, and later ones only update Count and Confidence.
                annotationMap.put(annotationText, outputAnnotationMap);
            }

        }
    }

    private boolean isValidResourceForConfidence(String resourceName) {
        // These resources never get a Confidence value; every other name does.
        if (resourceName.equals("ProperNouns") || resourceName.equals("ZipCode") || resourceName.equals("SSN") || resourceName.equals("Phone") || resourceName.equals("Date") || resourceName.equals("Email") || resourceName.equals("WebAddress") || resourceName.equals("CreditCard") || resourceName.equals("HashTag") || resourceName.equals("Mention") || resourceName.equals("ISBN")) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when the score feature is not in the type system, so a missing score reads as the
     * lowest confidence.
     */
    private int getConfidenceValue(Annotation annotation, Feature feature) {
        int confidence = 0;
        if (feature != null) {
            //When entity feature is uima.cas.float then cast to float and get the value.
            if (typeSystem.subsumes(feature.getRange(), typeSystem.getType("uima.cas.Float"))) {
                // A score of 0.734 becomes 73. Math.round on a float already yields an int, while
                // the double path below returns a long and needs the cast.
                confidence = Math.round(annotation.getFloatValue(feature) * 100); //retrieve confidence value in 0 to 100 range.
            } else { //Else consider the value as double and use the getDoubleValue.
                confidence = (int) Math.round(annotation.getDoubleValue(feature) * 100);  //retrieve confidence value in 0 to 100 range
            }
            //Scale down lower confidences more strongly, ex. 50 --> 38, 100 --> 100
            confidence = confidence - (confidence * (100 - confidence) / 200);
        }
        return confidence;
    }

    private AnnotationResource findAnnotation(String annotation) {
        AnnotationResource resource = null;
        // Without a break, the last resource with a matching name wins. Returns null when none
        // matches.
        for (AnnotationResource annotationResource : annotationResources) {
            if (annotationResource.getAnnotation().equals(annotation)) {
                resource = annotationResource;
            }
        }

        return resource;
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
}
