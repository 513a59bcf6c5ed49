package com.pb.spectrum.ie.components.nlp.analysis.engine.annotator.relation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.uima.fit.component.JCasAnnotator_ImplBase;
import org.apache.uima.fit.util.JCasUtil;
import org.apache.uima.jcas.JCas;
import org.cleartk.ne.type.NamedEntityMention;

/**
 * Stand-in for the trained relationship model the platform deploys: predicts, by their mention types, the relationship
 * of each two named entity mentions of a sentence, in the model's format Label( text:Type, text:Type)
 */
public class MentionPairRelationshipAnnotator extends JCasAnnotator_ImplBase
{
    private static final Map<String, String> MODEL_TYPES = Map.of("Person", "Name", "Organization", "Company");

    private static final Map<Set<String>, String> LABELS = Map.of(
            Set.of("Person", "Location"), "Live_In",
            Set.of("Person", "Organization"), "Work_For",
            Set.of("Organization", "Location"), "OrgBased_In");

    @Override
    public void process(JCas jCas)
    {
        String text = jCas.getDocumentText();
        List<NamedEntityMention> mentions = new ArrayList<>(JCasUtil.select(jCas, NamedEntityMention.class));
        for (int i = 0; i < mentions.size(); i++)
        {
            NamedEntityMention first = mentions.get(i);
            for (int j = i + 1; j < mentions.size(); j++)
            {
                NamedEntityMention second = mentions.get(j);
                // A sentence ends at '.', '!' or '?'
                if (!text.substring(first.getBegin(), second.getBegin()).matches("[^.!?]*"))
                {
                    break;
                }
                String label = LABELS.getOrDefault(
                        new HashSet<>(Arrays.asList(first.getMentionType(), second.getMentionType())), "negative");
                String prediction = label + "( " + first.getCoveredText() + ":" + modelType(first) + ", "
                        + second.getCoveredText() + ":" + modelType(second) + ")";
                if (label.equals("OrgBased_In"))
                {
                    RelationshipCluster2Info relationship = new RelationshipCluster2Info(jCas, first.getBegin(),
                            second.getEnd());
                    relationship.setCluster2prediction(prediction);
                    relationship.addToIndexes();
                }
                else
                {
                    RelationshipCluster1Info relationship = new RelationshipCluster1Info(jCas, first.getBegin(),
                            second.getEnd());
                    relationship.setClusterprediction(prediction);
                    relationship.addToIndexes();
                }
            }
        }
    }

    private static String modelType(NamedEntityMention mention)
    {
        return MODEL_TYPES.getOrDefault(mention.getMentionType(), mention.getMentionType());
    }
}
