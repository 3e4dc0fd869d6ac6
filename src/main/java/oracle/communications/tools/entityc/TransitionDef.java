package oracle.communications.tools.entityc;

import java.util.HashSet;

/**
 * An EntityService TransitionDef defines a possible activity transition as an object described by objectState together with a business action.
 */
public class TransitionDef
{
    /**
     * entity, entityName, entityType, specification and specName are set independently; nothing
     * here keeps the name fields in step with the EntityDef references.
     */
    private String transitionName;
    private EntityDef entity;
    /**
     * assignable, useAsDefault, templateOnly and businessActionSelectable all default to false
     * until set.
     */
    private boolean assignable; 
    /**
     * Defaults to 0 when never set; nothing in this class ranks or compares transitions by it.
     */
    private int priority;
    private boolean useAsDefault;
    private EntityDef specification;
    private String entityType;
    private String specName;
    
    /**
     * businessAction is a plain string; nothing here checks that it is a value of
     * businessActionType.
     */
    private EnumDef businessActionType;
    private String businessAction;
    private boolean businessActionSelectable;
    
    /**
     * Membership follows BusinessStateDef's equals and hashCode; starts empty, and is null only if
     * setBusinessState is given null.
     */
    private HashSet<BusinessStateDef> businessState = new HashSet<BusinessStateDef>();
    
    private String objectActivity;
    /**
     * Null until set, unlike the two sets, which start empty.
     */
    private ObjectStateDef objectState;
    /**
     * As with businessState, membership follows DependantDef's equals and hashCode.
     */
    private HashSet<DependantDef> dependants = new HashSet<DependantDef>();
    private String groupName;
    private boolean templateOnly;
    private String entityName;

    /**
     * @return the businessAction
     */
    public String getBusinessAction()
    {
        return businessAction;
    }

    /**
     * @param businessAction
     *            the businessAction to set
     */
    public void setBusinessAction(String businessAction)
    {
        this.businessAction = businessAction;
    }

    /**
     * @return the businessActionType
     */
    public EnumDef getBusinessActionType()
    {
        return businessActionType;
    }

    /**
     * @param businessActionType
     *            the businessActionType to set
     */
    public void setBusinessActionType(EnumDef businessActionType)
    {
        this.businessActionType = businessActionType;
    }

    /**
     * @return the businessState
     */
    public HashSet<BusinessStateDef> getBusinessState()
    {
        // Returns the live set; adding to it changes this transition.
        return businessState;
    }

    /**
     * @param businessState
     *            the businessState to set
     */
    public void setBusinessState(HashSet<BusinessStateDef> businessState)
    {
        // Keeps the caller's set itself, so later changes by the caller show up here.
        this.businessState = businessState;
    }

    /**
     * @return the dependants
     */
    public HashSet<DependantDef> getDependants()
    {
        // Returns the live set, as getBusinessState does.
        return dependants;
    }

    /**
     * @param dependants
     *            the dependants to set
     */
    public void setDependends(HashSet<DependantDef> dependants)
    {
        // The setter name differs from the getter's property name, so JavaBeans introspection sees
        // dependants as read-only.
        this.dependants = dependants;
    }

    /**
     * @return the entity
     */
    public EntityDef getEntity()
    {
        return entity;
    }

    /**
     * @param entity
     *            the entity to set
     */
    public void setEntity(EntityDef entity)
    {
        this.entity = entity;
    }

    /**
     * @return the objectActivity
     */
    public String getObjectActivity()
    {
        return objectActivity;
    }

    /**
     * @param objectActivity
     *            the objectActivity to set
     */
    public void setObjectActivity(String objectActivity)
    {
        this.objectActivity = objectActivity;
    }

    /**
     * @return the objectState
     */
    public ObjectStateDef getObjectState()
    {
        return objectState;
    }

    /**
     * @param objectState
     *            the objectState to set
     */
    public void setObjectState(ObjectStateDef objectState)
    {
        this.objectState = objectState;
    }

    /**
     * @return the priority
     */
    public int getPriority()
    {
        return priority;
    }

    /**
     * @param priority
     *            the priority to set
     */
    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * @return the specName
     */
    public String getSpecName()
    {
        return specName;
    }

    /**
     * @param specName
     *            the specName to set
     */
    public void setSpecName(String specName)
    {
        this.specName = specName;
    }

    /**
     * @return the specification
     */
    public EntityDef getSpecification()
    {
        return specification;
    }

    /**
     * @param specification
     *            the specification to set
     */
    public void setSpecification(EntityDef specification)
    {
        this.specification = specification;
    }

    /**
     * @return the transitionName
     */
    public String getTransitionName()
    {
        return transitionName;
    }

    /**
     * @param transitionName
     *            the transitionName to set
     */
    public void setTransitionName(String transitionName)
    {
        this.transitionName = transitionName;
    }

    /**
     * @return the useAsDefault
     */
    public boolean isUseAsDefault()
    {
        return useAsDefault;
    }

    /**
     * @param useAsDefault
     *            the useAsDefault to set
     */
    public void setUseAsDefault(boolean useAsDefault)
    {
        this.useAsDefault = useAsDefault;
    }

    /**
     * @return the groupName
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * @param groupName
     *            the groupName to set
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    /**
     * @return the templateOnly
     */
    public boolean isTemplateOnly()
    {
        return templateOnly;
    }

    /**
     * @param templateOnly
     *            the templateOnly to set
     */
    public void setTemplateOnly(boolean templateOnly)
    {
        this.templateOnly = templateOnly;
    }

    /**
     * @return the assignable
     */
    public boolean isAssignable()
    {
        return assignable;
    }

    /**
     * @param assignable
     *            the assignable to set
     */
    public void setAssignable(boolean assignable)
    {
        this.assignable = assignable;
    }

    /**
     * @return the entityType
     */
    public String getEntityType()
    {
        return entityType;
    }

    /**
     * @param entityType the entityType to set
     */
    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

    /**
     * @return the businessActionSelectable
     */
    public boolean isBusinessActionSelectable()
    {
        return businessActionSelectable;
    }

    /**
     * @param businessActionSelectable the businessActionSelectable to set
     */
    public void setBusinessActionSelectable(boolean businessActionSelectable)
    {
        this.businessActionSelectable = businessActionSelectable;
    }

    public void setEntityName(String entityName)
    {
        this.entityName = entityName;
    }

    public String getEntityName()
    {
        return entityName;
    }
}
