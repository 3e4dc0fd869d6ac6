package oracle.communications.tools.entityc;

/**
 * Checked exception for malformed model input, e.g. an invalid attribute value or a missing
 * element in a package document.
 */
public class SyntaxError extends Exception
{
    private static final long serialVersionUID = 1L;

	public SyntaxError (String messages)
	{
		super (messages);
	}
}
