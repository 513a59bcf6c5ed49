package com.pb.spectrum.ie.components.nlp.analysis.engine.annotator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.UimaContext;
import org.apache.uima.fit.component.JCasAnnotator_ImplBase;
import org.apache.uima.fit.descriptor.ConfigurationParameter;
import org.apache.uima.jcas.JCas;
import org.apache.uima.resource.ResourceInitializationException;
import org.cleartk.ne.type.NamedEntityMention;

/**
 * Stand-in for the trained entity models the platform deploys: adds a named entity mention, of the given mention type
 * and score, for each match of a regular expression
 */
public class PatternEntityAnnotator extends JCasAnnotator_ImplBase
{
    @ConfigurationParameter
    private String pattern;

    @ConfigurationParameter
    private String mentionType;

    // The registry gives every parameter as a string
    @ConfigurationParameter
    private String score;

    private Pattern compiledPattern;
    private double scoreValue;

    @Override
    public void initialize(UimaContext context) throws ResourceInitializationException
    {
        super.initialize(context);
        compiledPattern = Pattern.compile(pattern);
        scoreValue = Double.parseDouble(score);
    }

    @Override
    public void process(JCas jCas)
    {
        Matcher matcher = compiledPattern.matcher(jCas.getDocumentText());
        while (matcher.find())
        {
            NamedEntityMention mention = new NamedEntityMention(jCas, matcher.start(), matcher.end());
            mention.setMentionType(mentionType);
            mention.setScore(scoreValue);
            mention.addToIndexes();
        }
    }
}
