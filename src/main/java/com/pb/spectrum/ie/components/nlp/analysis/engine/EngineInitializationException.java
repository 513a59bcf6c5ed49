/*
 * Checked exception raised by AnalysisEngineManager when an annotation has no registered engine
 * class or its engine cannot be created; each constructor passes its message and cause straight to
 * Exception.
 */
package com.pb.spectrum.ie.components.nlp.analysis.engine;

public class EngineInitializationException extends Exception
{
    private static final long serialVersionUID = -2431937710658236870L;

    public EngineInitializationException()
    {
        super();
    }

    public EngineInitializationException(String message)
    {
        super(message);
    }

    public EngineInitializationException(Throwable cause)
    {
        super(cause);
    }

    public EngineInitializationException(String message,
            Throwable cause)
    {
        super(message, cause);
    }

}
