/*
 * Holds one side of a relationship between entities in an entity-service model: its database
 * columns, join table, collection type, ordering and loading flags, plus links to the other entity
 * and the opposite RelationshipDef. Cardinality questions (one-to-one, many-to-one, many,
 * foreign-key holder) are answered by comparing this side's collectionType and inverse flag with
 * those of otherSide, so otherSide must be set on both ends before they give bidirectional
 * answers. clone copies a definition while still sharing the linked entity and opposite side, and
 * merge overlays only the attributes another definition explicitly defined.
 */
package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * representation of a relation from an entity-service model.
 */
public class RelationshipDef extends Metadata
{

    // all the columns referenced in the underlying database
    private String elemColumn;
    private String refColumn;
    private String joinTable;
    // if columnar values are accumulated (aggregated) the collection type is stored here as a classname.
    private String collectionType;
    // The comma separated list of columns by which the result values (or the elements in the collection) are sorted.
    private String orderBy;

    // true if relationship represents inverse side of bidirectional relationship
    private boolean inverse = false;

    private String schemaType;

    // if the relation is realized by an Attribute the name of the Java Field is stored here.
    private String attribute;
    private String javaInterface;
    /**
     * Referenced entity; toString shows it by its schema type only.
     */
    private EntityDef otherEntity;
    /**
     * Opposite end of a bidirectional relationship, or null when single-ended; setOtherSide sets
     * only this field, not the link back, and the cardinality checks read the opposite side's
     * collectionType and inverse flag.
     */
    private RelationshipDef otherSide;
    private boolean composite = false;
    private boolean dependent = false;
    private boolean largeResultSet = false;

    private boolean specRelationship = false;
    private boolean isDerived = false;
    /**
     * Defaults to true; merge changes it only when the other definition defines the entityRef key.
     */
    private boolean isEntityRef = true;
    /**
     * Free-form capability settings keyed by any object; clone gives the copy its own map holding
     * the same keys and values.
     */
    private Map<Object, Object> capabilities = new HashMap<Object, Object>();

    private boolean selfGeneratedAccessors; // when true, RelationshipDef
                                            // should NOT generate
                                            // accessors for referencing
                                            // entity
    /*
     * database column name for scalar relationships
     */
    private String joinColumn;

    /**
     * Defaults to true and is carried over by clone, but merge never changes it.
     */
    private boolean resetForDelete = true;
    
    /**
     * The default comes from Configuration.cascadeRefresh as read when the instance is created, so
     * later changes to that value do not affect definitions that already exist.
     */
    private boolean isCascadeRefresh = Configuration.cascadeRefresh;
    private boolean isLazyLoaded = true;
    
    //annotations that are added to the relationship should be initialized, so that we don't get null exceptions
    //when processing entity data
    private List<String> annotations = new ArrayList<String>();

    /**
     * Always returns a plain RelationshipDef filled by copyTo.
     */
    public Object clone()
    {
        RelationshipDef obj = new RelationshipDef();
        copyTo(obj);
        return obj;
    }

    protected void copyTo(RelationshipDef obj)
    {
        // Inherited state is copied by the superclass before the relationship fields.
        super.copyTo(obj);
        // Strings are copied as new instances; null stays null.
        obj.elemColumn = elemColumn != null ? new String(elemColumn) : null;
        obj.refColumn = refColumn != null ? new String(refColumn) : null;
        obj.joinColumn = joinColumn != null ? new String(joinColumn) : null;
        obj.joinTable = joinTable != null ? new String(joinTable) : null;
        obj.collectionType = collectionType != null ? new String(collectionType) : null;
        obj.orderBy = orderBy != null ? new String(orderBy) : null;
        obj.inverse = inverse;
        obj.schemaType = schemaType != null ? new String(schemaType) : null;
        obj.attribute = attribute != null ? new String(attribute) : null;
        obj.javaInterface = javaInterface != null ? new String(javaInterface) : null;
        // The entity and opposite side are shared, not copied, so the clone points at the same
        // otherSide, whose own otherSide still refers to the original definition.
        obj.otherEntity = otherEntity;
        obj.otherSide = otherSide;
        obj.composite = composite;
        obj.dependent = dependent;
        obj.largeResultSet = largeResultSet;
        obj.specRelationship = specRelationship;
        obj.isDerived = isDerived;
        obj.isCascadeRefresh = isCascadeRefresh;
        obj.isLazyLoaded = isLazyLoaded;
        obj.isEntityRef = isEntityRef;
        // A new map is made so capability changes on the clone don't reach the original; the keys
        // and values themselves are shared.
        obj.capabilities = new HashMap<Object, Object>(capabilities);
        obj.selfGeneratedAccessors = selfGeneratedAccessors;
        obj.resetForDelete = resetForDelete;
        // Annotations are appended to the copy's list, which starts empty for a fresh instance.
        if ( !isEmpty(annotations) )
        {
            for (String annotation:annotations)
                obj.annotations.add(new String (annotation));
        }
    }

    public boolean isOne2One()
    {
        // One-to-one when neither side is a collection or there is no other side; e.g.
        // collectionType null and otherSide null gives true, while a non-null collectionType, even
        // an empty string, gives false.
        if ( collectionType == null && (otherSide == null || otherSide.getCollectionType() == null) ) return true;
        return false;
    }

    public boolean isMany2One()
    {
        // Many-to-one means this side is scalar and the opposite side holds a collection; with no
        // otherSide it is always false.
        if ( collectionType == null && (otherSide != null && otherSide.getCollectionType() != null) ) return true;
        return false;
    }

    public boolean isInverseOwner()
    {
        // This side owns the association when the opposite side is marked inverse.
        if ( otherSide != null && otherSide.isInverse() ) return true;
        return false;
    }

    public String getJoinTable()
    {
        return joinTable;
    }

    public void setJoinTable(String joinTable)
    {
        this.joinTable = joinTable;
    }

    public String getCollectionType()
    {
        return collectionType;
    }

    public void setCollectionType(String collectionType)
    {
        this.collectionType = collectionType;
    }

    public String getCollectionInterface() throws SemanticError
    {
        String cltnInterface = null;
        // No collection type means a scalar relationship, and null is returned.
        if (collectionType != null)
        {
            Class<?> collectionClass = null;
            try
            {
                // The class must be loadable by name; e.g. "java.util.HashSet" maps to
                // java.util.Set, "java.util.ArrayList" to java.util.List, and
                // "java.util.ArrayDeque" to java.util.Collection.
                collectionClass = Class.forName(collectionType);
            }
            catch (Exception e)
            {
                // Any failure to load the class, including an empty name, becomes a SemanticError
                // that names the type and this relationship.
                throw new SemanticError("Invalid collection type: " + collectionType + " for relationship " + getName());
            }
            // Set is tested before List, so a class implementing both reports java.util.Set.
            if ( Set.class.isAssignableFrom(collectionClass) )
            {
                cltnInterface = "java.util.Set";
            }
            else if ( List.class.isAssignableFrom(collectionClass) )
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

    public String getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }

    public boolean isInverse()
    {
        return inverse;
    }

    public void setInverse(boolean inverse)
    {
        this.inverse = inverse;
    }

    public String getSchemaType()
    {
        return schemaType;
    }

    public void setSchemaType(String schemaType)
    {
        this.schemaType = schemaType;
    }

    public String getAttribute()
    {
        return attribute;
    }

    public void setAttribute(String attribute)
    {
        this.attribute = attribute;
    }

    public String getJavaInterface()
    {
        return javaInterface;
    }

    public void setJavaInterface(String javaInterface)
    {
        this.javaInterface = javaInterface;
    }

    public EntityDef getOtherEntity()
    {
        return otherEntity;
    }

    public void setOtherEntity(EntityDef otherEntity)
    {
        this.otherEntity = otherEntity;
    }

    public RelationshipDef getOtherSide()
    {
        return otherSide;
    }

    public void setOtherSide(RelationshipDef otherSide)
    {
        this.otherSide = otherSide;
    }

    public boolean isSingleEnded()
    {
        return otherSide == null;
    }

    public boolean isCardinalityMany()
    {
        // Many when this is the inverse side of a linked pair or when a non-empty collection type
        // is set; here an empty collectionType counts as not many.
        return (inverse && otherSide != null) || (collectionType != null && collectionType.length() > 0);
    }

    public boolean isComposite()
    {
        return composite;
    }

    public void setComposite(boolean composite)
    {
        this.composite = composite;
    }

    public boolean isDependent()
    {
        return dependent;
    }

    public void setDependent(boolean dependent)
    {
        this.dependent = dependent;
    }

    public boolean isLargeResultSet()
    {
        return largeResultSet;
    }

    public void setLargeResultSet(boolean largeResultSet)
    {
        this.largeResultSet = largeResultSet;
    }

    public String toString()
    {
        // Linked objects are printed by name only, so a bidirectional pair does not recurse into
        // each other's toString.
        String otherName = null;
        if (otherEntity != null)
        {
            otherName = otherEntity.getSchemaType();
        }
        String otherSideName = null;
        if (otherSide != null)
        {
            otherSideName = otherSide.getName();
        }
        String s = "RelationshipDef: " + "\n    name = " + getName() + "\n    access = " + access + "\n    attribute = " + attribute
                + "\n    schemaType = " + schemaType + "\n    collectionType = " + collectionType + "\n    javaInterface = " + javaInterface
                + "\n    otherEntity = " + otherName + "\n    otherSide = " + otherSideName + "\n    joinTable = " + joinTable
                + "\n    composite = " + composite + "\n    dependent = " + dependent + "\n    inverse = " + inverse + "\n    largeResultSet = " + largeResultSet
                + "\n    isInverseOwner = " + isInverseOwner() + "\n    isCardinalityMany = " + isCardinalityMany() + "\n    isOne2One = " + isOne2One()
                + "\n    isMany2One = " + isMany2One() + "\n    isSingleEnded = " + isSingleEnded() + "\n    elemColumn = " + getElemColumn()
                + "\n    refColumn = " + getRefColumn() + "\n    joinColumn = " + getJoinColumn() + "\n    access = " + getAccess() 
                + "\n    isCascadeRefresh = " + isCascadeRefresh() + "\n    isLazyLoaded = " + isLazyLoaded() + "\n    isEntityRef = " + isEntityRef();
        return s;
    }

    public boolean holdsForeignKey()
    {
        // A single-ended scalar side holds the key; e.g. otherSide null and collectionType null
        // gives true here.
        if (isSingleEnded() && !isCardinalityMany())
        {
            return true;
        }
        // In a linked pair both ends of a one-to-one report true, while a many-to-one end (scalar
        // here, collection on the other side) falls through to false.
        if (isOne2One())
        {
            return true;
        }
        return false;
    }

    public String getRefColumn()
    {
        return refColumn;
    }

    public void setRefColumn(String refColumn)
    {
        this.refColumn = refColumn;
    }

    public String getElemColumn()
    {
        return elemColumn;
    }

    public void setElemColumn(String elemColumn)
    {
        this.elemColumn = elemColumn;
    }

    public boolean isSpecRelationship()
    {
        return specRelationship;
    }

    public void setSpecRelationship(boolean specRelationship)
    {
        this.specRelationship = specRelationship;
    }
    
    public boolean isDerived ()
    {
        return isDerived;
    }
    public boolean isEntityRef()
    {
        return isEntityRef; 
    }
    public void setDerived (boolean isDerived)
    {
        this.isDerived = isDerived;
    }
    public void setEntityRef(boolean isEntityRef)
    {
        this.isEntityRef = isEntityRef;
    }

    public Map<Object, Object> getCapabilities()
    {
        // Returns the live map, so a caller's changes alter this definition.
        return capabilities;
    }
    
    public Object getCapability(Object capabilityKey) {
        return capabilities.get(capabilityKey);
    }

    public void setCapabilities(Map<Object, Object> capabilities)
    {
        this.capabilities = capabilities;
    }

    public Object setCapability(Object capabilityKey, Object capabilityValue)
    {
        // Returns the value previously stored under the key, or null if there was none.
        return capabilities.put(capabilityKey, capabilityValue);
    }

    public void merge(RelationshipDef relDef) {
        // A null argument leaves this definition unchanged.
        if(relDef == null) {
            return;
        }

        // Only keys present in the other definition's defined attributes are copied; ten keys are
        // recognized and any other key is ignored, so fields whose key is absent keep this side's
        // value.
        Set<String> keys = relDef.getDefinedAttributes().keySet();

        for (String key : keys) {
            if (key.equals("elemColumn")) {
                setElemColumn(relDef.getElemColumn());
            }

            if (key.equals("refColumn")) {
                setRefColumn(relDef.getRefColumn());
            }

            if (key.equals("access")) {
                setAccess(relDef.getAccess());
            }
            
            if (key.equals("entityRef")) {
                setEntityRef(relDef.isEntityRef());
            }

            if (key.equals("cascadeRefresh")) {
                setCascadeRefresh(relDef.isCascadeRefresh());
            }

            if (key.equals("lazyLoaded")) {
                setLazyLoaded(relDef.isLazyLoaded());
            }

            // The key is isSpecification, while the field it sets is specRelationship.
            if (key.equals("isSpecification")) {
                setSpecRelationship(relDef.isSpecRelationship());
            }

            if (key.equals("annotations"))
            {
                // Annotations are appended rather than replaced, so an annotation present on both
                // sides appears twice.
                annotations.addAll(relDef.getAnnotations());
            }
            
            if (key.equals("javadoc"))
            {
                mergeJavadoc(relDef.getJavadoc());
            }

            if (key.equals("joinColumn"))
            {
                setJoinColumn(relDef.getJoinColumn());
            }
            
        }
    }

    public boolean isSelfGeneratedAccessors()
    {
        return selfGeneratedAccessors;
    }

    public void setSelfGeneratedAccessors(boolean selfGeneratedAccessors)
    {
        this.selfGeneratedAccessors = selfGeneratedAccessors;
    }

    public String getJoinColumn()
    {
        return joinColumn;
    }

    public void setJoinColumn(String joinColumn)
    {
        this.joinColumn = joinColumn;
    }

    public boolean isResetForDelete()
    {
        return resetForDelete;
    }

    public void setResetForDelete(boolean resetForDelete)
    {
        this.resetForDelete = resetForDelete;
    }

    public boolean isCascadeRefresh()
    {
        return isCascadeRefresh;
    }

    public void setCascadeRefresh(boolean isCascadeRefresh)
    {
        this.isCascadeRefresh = isCascadeRefresh;
    }

    public boolean isLazyLoaded()
    {
        return isLazyLoaded;
    }

    public void setLazyLoaded(boolean isLazyLoaded)
    {
        this.isLazyLoaded = isLazyLoaded;
    }

    public List<String> getAnnotations()
    {
        // The live list is returned; merge and copyTo append to such lists directly.
        return annotations;
    }

}
