/*
 * Checked exception for model content that cannot be processed, such as an unloadable collection
 * type; every constructor forwards to Exception.
 */
package oracle.communications.tools.entityc;

public class SemanticError extends Exception
{
    private static final long serialVersionUID = 1L;

    public SemanticError()
	{
		super();
	}
	
	public SemanticError (String messages)
	{
		super (messages);
	}

	public SemanticError(Throwable throwable)
	{
		super (throwable);
	}
	
	public SemanticError(String message, Throwable throwable)
	{
		super (message, throwable);
	}
}
