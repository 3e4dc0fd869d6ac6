/*
 * Holds the compiler's metadata in keyed registries: entities, extensions, managers, generators,
 * capabilities and plugins, plus a list of enum definitions and the Configuration given at
 * construction. The add methods for entities, managers, extensions and generators ignore a null
 * key or value and replace any entry already under the same key. Getters return the container's
 * own collections rather than copies, and setters swap in the caller's collection by reference, so
 * changes on either side are shared. calcExistingTableNames collects the main and join table names
 * of entities, and calcTableName checks a candidate name against such a set to return one of at
 * most 30 characters that the set does not hold; it does not add its result to the set.
 */
package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class MetadataContainer
{
    /**
     * Enums sit in a list rather than a map, so getEnumDef scans it; addEnum does not check for
     * duplicates, so the first one added for a schema type is the one found.
     */
    private Collection<EnumDef> enums = new ArrayList<EnumDef>();
    private Map<String, EntityDef> entities = new HashMap<String, EntityDef>();
    private Map<String, ClassDef> managers = new HashMap<String, ClassDef>();
    /**
     * Keyed by any object; unlike the other registries, addPlugin has no null checks, and HashMap
     * accepts a null key and null values.
     */
    private Map<Object, Object> plugins = new HashMap<Object, Object>();
    /**
     * For each schema type, one map of string pairs; addAttributeCapabilities replaces the whole
     * map for that type rather than merging into it.
     */
    private Map<String, Map<String, String>> attributeCapabilities = new HashMap<String, Map<String, String>>();
    private Map<String, List<Element>> elementCapabilities = new HashMap<String, List<Element>>();
    /**
     * Reachable only through its getter and setter; no keyed add or lookup exists for it.
     */
    private Map<String, Object> otherCapabilities = new HashMap<String, Object>();
    private Map<String, EntityDef> extensions = new HashMap<String, EntityDef>();
    private Configuration config;
    private Map<String, GeneratorDef> generators = new HashMap<String,GeneratorDef>();

    public MetadataContainer(Configuration config)
    {
        this.config = config;
    }

    /**
     * Get Compiler configuration object
     * @return compiler configuration
     */
    public Configuration getCompilerConfiguration()
    {
        return config;
    }

    public EntityDef getEntity(String schemaType)
    {
        if (schemaType == null)
            return null;
        return entities.get(schemaType);
    }

    /**
     * A null schema type or definition is silently dropped; a second definition for the same
     * schema type replaces the first.
     */
    public void addEntity(String schemaType,
                          EntityDef entityDef)
    {
        if ((schemaType == null) || (entityDef == null))
            return;
        entities.put(schemaType, entityDef);
    }

    public Map<String, EntityDef> getEntities()
    {
        return entities;
    }

    /**
     * The given map is kept by reference, so later addEntity calls write into the caller's map and
     * calcExistingTableNames reads from it.
     */
    public void setEntities(Map<String, EntityDef> entities)
    {
        this.entities = entities;
    }
    
    public EnumDef getEnumDef(String schemaType)
    {
        if (schemaType == null)
            return null;

        // Linear scan in insertion order, comparing each enum's schema type with equals; returns
        // null when none matches.
        for (Iterator<EnumDef> it = enums.iterator(); it.hasNext();)
        {
            EnumDef def = it.next();
            if (schemaType.equals(def.getSchemaType()))
                return def;
        }
        return null;
    }

    public void addEnum(EnumDef enumDef)
    {
        if (enumDef == null)
            return;
        enums.add(enumDef);
    }

    public Collection<EnumDef> getEnums()
    {
        return enums;
    }

    public void setEnums(Collection<EnumDef> enums)
    {
        this.enums = enums;
    }

    public ClassDef getManager(String managerInterface)
    {
        if (managerInterface == null)
            return null;
        return managers.get(managerInterface);
    }
    
    public void addManager(String managerInterface, ClassDef manager)
    {
        if ((managerInterface == null) || (manager == null))
            return;

        managers.put(managerInterface, manager);
    }
    
    public Map<String, ClassDef> getManagers()
    {
        return managers;
    }
    
    public void setManagers(Map<String, ClassDef> managers)
    {
        this.managers = managers;
    }

    /**
     * No null guard here: a null key finds whatever addPlugin stored under null.
     */
    public Object getPlugin(Object key)
    {
        return plugins.get(key);
    }
    
    public void addPlugin(Object key, Object metadata)
    {
        plugins.put(key, metadata);
    }
    
    public Map<Object, Object> getPlugins()
    {
        return plugins;
    }

    public void setPlugins(Map<Object, Object> plugins)
    {
        this.plugins = plugins;
    }

    public Map<String, Map<String, String>> getAttributeCapabilities()
    {
        return attributeCapabilities;
    }
    
    public void setAttributeCapabilities(Map<String, Map<String, String>> attributeCapabilities)
    {
        this.attributeCapabilities = attributeCapabilities;
    }

    /**
     * No null check: a null schema type is stored under the null key, which the single-type getter
     * below never reads, since it returns null for a null argument.
     */
    public void addAttributeCapabilities(String schemaType, Map<String, String> capabilities)
    {
        attributeCapabilities.put(schemaType, capabilities);
    }

    public Map<String, String> getAttributeCapabilities(String schemaType)
    {
        if (schemaType == null)
            return null;
        return attributeCapabilities.get(schemaType);
    }

    public Map<String, List<Element>> getElementCapabilities()
    {
        return elementCapabilities;
    }

    public void setElementCapabilities(Map<String, List<Element>> elementCapabilities)
    {
        this.elementCapabilities = elementCapabilities;
    }

    public void addElelementCapabilities(String schemaType, List<Element> capabilities)
    {
        elementCapabilities.put(schemaType, capabilities);
    }

    /**
     * Unlike getAttributeCapabilities, there is no null guard, so a null schema type returns the
     * list stored under the null key, if any.
     */
    public List<Element> getElelementCapabilities(String schemaType)
    {
        return elementCapabilities.get(schemaType);
    }

    public Map<String, Object> getOtherCapabilities()
    {
        return otherCapabilities;
    }

    public void setOtherCapabilities(Map<String, Object> otherCapabilities)
    {
        this.otherCapabilities = otherCapabilities;
    }

    public EntityDef getExtension(String schemaType)
    {
        if (schemaType == null)
            return null;
        return extensions.get(schemaType);
    }

    public void addExtension(String schemaType, EntityDef extension)
    {
        if ((schemaType == null) || (extension == null))
            return;
        extensions.put(schemaType, extension);
    }

    public Map<String, EntityDef> getExtensions()
    {
        return extensions;
    }

    public void setExtensions(Map<String, EntityDef> extensions)
    {
        this.extensions = extensions;
    }

    public Set<String> calcExistingTableNames()
    {
        Set<String> result = new HashSet<String>();
        // This local shadows the field but holds the same map, read through the getter.
        Collection<EntityDef> entities = getEntities().values();
        for (EntityDef entity : entities)
            result.addAll(calcExistingTableNames(entity));
        return result;
    }
    
    public Set<String> calcExistingTableNames(EntityDef entity)
    {
        Set<String> result = new HashSet<String>();
        // A null entity contributes no names, so an empty set is returned.
        if (entity == null)
            return result;
        result.add(entity.getTableName());
        Collection<RelationshipDef> rels = entity.getRelationships();
        for (RelationshipDef rel : rels)
        {
            String joinTable = rel.getJoinTable();
            // Join tables are added only when non-null and non-empty; the entity's own table name
            // is added without that check.
            if ((joinTable != null) && (joinTable.length() > 0))
                result.add(joinTable);
        }
        return result;
    }

    /**
     * Calcaulates table name taking into account the tableName length and to
     * remove conflicts
     * 
     * @param tableNames
     *            set of table names
     * @return new name or null if "tableName+1"..."tableName+99" in use
     */
    public String calcTableName(Set<String> tableNames, String name)
    {
        // A null set or null name returns null before any candidate is tried.
        if ((tableNames == null) || (name == null))
            return null;
        String result = null;
        // A name of up to 30 characters that the set does not hold is returned unchanged; for
        // example, ORDERS comes back as ORDERS when the set lacks it.
        if (name.length() <= 30 && !tableNames.contains(name))
            return name;

        // leave room for a one-digit suffix
        if (name.length() > 29)
            name = name.substring(0, 29);
        // Suffixes 1 through 9 are tried in order on the name cut to 29 characters, and the first
        // free one is returned.
        int i = 1;
        while (i <= 9)
        {
            // Example: with CUSTOMER_ORDER and CUSTOMER_ORDER1 both in the set, the first pass
            // returns CUSTOMER_ORDER2. A 35-character name is first cut to 29 characters, so each
            // candidate here is exactly 30.
            result = name + i;
            if (!tableNames.contains(result))
                return result;
            i++;
        }
        // leave room for a two-digit suffix
        if (name.length() > 28)
            name = name.substring(0, 28);
        // Numbering continues at 10 so no suffix is tried twice. The base is at most 28 characters
        // here, so any result is at most 30.
        i = 10;
        while (i <= 99)
        {
            // Example: if a 29-character base takes every suffix from 1 to 9, it is cut to 28
            // characters and the next candidate is that base plus 10.
            result = name + i;
            if (!tableNames.contains(result))
                return result;
            i++;
        }
        // Reached only when suffixes 10 to 99 are all taken too, after 98 candidates in total.
        return null;
    }

    /**
     * 
     * @param name
     * @return generator
     */
    public GeneratorDef getGenerator(String name)
    {
        if (name == null)
            return null;
        // Exact match on the generator name as registered by addGenerator.
        return generators.get(name);
    }
    
    /**
     * Registers a generator under its name.
     * 
     * @param generator
     */
    public void addGenerator(GeneratorDef generator)
    {
        // A generator with no name has no key to be stored under, so it is dropped; a later
        // generator with the same name replaces the earlier one.
        if (generator == null || (generator.getName() == null))
            return;
        
        generators.put(generator.getName(), generator);
    }
    
    /**
     * Get generators
     * @return generators
     */
    public Map<String, GeneratorDef> getGenerators()
    {
        return generators;
    }

}
