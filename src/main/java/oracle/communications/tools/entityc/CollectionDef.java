package oracle.communications.tools.entityc;

import java.util.List;
import java.util.Set;

/**
 * The in-memory representation of a collection definition.
 * 
 */

public class CollectionDef
    extends Metadata
{
    private String attributeName;
    private String elemColumn;
    private String collectionType;
    private String elementType;
    
    /**
     * Get the attribute name.
     * 
     * @return the attribute name.
     */
    public String getAttributeName()
    {
        return attributeName;
    }
    
    /**
     * Set the Attribute name.
     * 
     * @param attributeName the name of this element
     */
    public void setAttributeName(String attributeName)
    {
        // Also sets the Metadata name, so the two stay equal when set through this method.
        this.attributeName = attributeName;
        setName(attributeName);
    }
    
    @Override
    public Object clone()
    {
    	CollectionDef obj = new CollectionDef();
    	
    	copyTo(obj);
        
        return obj;
    }
    
    /**
     * super.copyTo runs first; setAttributeName then resets the copy's name to the attribute name.
     * The string fields are shared, not duplicated.
     */
    protected void copyTo(CollectionDef obj)
    {
    	super.copyTo(obj);
    	
	    obj.setAttributeName(this.attributeName);
	    obj.setElemColumn(this.elemColumn);
	    obj.setCollectionType(this.collectionType);
	    obj.setElementType(this.elementType);
    }

    /**
     * Gets the attribute java collection type specified in the metadata file.
     * For example, "java.util.TreeSet". 
     * 
     * @return The attribute's collection type as a string, or null if not specified
     */
    public String getCollectionType()
    {
        return collectionType;
    }

    /**
     * Sets the attribute java collection type
     * 
     * @param collectionType The type of the collection to use
     */
    public void setCollectionType(String collectionType)
    {
        this.collectionType = collectionType;
    }

    /**
     * Gets the attribute element column name
     * 
     * @return The column name used to hold the elements of this collection
     */
    public String getElemColumn()
    {
        return elemColumn;
    }

    /**
     * Sets the attribute element column name
     * 
     * @param elemColumn The column used to hold the elements of this collection
     */
    public void setElemColumn(String elemColumn)
    {
        this.elemColumn = elemColumn;
    }

    /**
     * Gets the attribute element java type
     * 
     * @return The attribute's element java type as a string, null if not specified.
     */
    public String getElementType()
    {
        return elementType;
    }

    /**
     * Sets the type of the elements.
     * 
     * @param elementType
     */
    public void setElementType(String elementType)
    {
        this.elementType = elementType;
    }

    /**
     * Returns null when no collection type is configured. Otherwise the interface is derived from
     * the class: java.util.TreeSet gives java.util.Set and java.util.ArrayList gives
     * java.util.List. Any other class, even one that is not a Collection, gives
     * java.util.Collection.
     */
    public String getCollectionInterface()
    	throws SemanticError
    {
        String cltnInterface = null;

        // Derive the collection interface from the configured collection class.
    	if (collectionType != null)
    	{
        	Class<?> collectionClass = null;
        	
        	try
        	{
        		// The class must be loadable by the loader of this class. Any failure, including
        		// an unknown name, becomes a SemanticError naming the type and the attribute,
        		// without the original exception.
        		collectionClass = Class.forName(collectionType);
        	}
        	catch (Exception e)
        	{
        		throw new SemanticError("Invalid collection type: " + collectionType + " for collection " + attributeName);
        	}
    		
    		// Set is tested first, so a class implementing both Set and List maps to
    		// java.util.Set.
    		if (Set.class.isAssignableFrom(collectionClass))
    		{
    			cltnInterface = "java.util.Set";
    		}
    		else if (List.class.isAssignableFrom(collectionClass))
    		{
    			cltnInterface = "java.util.List";
    		}
    		else
    		{
    			cltnInterface = "java.util.Collection";		    				
    		}
    	}
    	
    	return cltnInterface;
    }
}
