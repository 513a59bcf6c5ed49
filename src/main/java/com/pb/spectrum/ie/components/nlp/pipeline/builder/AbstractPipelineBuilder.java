/*
 * Builds the ordered list of analysis engines a pipeline needs from the named entity fields of a
 * configuration. createAnnotationListWithDependency collects the annotation of each field and,
 * through the AnalysisEngineManager, every annotation it depends on, placing dependencies first
 * and listing each name once. buildAnalysisEngines then asks the same manager for the default
 * engine of each name in that list and appends it to the shared engineMetadataList. Concrete
 * subclasses supply getPipeline.
 */
package com.pb.spectrum.ie.components.nlp.pipeline.builder;

import com.pb.spectrum.ie.components.nlp.analysis.engine.AnalysisEngineManager;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineInitializationException;
import com.pb.spectrum.ie.components.nlp.analysis.engine.EngineMetadata;
import com.pb.spectrum.ie.components.nlp.common.configuration.NamedEntityField;
import com.pb.spectrum.ie.components.nlp.common.configuration.PipelineConfiguration;
import com.pb.spectrum.ie.components.nlp.common.resource.AnnotationResource;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineBuilder;
import com.pb.spectrum.ie.components.nlp.pipeline.PipelineCreationException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractPipelineBuilder implements PipelineBuilder
{
    private static final Log log = LogFactory.getLog(AbstractPipelineBuilder.class);
    /**
     * Filled by buildAnalysisEngines and created once in the constructor with no clearing here, so
     * a second call appends to the entries of the first and returns this same list object.
     */
    protected List<EngineMetadata> engineMetadataList;

    protected PipelineConfiguration configuration;
    protected AnalysisEngineManager analysisEngineManager;
    protected List<AnnotationResource> annotationResourceList;

    public AbstractPipelineBuilder(PipelineConfiguration configuration,
            AnalysisEngineManager analysisEngineManager)
    {
        this.configuration = configuration;
        this.analysisEngineManager = analysisEngineManager;
        this.annotationResourceList = new ArrayList<AnnotationResource>();
        engineMetadataList = new ArrayList<>();
    }

    @Override
    public List<EngineMetadata> buildAnalysisEngines(List<String> annotationList)
            throws PipelineCreationException
    {
        log.debug("Building analysis engines for : " + annotationList.toString());

        /*
         * If annotation list is empty then fail
         */
        if (annotationList.size() == 0)
        {
            throw new PipelineCreationException("No annotation found");
        }
        /*
         * For each annotation find the default engine in the
         * analysisEngineManager and add it to the list.
         */
        for (String annotation : annotationList)
        {
            // Engines follow the order of annotationList, so a list from
            // createAnnotationListWithDependency puts each engine after the engines for its
            // dependencies.
            try
            {
                // Resources are requested as not required.
                engineMetadataList
                        .add(analysisEngineManager.getDefaultAnalysisEngineForAnnotation(annotation,false));
            } catch (EngineInitializationException e)
            {
                // A failed lookup ends the loop at once, and the engines added before it stay in
                // engineMetadataList.
                throw new PipelineCreationException(e);
            }
        }

        return engineMetadataList;
    }


    @Override
    public List<String> createAnnotationListWithDependency()
            throws PipelineCreationException
    {

        log.debug("Building analysis engines dependency list ");

        /*
         * If named entity field list is null or empty then fail
         */
        if (configuration.getNamedEntityFields() == null
                || configuration.getNamedEntityFields().size() == 0)
        {
            throw new PipelineCreationException("No annotation found");
        }
        List<String> annotationList = new ArrayList<String>();

        for (NamedEntityField neField : configuration
                .getNamedEntityFields())
        {
            // An annotation already present, from an earlier field or as a dependency of one, is
            // skipped together with its dependencies, so each name appears once.
            if (!annotationList.contains(neField.getAnnotation()))
            {
                try
                {
                    // Dependencies go in before the annotation itself; if A depends on B and B
                    // depends on C, the list grows to C, B, A.
                    createDependencyList(annotationList, neField.getAnnotation(),
                            analysisEngineManager.getDependentAnnotationNames(neField.getAnnotation()));
                } catch (EngineInitializationException e)
                {
                    throw new PipelineCreationException(e);
                }
                annotationList.add(neField.getAnnotation());
            }
        }
        return annotationList;
    }

    @Override
    public List<EngineMetadata> addObservers(List<EngineMetadata> engineMetadataList)
    {
        return null;
    }

    @Override
    public List<EngineMetadata> addPrePostAnnotators(List<EngineMetadata> engineMetadataList)
    {
        return null;
    }

    // Adds the dependencies depth-first, so each annotation follows the ones it depends on
    private void createDependencyList(List<String> annotationList, String annotation,
            List<String> annotations)
            throws EngineInitializationException
    {
        for (String dependency : annotations)
        {
            // A listed name is not looked up again, so a dependency shared by several annotations
            // is added only once.
            if (!annotationList.contains(dependency))
            {
                List<String> dependentAnnotations = analysisEngineManager
                        .getDependentAnnotationNames(dependency);
                createDependencyList(annotationList, dependency, dependentAnnotations);
                // Adding after the recursive call puts a dependency after its own dependencies;
                // for dependencies [B, D] where B needs C, the order of adds is C, B, D.
                annotationList.add(dependency);
            }
        }

    }
}
