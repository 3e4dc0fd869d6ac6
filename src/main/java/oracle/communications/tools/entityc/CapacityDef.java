package oracle.communications.tools.entityc;

import java.util.ArrayList;

/**
 * The capacity settings of an entity consumer: its consumption, provided and required entities,
 * the unit and unit specification entity names, and its controller entities.
 */
public class CapacityDef
{
    private String prefix;
    private EntityDef consumption;
    private EntityDef provided;
    private EntityDef required;
    private String unit;
    private String unitSpec;
    private String unitClass;
    private String unitSpecClass;
    private ArrayList<String> controllerList = new ArrayList<String>();

    public String getPrefix()
    {
        return prefix;
    }

    public EntityDef getConsumption()
    {
        return consumption;
    }

    public EntityDef getProvided()
    {
        return provided;
    }

    public EntityDef getRequired()
    {
        return required;
    }

    public String getUnit()
    {
        return unit;
    }

    public String getUnitSpec()
    {
        return unitSpec;
    }

    public void setUnitClass(String unitClass)
    {
        this.unitClass = unitClass;
    }

    public void setUnitSpecClass(String unitSpecClass)
    {
        this.unitSpecClass = unitSpecClass;
    }

    public ArrayList<String> getControllerList()
    {
        return controllerList;
    }
}
