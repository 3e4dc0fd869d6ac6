package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.List;

/**
 * A static variable that ClassGenerator writes into an entity's DAO class. With a value it becomes
 * a single variable; without one it becomes an array of its elements.
 */
public class StaticVariableDef
{
    private String name;
    private String type;
    private String visibility;
    private String value;
    private List<String> elements = new ArrayList<String>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getVisibility()
    {
        return visibility;
    }

    public void setVisibility(String visibility)
    {
        this.visibility = visibility;
    }

    /**
     * The initial value, written as given. Null makes the variable an array of its elements.
     */
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Returns the live list of array elements.
     */
    public List<String> getElements()
    {
        return elements;
    }
}
