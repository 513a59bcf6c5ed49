/*
 * Checked exception raised when a pipeline cannot be built, for instance when an engine fails to
 * initialize or the requested threading mode is unsupported.
 */
package com.pb.spectrum.ie.components.nlp.pipeline;

public class PipelineCreationException extends Exception
{
    private static final long serialVersionUID = 5358912086843754703L;

    public PipelineCreationException()
    {
        super();
    }

    public PipelineCreationException(String message)
    {
        super(message);
    }

    public PipelineCreationException(Throwable cause)
    {
        super(cause);
    }

    public PipelineCreationException(String message,
            Throwable cause)
    {
        super(message, cause);
    }

}
