package oracle.communications.tools.entityc;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Definition of an enum: the schema type that declares its values and the Java enum type that the
 * package document names for it.
 */
public class EnumDef extends Metadata
{
    private String schemaType;
    private String enumType;
    /**
     * The enumeration values in schema order.
     */
    private List<String> values = new ArrayList<String>();
    private boolean declared = false;
    private boolean adminState = false;
    private boolean stringType = false;
    // The URI for this enum definition.
    private URI sourceURI = null;

    public String getSchemaType()
    {
        return schemaType;
    }

    public void setSchemaType(String schemaType)
    {
        this.schemaType = schemaType;
    }

    /**
     * Returns the fully qualified Java class name of the enum.
     */
    public String getEnumType()
    {
        return enumType;
    }

    public void setEnumType(String enumType)
    {
        this.enumType = enumType;
    }

    /**
     * Returns the live list, so callers that add to it change this definition.
     */
    public List<String> getValues()
    {
        return values;
    }

    public boolean isDeclared()
    {
        return declared;
    }

    public void setDeclared(boolean declared)
    {
        this.declared = declared;
    }

    public void setAdminState(boolean adminState)
    {
        this.adminState = adminState;
    }

    public boolean isStringType()
    {
        return stringType;
    }

    public void setStringType(boolean stringType)
    {
        this.stringType = stringType;
    }

    public URI getSourceURI()
    {
        return sourceURI;
    }

    /**
     * Sets the sourceURI from the passed in string.
     * @param sourceURI
     */
    public void setSourceURI(String sourceURI)
    {
        this.sourceURI = URI.create(sourceURI);
    }
}
