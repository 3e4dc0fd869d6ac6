package oracle.communications.tools.entityc;

/**
 * The state of a business interaction, optionally limited to a specification, within the object
 * state that holds it.
 */
public class BusinessInteractionStateDef extends StateDef
{
    private String specName;
    private ObjectStateDef parent;

    public String getSpecName()
    {
        return specName;
    }

    public void setSpecName(String specName)
    {
        this.specName = specName;
    }

    /**
     * Set by ObjectStateDef.addBusinessInteractionState.
     */
    public void setParent(ObjectStateDef parent)
    {
        this.parent = parent;
    }
}
