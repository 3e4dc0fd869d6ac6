/*
 * Holds the definition of one entity read from metadata. The definition covers its Java interface,
 * table and schema mapping, attributes, relationships, methods, indexes, named queries, listeners
 * and capabilities. Values that can be inherited are resolved on demand by walking up the
 * hierarchy. The table and single-table strategy use the superclass reference; capabilities and
 * interfaces look up the base type name in the shared MetadataContainer. Several getters fall back
 * to the compiler Configuration from that container, so metadata must be set before they run on an
 * entity without its own values. merge folds an extension in, and copyTo makes the deep copy
 * behind clone.
 */
package oracle.communications.tools.entityc;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relies on Metadata for the name, access, isEmpty, isExtension, the defined attributes, javadoc
 * and the base part of copyTo.
 */
public class EntityDef 
    extends Metadata 
{
    /**
     * Values of hierarchyStrategy. setFlatMapping writes one of these two, and the table-name
     * logic in this class compares only against the "single" value.
     */
    public static final String SINGLE_HIERARCHY_STRATEGY = "single"; //$NON-NLS-1$
    public static final String JOIN_HIERARCHY_STRATEGY = "join"; //$NON-NLS-1$
    public static final String CUSTOMIZER_PROPERTY = "poms.entity.customizer"; //$NON-NLS-1$
    public static final String DEFAULT_CUSTOMIZER = "oracle.communications.platform.persistence.impl.PomsCustomizer";
    public static final String ENTITY_LISTENERS_PROPERTY = "poms.entity.eventListeners"; //$NON-NLS-1$
    public static final String DEFAULT_ENTITY_LISTENERS = "oracle.communications.platform.persistence.impl.JpaEntityLifeCycleEventListener";

    private boolean declared = false;
    private String customizedName; // The manually set name if customized
    private String schemaType;
    private String javaInterface;
    private String implPackage;
    /**
     * Name of the parent entity. Capability and interface lookups resolve it through metadata,
     * independently of the superclass reference.
     */
    private String baseType;
    /**
     * Direct parent object, used by the hierarchy-strategy and table-name walks. copyTo shares it
     * rather than cloning it.
     */
    private EntityDef superclass;
    private boolean abstractBool = false;
    private boolean autoGenSubclass = false;
    private boolean searchable = false;
    private boolean fieldExtensible = false;
    private String customImplementationClass;
    private long version = 1L;
    /**
     * Sets, so duplicate imports and interface names collapse and their order is not kept.
     */
    private Collection<String> imports = new HashSet<>();
    private Collection<String> superinterfaces = new HashSet<>();
    private Collection<RelationshipDef> relationships = new ArrayList<>();
    private Collection<CollectionDef> collections = new ArrayList<>();
    private Collection<FetchGroupDef> fetchGroups = new ArrayList<>();
    private Collection<AttributeDef> attributes = new ArrayList<>();
    private Collection<MethodDef> methods = new ArrayList<>();
    /**
     * merge overwrites entries whose keys match those of an extension.
     */
    private Map<String, String> namedQueries = new HashMap<>();
    private Collection<String> orderByAttributes = new ArrayList<>();
    private UniqueIndexDef uniqueIndex = null;
    private IdentifierDef identifier = null;
    private String tableName;
    private String dbSchema;
    private boolean flatMapping = false;
    private String managedBy;
    /**
     * Null means the strategy is taken from the nearest ancestor in the superclass chain that sets
     * one.
     */
    private String hierarchyStrategy = null;
    private String discriminator;
    private EntityDef overrider; // entity overrides another entity
    private boolean override = false; // this entity is an override of an existing entity
    /**
     * Container shared by all entities. It is used to look up other entities by name and to reach
     * the compiler configuration.
     */
    private MetadataContainer metadata;

    private boolean isInPersistenceUnit = true; // the entity should be declared
                                                // in persistence.xml
    private boolean isTemplate = false;
    private boolean isCustomGenerated = false;
    private boolean isEmbeddable = false;
    private boolean isTransient = false;
    private boolean entityExtendable = true;
    private boolean cacheable = false;
    private boolean addToRelationshipMap = false;
    private boolean addToWeakReferenceMap = false;
    private Set<String> implicitSubclasses = new HashSet<>();
    private List<CompositeIndexDef> compositeIndexes = new ArrayList<>();
    private List<FunctionIndexDef> functionIndexes = new ArrayList<>();
    private String customizer = null;
    private List<String> entityListeners = new ArrayList<>();
    /**
     * Records which non-attribute elements were given. List-like kinds map to their own name,
     * customizer maps to its value, and index, method and named-query kinds map to a set of
     * values. mergeElements reads only the keys.
     */
    private Map<String, Object> definedElements = new HashMap<String, Object>();
    private CacheDef cache;
    private Set<String> templates = new HashSet<String>();
    /**
     * hasCapability treats a key mapped to null the same as an absent key.
     */
    private Map<String, Object> capabilities = new HashMap<String, Object>();
    private String primaryKey = "entityId";
    private String discriminatorName = "entityClass";
    private String relationshipInterface;
    private Set<String> disabledConstraints = new HashSet<String>();
    private Map<String, StaticVariableDef> staticVariables = new HashMap<>();
    private URI sourceURI = null;
    /**
     * mergeAttributes keeps the generator whose priority is higher; the priority defaults to 0.
     */
    private String generator;
    private int generatorPriority;
    private Set<String> annotations = new HashSet<String>();

    public EntityDef() {
    }
    
    /**
     * Builds an empty instance and fills it through copyTo, so an override of copyTo can add
     * further fields.
     */
    public Object clone() {
        EntityDef clone = new EntityDef();
        copyTo(clone);
        return clone;
    }
    
    /**
     * Strings are duplicated with new String and nested definitions through their own clone. Maps
     * and some sets are copied into new containers that share their elements. The superclass,
     * metadata and sourceURI are shared with the source.
     */
    protected void copyTo(EntityDef clone) {
        super.copyTo(clone);
        clone.declared = this.declared;
        clone.customizedName = this.customizedName != null ? new String(this.customizedName) : null;
        clone.schemaType = this.schemaType != null ? new String(this.schemaType) : null;
        clone.javaInterface = this.javaInterface != null ? new String(this.javaInterface) : null;
        clone.implPackage = this.implPackage != null ? new String(this.implPackage) : null; 
        clone.baseType = this.baseType != null ? new String(this.baseType) : null;
        clone.superclass = this.superclass;
        clone.abstractBool = this.abstractBool;
        clone.autoGenSubclass = this.autoGenSubclass;
        clone.searchable = this.searchable;
        clone.fieldExtensible = this.fieldExtensible;
        clone.customImplementationClass = this.customImplementationClass != null ? new String(this.customImplementationClass) : null;
        // Empty source collections are skipped, so the clone keeps its own freshly created empty
        // collection instead of sharing the source's.
        if (!isEmpty(this.imports)) {
            for (String element: this.imports) {
                clone.imports.add(new String(element));
            }
        }
        if (!isEmpty(this.superinterfaces)) {
            for (String element: this.superinterfaces) {
                clone.superinterfaces.add(new String(element));
            }
        }
        if (!isEmpty(this.relationships)) {
            for (RelationshipDef element: this.relationships) {
                clone.relationships.add((RelationshipDef) element.clone());
            }
        }
        if (!isEmpty(this.collections)) {
            for (CollectionDef element: this.collections) {
                clone.collections.add((CollectionDef) element.clone());
            }
        }
        if (!isEmpty(this.fetchGroups)) {
            for (FetchGroupDef element: this.fetchGroups) {
                clone.fetchGroups.add((FetchGroupDef) element.clone());
            }
        }
        if (!isEmpty(this.attributes)) {
            for (AttributeDef element: this.attributes) {
                clone.attributes.add((AttributeDef) element.clone());
            }
        }
        if (!isEmpty(this.methods)) {
            for (MethodDef element: this.methods) {
                clone.methods.add((MethodDef) element.clone());
            }
        }
        // A new map with the same entries; the query keys and values are shared.
        if (!isEmpty(this.namedQueries)) {
            clone.namedQueries = new HashMap<>(this.namedQueries);
        }
        if (!isEmpty(this.orderByAttributes)) {
            for (String element: this.orderByAttributes) {
                clone.orderByAttributes.add(new String(element));
            }
        }
        clone.uniqueIndex = this.uniqueIndex != null ? (UniqueIndexDef) this.uniqueIndex.clone() : null;
        clone.identifier = this.identifier != null ? (IdentifierDef) this.identifier.clone() : null;
        clone.tableName = this.tableName != null ? new String(this.tableName) : null;
        clone.dbSchema = this.dbSchema != null ? new String(this.dbSchema) : null;
        clone.flatMapping = this.flatMapping;
        clone.managedBy = this.managedBy != null ? new String(this.managedBy) : null;
        clone.hierarchyStrategy = this.hierarchyStrategy != null ? new String(this.hierarchyStrategy) : null;
        clone.discriminator = this.discriminator != null ? new String(this.discriminator) : null;
        // The overrider is cloned through clone, so its own overrider chain is copied as well.
        clone.overrider = this.overrider != null ? (EntityDef) this.overrider.clone() : null;
        
        clone.override = this.override;
        clone.metadata = this.metadata; // shared, not cloned
        clone.isInPersistenceUnit = this.isInPersistenceUnit ;
        clone.isTemplate = this.isTemplate;
        clone.isCustomGenerated = this.isCustomGenerated;
        clone.isEmbeddable = this.isEmbeddable;
        clone.isTransient = this.isTransient;
        clone.entityExtendable = this.entityExtendable;
        clone.cacheable = this.cacheable;
        clone.addToRelationshipMap = this.addToRelationshipMap;
        clone.addToWeakReferenceMap = this.addToWeakReferenceMap;
        
        if (!isEmpty(this.implicitSubclasses)) {
            for (String element: this.implicitSubclasses) {
                clone.implicitSubclasses.add(new String(element));
            }
        }
        
        if (!isEmpty(this.compositeIndexes)) {
            for (CompositeIndexDef element: this.compositeIndexes) {
                clone.compositeIndexes.add((CompositeIndexDef) element.clone());
            }
        }
        
        if (!isEmpty(this.functionIndexes)) {
            for (FunctionIndexDef element: this.functionIndexes) {
                clone.functionIndexes.add((FunctionIndexDef) element.clone());
            }
        }
        
        clone.customizer = this.customizer != null ? new String(this.customizer) : null;
        
        if (!isEmpty(this.entityListeners)) {
            for (String element: this.entityListeners) {
                clone.entityListeners.add(new String(element));
            }
        }
        
        // Only the outer map is new. The value sets held for index, method and named-query kinds
        // are the same objects in both maps, so adding to one after cloning affects the other.
        if (!isEmpty(this.definedElements)) {
            clone.definedElements = new HashMap<>(this.definedElements);
        }
        
        clone.cache = this.cache != null ? (CacheDef) this.cache.clone() : null;
        
        if (!isEmpty(this.templates)) {
            for (String element: this.templates) {
                clone.templates.add(new String(element));
            }
        }
        
        if (!isEmpty(this.capabilities)) {
            clone.capabilities = new HashMap<>(this.capabilities);
        }
        
        clone.primaryKey = this.primaryKey != null ? new String(this.primaryKey) : null; 
        clone.discriminatorName = this.discriminatorName != null ? new String(this.discriminatorName) : null;
        clone.relationshipInterface = this.relationshipInterface != null ? new String(this.relationshipInterface) : null; 
        
        if (!isEmpty(this.disabledConstraints)) {
            clone.disabledConstraints = new HashSet<>(this.disabledConstraints);
        }
        
        if (!isEmpty(this.staticVariables)) {
            // The StaticVariableDef values are shared, not cloned.
            clone.staticVariables = new HashMap<>(this.staticVariables);
        }

        clone.sourceURI = this.sourceURI; // shared reference, not a true clone
        clone.generator = this.generator;
        clone.generatorPriority = this.generatorPriority;
        
        if (!isEmpty(this.annotations)) {
            for (String annotation : this.annotations) {
                clone.annotations.add(new String(annotation));            
            }
        }
    }

    public boolean isDeclared() {
        return declared;
    }

    public void setDeclared(boolean declared) {
        this.declared = declared;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public void setSchemaType(String schemaType) {
        this.schemaType = schemaType;
    }

    public String getJavaInterface() {
        return javaInterface;
    }

    public void setJavaInterface(String javaInterface) {
        this.javaInterface = javaInterface;
    }

    /**
     * An entity in a single-table hierarchy uses the table of the root that
     * getSingleHierarchyStrategyRootEntity finds; otherwise its own calculation applies.
     */
    public String getTableName() {
        EntityDef target = getSingleHierarchyStrategyRootEntity(null);
        if (target == null) {
            target = this;
        }
        return target.calcTableName();
    }

    /**
     * An explicit table name wins. Otherwise the name is the class-name part that JavaClassName
     * derives from the Java interface, and an extension uses the interface of its master entity.
     * Returns null when no interface is known.
     */
    protected String calcTableName() {
        if (this.tableName != null) {
            return this.tableName;
        }
        String intfName = this.javaInterface;
        if (isExtension()) {
            // Assumes metadata is set and holds an entity for this schema type; master is not
            // checked for null before use.
            EntityDef master = metadata.getEntity(this.getSchemaType());
            intfName = master.getJavaInterface();
        }
        if (intfName == null) {
            return null;
        }

        JavaClassName nameHelper = new JavaClassName(intfName);
        return nameHelper.getClassName();
    }

    /**
     * The nearest explicit strategy up the superclass chain decides. If no entity in the chain
     * sets one, the result is false.
     */
    protected boolean isSingleHierarchyStrategy() {
        if (this.hierarchyStrategy != null) {
            if (EntityDef.SINGLE_HIERARCHY_STRATEGY.equals(hierarchyStrategy)) {
                return true;
            }
            return false;
        }

        if (this.superclass == null)
            return false;

        return superclass.isSingleHierarchyStrategy();
    }

    /**
     * Walks up the superclass chain, carrying the latest "single" entity seen. An explicit
     * non-single strategy stops the walk and returns what was carried. Reaching the top returns
     * the top itself if it is "single", else what was carried. Example: C (no strategy) extends B
     * ("single") extends A ("join"). C carries null to B, B carries B to A, and A returns B, so C
     * maps to B's table.
     */
    protected EntityDef getSingleHierarchyStrategyRootEntity(EntityDef lastSingleHierarchyStrategyEntity) {
        if (this.hierarchyStrategy != null) {
            if (!EntityDef.SINGLE_HIERARCHY_STRATEGY.equals(this.hierarchyStrategy)) {
                return lastSingleHierarchyStrategyEntity;
            }

            // this is single hierarchy
            if (this.superclass == null)
                return this;

            return this.superclass.getSingleHierarchyStrategyRootEntity(this);

        }
        // An entity without its own strategy passes the carried value on unchanged, so a chain
        // with no "single" at all returns null.
        if (this.superclass == null)
            return lastSingleHierarchyStrategyEntity;

        return this.superclass.getSingleHierarchyStrategyRootEntity(lastSingleHierarchyStrategyEntity);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public EntityDef getSuperclass() {
        return superclass;
    }

    public void setSuperclass(EntityDef superclass) {
        this.superclass = superclass;
    }

    public boolean isAbstract() {
        return abstractBool;
    }

    public void setAbstract(boolean abstractBool) {
        this.abstractBool = abstractBool;
    }

    public Object getCapability(String capabilityName) {
        return capabilities.get(capabilityName);
    }

    public boolean hasCapability(String capabilityName) {
        return (capabilities.get(capabilityName) != null);
    }

    /**
     * Collects values nearest first: this entity's value, then each base type's value, found by
     * name through metadata. Entities without a value add nothing. Example: C (base B) holds x, B
     * (base A) holds none, A holds y; the result is [x, y].
     */
    public List<Object> getInheritedCapability(String capabilityName) {
        List<Object> values = new ArrayList<Object>();

        getInheritedCapability(capabilityName, values);

        return values;

    }

    private void getInheritedCapability(String capabilityName, List<Object> values) {
        Object value = getCapability(capabilityName);
        if (value != null)
            values.add(value);

        // The walk ends at the first entity with no base type, no metadata or an unknown base type
        // name.
        if (getBaseType() == null) {
            return;
        }
        if (metadata == null) {
            return;
        }

        EntityDef superClass = metadata.getEntity(getBaseType());
        if (superClass == null) {
            return;
        }
        superClass.getInheritedCapability(capabilityName, values);
    }

    /**
     * Looks only at ancestors, never at this entity. It follows base type names through metadata
     * until one has the capability, and returns false when the chain ends or metadata is missing.
     */
    public boolean inheritCapability(String capabilityName) {
        if (getBaseType() == null) {
            return false;
        }
        if (metadata == null) {
            return false;
        }

        EntityDef superClass = metadata.getEntity(getBaseType());
        if (superClass == null) {
            return false;
        }
        if (superClass.hasCapability(capabilityName)) {
            return true;
        }
        return superClass.inheritCapability(capabilityName);

    }

    /**
     * Climbs only while the next base type also has the capability, and returns the highest entity
     * in that unbroken run. Example: A and B (base A) have it, C (base B) lacks it; C returns A.
     * If B lacked it too, C would return null even though A has it.
     */
    public EntityDef getCapabilityRoot(String capabilityName) {
        EntityDef result = null;

        if (this.hasCapability(capabilityName))
            result = this;

        if (getBaseType() == null) {
            return result;
        }
        if (metadata == null) {
            return result;
        }

        EntityDef superClass = metadata.getEntity(getBaseType());
        if (superClass == null) {
            return result;
        }
        if (!superClass.hasCapability(capabilityName)) {
            return result;
        }
        return superClass.getCapabilityRoot(capabilityName);

    }

    /**
     * Exact string match against the declared superinterfaces, so "Cloneable" and
     * "java.lang.Cloneable" count as different names.
     */
    public boolean implementsInterface(String interfaceName) {
        if (interfaceName == null)
            return false;

        return this.getSuperinterfaces().contains(interfaceName);
    }

    /**
     * Same walk as inheritCapability: ancestors only, found through base type names in metadata,
     * stopping at the first one that declares the interface.
     */
    public boolean inheritInterface(String interfaceName) {
        if (getBaseType() == null) {
            return false;
        }
        if (metadata == null) {
            return false;
        }

        EntityDef superClass = metadata.getEntity(getBaseType());
        if (superClass == null) {
            return false;
        }
        if (superClass.implementsInterface(interfaceName)) {
            return true;
        }
        return superClass.inheritInterface(interfaceName);

    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public Collection<String> getImports() {
        return imports;
    }

    public Collection<String> getSuperinterfaces() {
        return superinterfaces;
    }

    public Collection<RelationshipDef> getRelationships() {
        return relationships;
    }

    public List<CompositeIndexDef> getCompositeIndexes() {
        return compositeIndexes;
    }

    public List<FunctionIndexDef> getFunctionIndexes() {
        return functionIndexes;
    }

    /**
     * Accepts both spellings because superinterfaces holds names as written, and setEmbeddable
     * adds the qualified one.
     */
    public boolean isCloneable() {
        return superinterfaces.contains("Cloneable") || superinterfaces.contains("java.lang.Cloneable");
    }

    /**
     * Linear search returning the first relationship with this name; name must not be null, since
     * equals is called on it.
     */
    public RelationshipDef getRelationship(String name) {
        for (Iterator<RelationshipDef> it = relationships.iterator(); it.hasNext();) {
            RelationshipDef rel = it.next();
            if (name.equals(rel.getName())) {
                return rel;
            }
        }
        return null;
    }

    public Collection<FetchGroupDef> getFetchGroups() {
        return fetchGroups;
    }

    /**
     * The default fetch group is the first one whose name is null or empty; null when there is
     * none.
     */
    public FetchGroupDef getDefaultFetchGroup() {
        for (Iterator<FetchGroupDef> it = fetchGroups.iterator(); it.hasNext();) {
            FetchGroupDef def = it.next();
            String name = def.getName();
            if ((name == null) || (name.length() == 0)) {
                return def;
            }
        }
        return null;
    }

    public FetchGroupDef getCustomFetchGroup(String groupName) {
        if (groupName == null) {
            return null;
        }

        for (FetchGroupDef fg : fetchGroups) {
            if (groupName.equals(fg.getName())) {
                return fg;
            }
        }

        return null;
    }

    /**
     * Returns the first group, named or unnamed, whose contains accepts the attribute.
     */
    public FetchGroupDef getFetchGroup(String attributeName) {
        for (FetchGroupDef fg : fetchGroups) {
            if (fg.contains(attributeName)) {
                return fg;
            }
        }
        return null;
    }

    /**
     * True only when getFetchGroup finds no group of any kind that contains the attribute.
     */
    public boolean isInDefaultFetchGroup(String attributeName) {
        if (getFetchGroup(attributeName) != null) {
            return false;
        }
        return true;
    }

    public Collection<AttributeDef> getAttributes() {
        return attributes;
    }

    /**
     * First attribute with this name, or null; name must not be null.
     */
    public AttributeDef getAttribute(String name) {
        for (Iterator<AttributeDef> it = attributes.iterator(); it.hasNext();) {
            AttributeDef attr = it.next();
            if (name.equals(attr.getName())) {
                return attr;
            }
        }
        return null;
    }

    public Set<String> getAnnotations() {
        return this.annotations;
    }
    
    public Collection<MethodDef> getMethods() {
        return methods;
    }

    /**
     * First method with this name, or null; overloads sharing a name are not told apart.
     */
    public MethodDef getMethod(String name) {
        for (Iterator<MethodDef> it = methods.iterator(); it.hasNext();) {
            MethodDef method = it.next();
            if (name.equals(method.getName())) {
                return method;
            }
        }
        return null;
    }

    public String getCustomImplementationClass() {
        return customImplementationClass;
    }

    public void setCustomImplementationClass(String customImplementationClass) {
        this.customImplementationClass = customImplementationClass;
    }

    public UniqueIndexDef getUniqueIndex() {
        return uniqueIndex;
    }

    public void setUniqueIndex(UniqueIndexDef uniqueIndex) {
        this.uniqueIndex = uniqueIndex;
    }

    public IdentifierDef getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IdentifierDef identifier) {
        this.identifier = identifier;
    }

    /**
     * Prints the scalar settings, then one line per import, interface, listener and named query,
     * with each index's and method's own toString in between. It prints the tableName field, not
     * the resolved getTableName, and only the entity's own listeners.
     */
    public String toString() {
        String result = "EntityDef: \n" + //$NON-NLS-1$
                "    name = " + getName() + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    schemaType = " + schemaType + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    baseType = " + baseType + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    javaInterface = " + javaInterface + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    searchable = " + searchable + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    tableName = " + tableName + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    hierarchyStrategy = " + hierarchyStrategy + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    customImplementationClass = " + customImplementationClass + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    implPackage = " + implPackage + "\n" + //$NON-NLS-1$ //$NON-NLS-2$  
                "    access = " + access + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    cacheable = " + cacheable + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    override = " + override + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    managedBy = " + managedBy + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "    customizer = " +  customizer; //$NON-NLS-1$

        for (Iterator<String> it = imports.iterator(); it.hasNext();) {
            String impo = it.next();
            result += "\n    imports = " + impo; //$NON-NLS-1$
        }
        for (Iterator<String> it = superinterfaces.iterator(); it.hasNext();) {
            String impl = it.next();
            result += "\n    implements = " + impl; //$NON-NLS-1$
        }
        for (String listener : entityListeners) {
            result += "\n    entityListener = " +  listener; //$NON-NLS-1$            
        }
        for (CompositeIndexDef cid : compositeIndexes) {
            result += cid.toString();            
        }
        for (FunctionIndexDef fid : functionIndexes) {
            result += fid.toString();            
        }
        for (Iterator<MethodDef> it = methods.iterator(); it.hasNext();) {
            MethodDef method = it.next();
            result += method.toString();
        }
        for (Iterator<String> i = namedQueries.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            result += "\n    namedQuery " + key + ": " + namedQueries.get(key); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isFieldExtensible() {
        return fieldExtensible;
    }

    public void setFieldExtensible(boolean fieldExtensible) {
        this.fieldExtensible = fieldExtensible;
    }

    /**
     * Overwrites hierarchyStrategy, so whichever of setFlatMapping and setHierarchyStrategy runs
     * last decides the strategy. Flat maps to "single", otherwise "join".
     */
    public void setFlatMapping(boolean flat) {
        this.flatMapping = flat;
        if (this.flatMapping) {
            this.hierarchyStrategy = SINGLE_HIERARCHY_STRATEGY;
        }
        else {
            this.hierarchyStrategy = JOIN_HIERARCHY_STRATEGY;
        }
    }

    public boolean isFlatMapping() {
        return this.flatMapping;
    }

    public String getManagedBy() {
        return managedBy;
    }

    public void setManagedBy(String managedBy) {
        this.managedBy = managedBy;
    }

    public Collection<CollectionDef> getCollections() {
        return collections;
    }

    public void setCollections(Collection<CollectionDef> collections) {
        this.collections = collections;
    }

    public String getHierarchyStrategy() {
        return hierarchyStrategy;
    }

    public void setHierarchyStrategy(String hierarchyStrategy) {
        this.hierarchyStrategy = hierarchyStrategy;
    }

    public Map<String, String> getNamedQueries() {
        return namedQueries;
    }

    public void setNamedQueries(Map<String, String> namedQueries) {
        this.namedQueries = namedQueries;
    }

    public Collection<String> getOrderByAttributes() {
        return orderByAttributes;
    }

    public void setOrderByAttributes(Collection<String> orderByAttributes) {
        this.orderByAttributes = orderByAttributes;
    }

    public boolean hasOrderBy(String attribute) {
        return orderByAttributes.contains(attribute);
    }

    public Map<String, Object> getCapabilities() {
        return capabilities;
    }

    public MetadataContainer getMetadata() {
        return metadata;
    }

    
    public void setMetadata(MetadataContainer metadata) {
        this.metadata = metadata;
    }

    
    public boolean isInPersistenceUnit() {
        return this.isInPersistenceUnit;
    }

    
    public void setInPersistenceUnit(boolean isInPersistenceUnit) {
        this.isInPersistenceUnit  = isInPersistenceUnit;
    }

    
    public boolean isTransient() {
        return this.isTransient;
    }

    
    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    /**
     * True when any relationship's collection interface is exactly "java.util.List". If iterating
     * throws, the method returns false, because result is set to true only just before the loop
     * breaks.
     */
    public boolean hasArrayListRelationship() {
        boolean result = false;
        Collection<RelationshipDef> rels = this.getRelationships();
        try {
            for (RelationshipDef rel:rels) {
                String cltnInterface = rel.getCollectionInterface();
                if (cltnInterface != null) {
                    if ("java.util.List".equals(cltnInterface)) { //$NON-NLS-1$
                        result = true;
                        break;
                    }                  
                }
            }
        }
        catch(Exception e) {
            // any failure is treated as "no list relationship"
        }

        return result;
    }

    
    public String getCustomizedName() {
        return customizedName;
    }

    
    public void setCustomizedName(String customizedName) {
        this.customizedName = customizedName;
    }

    
    public boolean isAutoGenSubclass() {
        return autoGenSubclass;
    }

    
    public void setAutoGenSubclass(boolean autoGenSubclass) {
        this.autoGenSubclass = autoGenSubclass;
    }

    
    public boolean isEntityExtendable() {
        return entityExtendable;
    }

    
    public void setEntityExtendable(boolean entityExtendable) {
        this.entityExtendable = entityExtendable;
    }

    
    public boolean isAddToRelationshipMap() {
        return addToRelationshipMap;
    }

    
    public void setAddToRelationshipMap(boolean addToRelationshipMap) {
        this.addToRelationshipMap = addToRelationshipMap;
    }

    
    public boolean isAddToWeakReferenceMap() {
        return addToWeakReferenceMap;
    }

    
    public void setAddToWeakReferenceMap(boolean addToWeakReferenceMap) {
        this.addToWeakReferenceMap = addToWeakReferenceMap;
    }

    
    public Set<String> getImplicitSubclasses() {
        return implicitSubclasses;
    }

    
    public void setImplicitSubclasses(Set<String> implicitSubclasses) {
        this.implicitSubclasses = implicitSubclasses;
    }

    
    public boolean isCacheable() {
        return cacheable;
    }

    
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    
    public String getDiscriminator() {
        return discriminator;
    }

    
    public void setDiscriminator(String discriminator) {
        this.discriminator = discriminator;
    }

    /**
     * @return the implPackage
     */
    public String getImplPackage() {
    	// this is the entity level override
    	if (this.implPackage != null)
    		return this.implPackage;
    	
    	// otherwise check the compiler configuration for an override
        if (metadata == null) {
        	// This getter has a side effect. When no container was set, it takes one from
        	// CapabilityManager and keeps it in metadata, so later lookups on this entity use it
        	// too.
        	this.metadata = CapabilityManager.getMetadata();
        }	

        // With no container available at all, the fixed default package is returned.
        if (metadata == null) {
        	return "oracle.communications.platform.entity.impl";
        }
                	
    	// The configured entity implementation package applies only when the entity sets none of
    	// its own.
    	Configuration config = metadata.getCompilerConfiguration();
    	
    	String dimplPackage = config.getEntityImplPackage();
    	if (dimplPackage != null) {
    		return dimplPackage;
    	}
    	
    	// the default implementation
		return "oracle.communications.platform.entity.impl";    	
    	
    }

    /**
     * @param implPackage
     *            the implPackage to set
     */
    public void setImplPackage(String implPackage) {
        this.implPackage = implPackage;
    }

    
    public boolean isOverride() {
        return override;
    }

    
    public void setOverride(boolean override) {
        this.override = override;
    }

    
    public EntityDef getOverrider() {
        return overrider;
    }

    
    public void setOverrider(EntityDef overrider) {
        this.overrider = overrider;
    }

	/**
	 * Resolution order is the entity's own customizer, then a non-empty value from the compiler
	 * configuration, then null. metadata must be set whenever the own value is null. The
	 * configured value is returned but not stored.
	 */
	public String getCustomizer() {
		if (customizer == null) {
			String configuredCustomizer = metadata.getCompilerConfiguration().getEntityCustomizer();
			if (!isEmpty(configuredCustomizer)) {
				return configuredCustomizer;
			}
		}
		return customizer;
	}

	/**
	 * Names that isEmpty accepts are ignored, so once set, the customizer cannot be cleared
	 * through this method.
	 */
	public void setCustomizer(String name) {
		if (isEmpty(name)) {
			return;
		}
		this.customizer = name;
	}

	/**
	 * An entity with no listeners of its own reports the configured listeners, or a new empty list
	 * when the configuration gives none. Adding to that result does not change this entity. With
	 * own listeners, the live field list is returned.
	 */
	public List<String> getEntityListeners() {
		if (entityListeners.size() == 0) {
			List<String> dlisteners = metadata.getCompilerConfiguration().getEntityListeners();
			if (dlisteners == null) {
				dlisteners = new ArrayList<String>();
			}
			return dlisteners;
		}
		return entityListeners;
	}

	/**
	 * Replaces the whole list with what Configuration.normalizeEntityListeners makes of the
	 * string.
	 */
	public void setEntityListeners(String listeners) {
		this.entityListeners = Configuration.normalizeEntityListeners(listeners);
	}

	/**
	 * Skips empty names and names already present, keeping the insertion order.
	 */
	public void addEntityListener(String listener) {
		if (isEmpty(listener)) {
			return;
		}
		if (!entityListeners.contains(listener)) {
			entityListeners.add(listener);
		}
	}

	/**
	 * Indicates whether this entity needs XML configuration because a customizer and/or event listeners are present
	 * @return true if XML configuration is required, false otherwise.
	 */
	public boolean requiresXmlConfiguration() {
		// Goes through the getters, so a customizer or listeners from the compiler configuration
		// also count; metadata must therefore be set.
		if (!isEmpty(getCustomizer())) {
			return true;
		}
		if (!getEntityListeners().isEmpty()) {
			return true;
		}
		return false;		
	}

	/**
	 * Applies an extension in a fixed order: defined attributes, defined elements, cache, then
	 * per-attribute and per-relationship merges. Extension attributes and relationships with no
	 * same-named counterpart here are skipped, not added. A null extension changes nothing.
	 */
	public void merge(EntityDef extension) {
		if (extension == null) {
			return;
		}

       	// merge attributes
		mergeAttributes(extension);  

        // merge other elements 
		mergeElements(extension);

		// merge cache
		mergeCache(extension.getCache());
				
		// merge sub-elements
		Collection<AttributeDef> attrs = extension.getAttributes();
		for (AttributeDef attr:attrs) {
			AttributeDef myAttr = this.getAttribute(attr.getName());
			if (myAttr == null) continue; // skip attributes unknown to this entity
			myAttr.merge(attr);
		}

		Collection<RelationshipDef> rels = extension.getRelationships();
		for (RelationshipDef rel:rels) {
			// Null relationship entries in the extension are passed over.
			if (rel == null) continue;
			RelationshipDef myRel = this.getRelationship(rel.getName());
			if (myRel == null) continue; // skip relationships unknown to this entity
			myRel.merge(rel);
		}
	}
	
	/**
	 * When this entity has no cache, it adopts the extension's CacheDef instance itself, which may
	 * be null. Otherwise CacheDef.merge folds the extension's cache in.
	 */
	private void mergeCache(CacheDef cache) {
		if (this.cache == null) {
			this.cache = cache;
		}
		else {
			this.cache.merge(cache);
		}		
	}

	/**
	 * Only keys the extension recorded as defined attributes are copied, each overwriting this
	 * entity's value. The generator is the exception: it is taken when this has none, or when the
	 * extension's priority is strictly higher. Example: with generator G at priority 5 here, an
	 * extension at priority 5 leaves G, and one at priority 7 replaces it.
	 */
	private void mergeAttributes(EntityDef extension) {
		Set<String> keys = extension.getDefinedAttributes().keySet();
		for (String key:keys) {
	        if (key.equals("table")) {
				// Uses the extension's resolved table name, which follows its single-table root if
				// it has one.
				setTableName(extension.getTableName());
			}
			if (key.equals("schema")) {
				setDbSchema(extension.getDbSchema());
			}
			if (key.equals("hierarchyStrategy")) {
				setHierarchyStrategy(extension.getHierarchyStrategy());
			}
			if (key.equals("access")) {
				setAccess(extension.getAccess());
			}
			if (key.equals("customImplementationClass")) {
				setCustomImplementationClass(extension.getCustomImplementationClass());
			}
			if (key.equals("cacheable")) {
				setCacheable(extension.isCacheable());
			}
			if (key.equals("implementationPackage")) {
				// Reads the field directly, so the configured or fixed default package from
				// getImplPackage is not copied in.
				setImplPackage(extension.implPackage);
			}
			if (key.equals("override")) {
				setOverride(extension.isOverride());
			}
			if (key.equals("override")) {
				setOverride(extension.isOverride());
			}
			if (key.equals("managedBy")) {
				setManagedBy(extension.getManagedBy());
			}
			if (key.equals("entityIdSequenceGenerator")) {
				if (this.generator == null || this.generatorPriority < extension.generatorPriority) {
                    this.setGenerator(extension.getGenerator());
                    this.setGeneratorPriority(extension.getGeneratorPriority());
                }
			}				
		}
	}

	/**
	 * Only element kinds recorded in the extension's definedElements are merged. Imports,
	 * interfaces and annotations are unioned, and named queries overwrite by key. Indexes are
	 * appended, and methods go through mergeMethods.
	 */
	private void mergeElements(EntityDef extension) {
		Set<String> keys = extension.getDefinedElements().keySet();
		for (String key:keys) {
			if (key.equals("import")) {
				this.getImports().addAll(extension.getImports());
			}
			else if (key.equals("implements")) {
				this.getSuperinterfaces().addAll(extension.getSuperinterfaces());
			}
			else if (key.equals("entityListener")) {
				// On an extension that lists no listeners of its own, getEntityListeners returns
				// the configured defaults. These are then added to this entity's own field list,
				// bypassing its getter.
				Collection<String> extListeners = extension.getEntityListeners();
				Collection<String> listeners = this.entityListeners;
				
				for (String listener:extListeners) {
					if (!listeners.contains(listener))
						listeners.add(listener);
				}
			}
			else if (key.equals("customizer")) {
				// The extension's getCustomizer may likewise return the configured default;
				// setCustomizer ignores an empty result.
				this.setCustomizer(extension.getCustomizer());
			}
			else if (key.equals("compositeIndex")) {
				// Appended without a duplicate check, so the index objects are shared with the
				// extension.
				this.compositeIndexes.addAll(extension.getCompositeIndexes());
			}
			else if (key.equals("functionIndex")) {
				this.functionIndexes.addAll(extension.getFunctionIndexes());
			}
			else if (key.equals("method")) {
				// The cast holds because methods starts as an ArrayList and no setter in this
				// class replaces it.
				mergeMethods((ArrayList<MethodDef>) extension.getMethods());
			}
			else if (key.equals("namedQuery")) {
				Map<String, String> extNamedQuery = extension.getNamedQueries();
				this.getNamedQueries().putAll(extNamedQuery);
			} 
			else if (key.equals("annotations")) {
				Set<String> extAnnotations = extension.getAnnotations();
				this.getAnnotations().addAll(extAnnotations);				
			}
			else if (key.equals("javadoc")) {
                mergeJavadoc(extension.getJavadoc());
			}
		}
	}

	/**
	 * Extension methods replace the equal ones already here, as judged by MethodDef equality, and
	 * all of them are then appended at the end. Example: own [a, b] and extension [b2], where b2
	 * equals b, gives [a, b2]. An empty extension list leaves the methods untouched.
	 */
	private void mergeMethods(ArrayList<MethodDef> extendedMethods) {
		if (extendedMethods.size() == 0)
			return; // there is none, so nothing to do here

		// first remove any targeted methods
		if (this.methods.size() > 0) {
			for(MethodDef method : extendedMethods) {
				// ArrayList.remove drops only the first equal entry, so a duplicate already
				// present here would survive.
				if (this.methods.contains(method)) {
					this.methods.remove(method);					
				}
			}
		}
		
		this.methods.addAll(extendedMethods);
	}
	

	/**
     * Add non-attribute elements to the definition
	 * @param elemname
	 * @param value
	 * @throws SyntaxError 
	 */
	public void addDefinedElement(String elemname, Object value) throws SyntaxError {
		// A null name or value records nothing.
		if ((elemname == null) || (value == null)) return;

		// These kinds may repeat freely; only their presence is recorded, with the element name as
		// the value.
		if (elemname.equals("import")
		   || elemname.equals("implements")
		   || elemname.equals("entityListener")
		   || elemname.equals("annotations")
		   || elemname.equals("javadoc")) {
			definedElements.put(elemname, elemname);
			return;
        }
 
 		// customizer, composite/function index, named query and method values must be unique
		if (elemname.equals("customizer")) {
			// A repeated customizer is accepted only when it equals the first value, which is kept
			// unchanged.
			String existingCustomizer = (String) definedElements.get(elemname);
			
			if (existingCustomizer != null) {
				if (!existingCustomizer.equals(value)) {
                    // it is ok to have the value repeated as long as it is the same
    		        String error = "Metatata extension for " + this.getClass().getSimpleName()
    		                       + " named " + this.getName()
    		                       + " with element named " + elemname
                                   + " was defined multiple times with conflict values '" + existingCustomizer 
                                   + "' and '" + value + "'";
    		        // The message goes to standard error as well as into the thrown SyntaxError.
    		        System.err.println(error);
    				throw new SyntaxError(error);					
				}
			}
			else {
				definedElements.put(elemname, value);				
			}
		}
		else if (elemname.equals("compositeIndex") ||
		         elemname.equals("method") ||
		         elemname.equals("functionIndex") ||
		         elemname.equals("namedQuery")) {
		    // For these kinds the map value is the set of values seen so far; the cast relies on
		    // that.
		    Set<Object> container = (Set<Object>) definedElements.get(elemname);
			if (container == null) {
			    container = new HashSet<Object>();
				definedElements.put(elemname, container);
			}
			// Unlike customizer, any repeat is an error, even of an identical value. Element names
			// not handled in any branch are ignored silently.
			if (container.contains(value)) {
				String error = "Metatata extension for " + this.getClass().getSimpleName()
						+ " named " + this.getName()
						+ " with element named " + elemname
						+ " was defined multiple times with value " + value.toString();
				System.err.println(error);
				throw new SyntaxError(error);					
			}
			container.add(value);
		}				
	}
	
	/**
	 * True once addDefinedElement has recorded the name, whatever value it holds.
	 */
	public boolean hasDefinedElement(String elemname) {
		return definedElements.containsKey(elemname);
	}

    public Map<String, Object> getDefinedElements() {
        return this.definedElements;
    }

    public CacheDef getCache() {
        return this.cache;
    }

    public void setCache(CacheDef cache) {
        this.cache = cache;
    }

    public String getDbSchema() {
        return this.dbSchema;
    }

    
    public void setDbSchema(String dbSchema) {
        this.dbSchema = dbSchema;
    }

	public boolean isTemplate() {
		return this.isTemplate;
	}

	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

    public boolean isCustomGenerated() {
        return this.isCustomGenerated;
    }

    public void setCustomGenerated(boolean isCustomGenerated) {
        this.isCustomGenerated = isCustomGenerated;
    }

	public Set<String> getTemplates() {
		return this.templates;
	}

	public void setTemplates(Set<String> templates) {
		this.templates = templates;
	}

	public boolean isEmbeddable() {
		return isEmbeddable;
	}

	/**
	 * Turning embedding on adds java.lang.Cloneable, which makes isCloneable true; turning it off
	 * leaves the interface in place.
	 */
	public void setEmbeddable(boolean isEmbeddable) {
		this.isEmbeddable = isEmbeddable;
		if (isEmbeddable) {
		    // embeddables are always Cloneable
		    superinterfaces.add("java.lang.Cloneable"); //$NON-NLS-1$
		}
	}

    public String getPrimaryKey() {
        return this.primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getDiscriminatorName() {
        return this.discriminatorName;
    }

    public void setDiscriminatorName(String discriminatorName) {
        this.discriminatorName = discriminatorName;
    }

    
    public String getRelationshipInterface() {
        return relationshipInterface;
    }

    
    public void setRelationshipInterface(String relationshipInterface) {
        this.relationshipInterface = relationshipInterface;
    }

    /**
     * Builds a fresh set of the uppercased names this entity's own columns already take. These are
     * each attribute's column name, or its attribute name when none is given. Relationships add
     * their names when they are many-to-one, or one-to-one with isInverseOwner true. The set is
     * meant to be passed to calcColumnName.
     */
    public Set<String> calcColumnNames() {
        Set<String> names = new HashSet<String>();
        for (AttributeDef attr : attributes) {
            if (attr.getColumnName() != null && attr.getColumnName().length() > 0) {
                names.add(attr.getColumnName().toUpperCase());                
            }
            else if (attr.getName() != null) {
                names.add(attr.getName().toUpperCase());
            }
        }
        for (RelationshipDef rel : relationships) {
            if (rel.isMany2One() || (rel.isOne2One() && rel.isInverseOwner())) {
                if (rel.getName() != null) names.add(rel.getName().toUpperCase());
            }
        }

        return names;
    }

    /**
     * Returns an uppercased column name of at most 30 characters that is not yet in names, and
     * adds it to names so that later calls do not reuse it. Example: if "STATUS" is taken, it
     * tries "STATUS1" through "STATUS9", then "STATUS10" through "STATUS99". Returns null when
     * both suffix ranges are used up, and also when either argument is null.
     */
    public String calcColumnName(String name, Set<String> names) {
        if (name == null || names == null) return null;  // safety checks
        // Uppercasing first means "status" and "STATUS" collide, so the set must hold uppercase
        // names, as calcColumnNames produces.
        name = name.toUpperCase();
        // use the name as is if it is short enough and not used yet
        if (name.length() <= 30 && !names.contains(name)) {
            names.add(name);
            return name;
        }

        // A name of 30 or more characters is cut to 29, so that a one-digit suffix keeps it at 30:
        // 29 + 1.
        if (name.length() >= 30) {
            name = name.substring(0, 29);
        }
        
        int i=1;
        String result = null;
        // A short name that is merely taken keeps its full length here, for example "STATUS"
        // becomes "STATUS1".
        for (i=1; i<=9; i++) {
            result = name + i;
            if (!names.contains(result)) {
                names.add(result);
                return result;
            }
        }

        // The two-digit suffixes 10 to 99 use at most the first 28 characters, so the result is
        // at most 28 + 2 = 30 characters.
        name = name.substring(0, Math.min(name.length(), 28));
        i=10;
        result = null;
        for (i=10; i<=99; i++) {
            result = name + i;
            if (!names.contains(result)) {
                names.add(result);
                return result;
            }
        }  

        return null; // no free name found
    }

    
    public Set<String> getDisabledConstraints() {
        return this.disabledConstraints;
    }

    
    public void setDisabledConstraints(Set<String> disabledConstraints) {
        this.disabledConstraints = disabledConstraints;
    }

    
    public Map<String, StaticVariableDef> getStaticVariables() {
        return this.staticVariables;
    }

    
    public void setStaticVariables(Map<String, StaticVariableDef> staticVariables) {
        this.staticVariables = staticVariables;
    }

    
    public URI getSourceURI() {
        return this.sourceURI;
    }

    
    /**
     * URI.create throws IllegalArgumentException when the string is not a valid URI.
     */
    public void setSourceURI(String sourceURI) {
        this.sourceURI = URI.create(sourceURI);
    }

    public void setSourceURI(URI sourceURI) {
        this.sourceURI = sourceURI;
    }

    
    public String getGenerator() {
        return this.generator;
    }

    
    public void setGenerator(String generator) {
        this.generator = generator;
    }

    
    public int getGeneratorPriority() {
        return this.generatorPriority;
    }

    
    public void setGeneratorPriority(int generatorPriority) {
        this.generatorPriority = generatorPriority;
    }
}
