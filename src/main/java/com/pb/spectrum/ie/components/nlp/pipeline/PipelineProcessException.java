/*
 * Checked exception whose four constructors pass an optional message and cause unchanged to
 * Exception, mirroring PipelineCreationException for the processing stage.
 */
package com.pb.spectrum.ie.components.nlp.pipeline;

public class PipelineProcessException extends Exception
{
    private static final long serialVersionUID = 5358912086843754703L;

    public PipelineProcessException()
    {
        super();
    }

    public PipelineProcessException(String message)
    {
        super(message);
    }

    public PipelineProcessException(Throwable cause)
    {
        super(cause);
    }

    public PipelineProcessException(String message,
            Throwable cause)
    {
        super(message, cause);
    }

}
