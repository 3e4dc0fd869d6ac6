package oracle.communications.tools.entityc;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * An object that holds the results of processing the 'class' element in an entity file.
 * 
 */
public class ClassDef 
{
    private String   javaInterface;
    private String   javaClass;
    private List<AttributeDef> ctorArgs = new ArrayList<AttributeDef>();

    // Stateless session bean annotation properties
    private String   ejbJndiName;
    // true if the generated entity class has a @Stateless session
    // bean annotation; otherwise false
    private boolean  generateEjbClass;
    // The URI for this entity definition.
    private URI sourceURI = null;

    /**
     * True only for a non-null, non-empty JNDI name, whatever generateEjbClass says.
     */
    public boolean isEJB() {
       if ((ejbJndiName == null) || (ejbJndiName.length() == 0))
       {
           return false;
       }
       return true;
    }


    public String getJavaInterface() {
        return javaInterface;
    }

    public void setJavaInterface(String javaInterface) {
        this.javaInterface = javaInterface;
    }

    public String getJavaClass() {
        return javaClass;
    }

    public void setJavaClass(String javaClass) {
        this.javaClass = javaClass;
    }

    /**
     * Returns the stored list itself, so callers that add to it change this ClassDef.
     */
    public List<AttributeDef> getCtorArgs()
    {
       return ctorArgs;
    }

    public String getEjbJndiName() {
        return ejbJndiName;
    }

    public void setEjbJndiName(String ejbJndiName) {
        this.ejbJndiName = ejbJndiName;
    }

    public boolean isGenerateEjbClass() {
        return generateEjbClass;
    }

    public void setGenerateEjbClass(boolean generateEjbClass) {
        this.generateEjbClass = generateEjbClass;
    }

    public URI getSourceURI() {
        return sourceURI;
    }

    /**
     * Sets the sourceURI from the passed in string.
     * @param sourceURI
     */
    public void setSourceURI(String sourceURI) {
        // URI.create throws IllegalArgumentException for a malformed string and
        // NullPointerException for null; the stored URI is then left unchanged.
        this.sourceURI = URI.create(sourceURI);
    }
}
