package oracle.communications.tools.entityc;

/**
 * A schema named by a package document: its namespace URI, the prefix the document binds to it,
 * and its location from xsi:schemaLocation.
 */
public class SchemaDef
{
    private String uri;
    private String prefix;
    private String schemaLocation;

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getSchemaLocation()
    {
        return schemaLocation;
    }

    public void setSchemaLocation(String schemaLocation)
    {
        this.schemaLocation = schemaLocation;
    }
}
