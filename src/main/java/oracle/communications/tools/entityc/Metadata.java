package oracle.communications.tools.entityc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common part of the model definitions: the name, javadoc, access and extension flag, and the
 * record of which XML attributes were written for the definition. merge() in the subclasses
 * applies only the recorded attributes of an extension.
 */
public class Metadata
{
    private String name;
    private String javadoc = null;
    private boolean extension = false;
    protected String access;
    /**
     * Keyed by XML attribute name in the order they were recorded. A key is present whenever the
     * attribute was written, even when its value is null.
     */
    private Map<String, String> definedAttributes = new LinkedHashMap<String, String>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getJavadoc()
    {
        return javadoc;
    }

    public void setJavadoc(String javadoc)
    {
        this.javadoc = javadoc;
    }

    /**
     * Appends the javadoc of an extension on a new line. An empty or null extension javadoc
     * changes nothing.
     */
    public void mergeJavadoc(String extensionJavadoc)
    {
        if (isEmpty(extensionJavadoc))
        {
            return;
        }
        if (isEmpty(javadoc))
        {
            javadoc = extensionJavadoc;
        }
        else
        {
            javadoc = javadoc + Main.NEW_LINE + extensionJavadoc;
        }
    }

    public boolean isExtension()
    {
        return extension;
    }

    public void setExtension(boolean extension)
    {
        this.extension = extension;
    }

    public String getAccess()
    {
        return access;
    }

    public void setAccess(String access)
    {
        this.access = access;
    }

    /**
     * Records that the XML attribute was written for this definition.
     */
    public void addDefinedAttribute(String attributeName, String value)
    {
        definedAttributes.put(attributeName, value);
    }

    public boolean hasDefinedAttribute(String attributeName)
    {
        return definedAttributes.containsKey(attributeName);
    }

    /**
     * Returns the live map.
     */
    public Map<String, String> getDefinedAttributes()
    {
        return definedAttributes;
    }

    /**
     * Copies the common state into obj. The defined-attributes record is copied into a new map.
     */
    protected void copyTo(Metadata obj)
    {
        obj.name = name;
        obj.javadoc = javadoc;
        obj.extension = extension;
        obj.access = access;
        obj.definedAttributes = new LinkedHashMap<String, String>(definedAttributes);
    }

    /**
     * Null and "" are empty; white space is not.
     */
    protected static boolean isEmpty(String string)
    {
        return string == null || string.length() == 0;
    }

    protected static boolean isEmpty(Collection<?> collection)
    {
        return collection == null || collection.isEmpty();
    }

    protected static boolean isEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }
}
