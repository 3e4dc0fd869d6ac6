package oracle.communications.tools.entityc;

import java.util.HashSet;

/**
 * An EntityService state defines a from as a list of legal state values and a to state of an EntityService activity.
 */
public class StateDef
{
    /**
     * A HashSet, so repeated from values collapse and their order is not kept; starts empty.
     */
    private HashSet<String> fromValues = new HashSet<String>();

    private String toValue;

    /**
     * @return the fromValues
     */
    public HashSet<String> getFromValues()
    {
        return fromValues;
    }

    /**
     * @param fromValues
     *            the fromValues to set
     */
    public void setFromValues(HashSet<String> fromValues)
    {
        // Keeps the caller's set itself; passing null makes getFromValues return null.
        this.fromValues = fromValues;
    }

    /**
     * @return the toValue
     */
    public String getToValue()
    {
        return toValue;
    }

    /**
     * @param toValue
     *            the toValue to set
     */
    public void setToValue(String toValue)
    {
        this.toValue = toValue;
    }

}
