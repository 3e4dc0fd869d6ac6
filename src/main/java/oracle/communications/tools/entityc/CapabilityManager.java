/*
 * Fans out each step of entity code generation to every registered capability listener, held in
 * one static map keyed by class name and shared by all manager instances. registerCapability loads
 * listeners by reflection. The parse calls forward entity definitions or XML elements to the
 * listeners. The writing calls pass a PrintWriter and, for most per-entity calls, each capability
 * key and value of the entity. The resolver calls accept at most one distinct class name across
 * all listeners. Every call taking an entity definition first ignores null and template
 * definitions, and generator-based calls use an entity generator built lazily from the static
 * metadata.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The CapabilityManager is the core of the plugin mechanism.
 * We plug in/out all processes related to capabilities.
 * 
 */
public class CapabilityManager
{
   /**
    * Keyed by fully qualified class name, so registering the same name again replaces the earlier
    * instance. HashMap iteration order is unspecified, so listeners are not visited in
    * registration order.
    */
   private static Map<String, CapabilityListener> listenerXClassName = new HashMap<String, CapabilityListener>();
   /**
    * Static and set through setMetadata. getGenerator passes it to a new generator, while methods
    * that take a metadata parameter use that parameter instead.
    */
   private static MetadataContainer metadata;
   /**
    * Used only when the entity generator is built lazily, together with the static metadata.
    */
   private Configuration config;

   /**
    * Null when the helper-generator constructor is used; getGenerator fills it on first use.
    */
   private EntityGenerator entityGenerator;
   private PersistenceHelperGenerator helperGenerator;

   /**
    * Loads and initializes the class through the given loader, creates it with its no-argument
    * constructor and stores it as a listener. Not-found, access and instantiation errors become an
    * IOException with the reflection error as cause. A class that is not a CapabilityListener
    * fails the cast with ClassCastException, and nothing is stored.
    */
   public static void registerCapability(String className, ClassLoader cl)
      throws IOException
   {
      try
      {
         Class<?> clazz = Class.forName(className, true, cl);

         listenerXClassName.put(className, (CapabilityListener)clazz.newInstance());
      }
      catch (ClassNotFoundException e)
      {
         // The wrapper has no message of its own; the reflection error is reachable only through
         // getCause.
         IOException ex = new IOException();
         ex.initCause(e);
         throw ex;
      }
      catch (IllegalAccessException e)
      {
         IOException ex = new IOException();
         ex.initCause(e);
         throw ex;
      }
      catch (InstantiationException e)
      {
         IOException ex = new IOException();
         ex.initCause(e);
         throw ex;
      }
   }

   /**
    * Package-private and static, so one container serves every manager. An entity generator
    * already cached by getGenerator is not rebuilt when this changes.
    */
   static void setMetadata(MetadataContainer container)
   {
      metadata = container;
   }

   public static MetadataContainer getMetadata()
   {
      return metadata;
   }

   /**
    * Each constructor sets exactly one of the two generator fields and leaves the other null.
    */
   public CapabilityManager(Configuration config, EntityGenerator generator)
      throws SemanticError
   {
      this.config = config;
      this.entityGenerator = generator;
      this.helperGenerator = null;
   }

   public CapabilityManager(Configuration config, PersistenceHelperGenerator generator)
      throws SemanticError
   {
      this.config = config;
      this.entityGenerator = null;
      this.helperGenerator = generator;
   }

   /**
    * Accepts only non-null definitions that are not templates. Every entity-based method returns
    * early, or returns empty, null or false, when this check fails.
    */
   protected boolean validateEntity(EntityDef def)
   {
      if (def != null && !(def.isTemplate()))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   public void parseCapability(EntityDef def, String capabilityName, String capabilityValue)
      throws SemanticError
   {
      if (!validateEntity(def) || capabilityName == null || capabilityValue == null)
      {
         return;
      }
      // Embeddable entities get no capabilities from either parseCapability overload.
      if (def.isEmbeddable())
      {
          return;
      }
      // Every listener sees every pair; each one decides whether the name concerns it.
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.parseCapability(def, capabilityName, capabilityValue);
      }
   }

   public void parseCapability(EntityDef def, Element root)
      throws SemanticError
   {
      if (!validateEntity(def) || root == null)
      {
         return;
      }
      if (def.isEmbeddable())
      {
          return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.parseCapability(def, root);
      }
   }

   /**
    * Returns true if at least one listener reports handling the element. Unlike
    * pluginPomsOrmEntity it does not stop at the first taker, so every listener sees the element.
    * A null root returns false without calling any listener.
    */
   public boolean parseCapability(Element root)
      throws SemanticError
   {
      if (root == null)
      {
         return false;
      }
      boolean processed = false;
      for (CapabilityListener listener: listenerXClassName.values())
      {
         if (listener.parseCapability(root))
         {
            processed = true;
         }
      }
      return processed;
   }

   /**
    * Calls each listener once per capability entry of the entity, so listeners filter by key
    * themselves. For example, 2 listeners and 3 capabilities give 6 calls. An entity with no
    * capabilities writes nothing.
    */
   public void addExtendedInterface(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      Map<String, Object> attrs = def.getCapabilities();
      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              listener.addExtendedInterface(writer, entry.getKey(), entry.getValue());
          }
      }
   }

   public void addImplementedInterface(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      // Same listener-by-capability fan-out as addExtendedInterface; only the listener method
      // differs.
      Map<String, Object> attrs = def.getCapabilities();
      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              listener.addImplementedInterface(writer, entry.getKey(), entry.getValue());
          }
      }
   }

   /**
    * The parameters shadow the static metadata field and the instance config, so listeners receive
    * the arguments, not the manager's state. A null for either skips all listeners.
    */
   public void pluginRelationships(MetadataContainer metadata, Configuration config)
      throws SemanticError
   {
      if (metadata == null || config == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginRelationships(metadata, config);
      }
   }

   /**
    * Same null rule and shadowing as pluginRelationships.
    */
   public void postProcessMetadata(MetadataContainer metadata, Configuration config)
      throws SemanticError
   {
      if (metadata == null || config == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.postProcessMetadata(metadata, config);
      }
   }

   /**
    * The type-registry calls take no entity and check nothing, so a null writer reaches each
    * listener as is.
    */
   public void pluginTypeRegistryImport(PrintWriter writer)
   {
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginTypeRegistryImport(writer);
      }
   }

   public void pluginTypeRegistryAttribute(PrintWriter writer)
   {
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginTypeRegistryAttribute(writer);
      }
   }

   public void pluginTypeRegistryAttributeInit(PrintWriter writer)
   {
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginTypeRegistryAttributeInit(writer);
      }
   }

   public void pluginTypeRegistryAttributeInitMethod(PrintWriter writer, MetadataContainer metadata)
   {
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginTypeRegistryAttributeInitMethod(writer, metadata);
      }
   }

   public void pluginTypeRegistryAttributeGetterMethod(PrintWriter writer)
   {
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginTypeRegistryAttributeGetterMethod(writer);
      }
   }

   public void pluginTypeRegistryAttributeGetterMethodInterface(PrintWriter writer)
   {
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginTypeRegistryAttributeGetterMethodInterface(writer);
      }
   }

   /**
    * Unlike the interface methods, a null writer is not checked here. Listeners get the lazily
    * built generator, which is null if its creation failed.
    */
   public void pluginAttributes(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def))
      {
         return;
      }

      Map<String, Object> attrs = def.getCapabilities();
      // Fetched once before the loops, so lazy creation is attempted at most once per call.
      EntityGenerator gen = getGenerator();

      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              listener.pluginAttributes(gen, writer, def, entry.getKey(), entry.getValue());
          }
      }
   }

   /**
    * Same per-capability fan-out as pluginAttributes, with a different listener method.
    */
   public void pluginMethods(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def))
      {
         return;
      }

      Map<String, Object> attrs = def.getCapabilities();
      EntityGenerator gen = getGenerator();

      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              listener.pluginMethods(gen, writer, def, entry.getKey(), entry.getValue());
          }
      }
   }

   public void pluginMethodsForInterface(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def))
      {
         return;
      }

      Map<String, Object> attrs = def.getCapabilities();
      EntityGenerator gen = getGenerator();

      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              listener.pluginMethodsForInterface(gen, writer, def, entry.getKey(), entry.getValue());
          }
      }
   }

   /**
    * Unions class names from every listener and capability pair. The HashSet drops duplicates and
    * null answers are skipped. The result is never null and is empty for rejected entities.
    */
   public Collection<String> pluginPersistenceUnitClasses(EntityDef def)
   {
      HashSet<String> result = new HashSet<String>();

      if (!validateEntity(def))
      {
         return result;
      }

      Map<String, Object> attrs = def.getCapabilities();
      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              Collection<String> cltn = listener.pluginPersistenceUnitClasses(def, entry.getKey(), entry.getValue());
              if (cltn != null)
              {
                  result.addAll(cltn);
              }
          }
      }
      return result;
   }

   /**
    * Same per-capability fan-out and generator handling as pluginAttributes.
    */
   public void pluginClone(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def))
      {
         return;
      }

      Map<String, Object> attrs = def.getCapabilities();
      EntityGenerator gen = getGenerator();

      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              listener.pluginClone(gen, writer, def, entry.getKey(), entry.getValue());
          }
      }
   }

   /**
    * Merges the attribute definitions returned per listener and capability into one set,
    * deduplicated by AttributeDef equality. Rejected entities give an empty set.
    */
   public Set<AttributeDef> pluginFieldMap(EntityDef def)
   {
      Set<AttributeDef> result = new HashSet<AttributeDef>();

      if (!validateEntity(def))
      {
         return result;
      }

      Map<String, Object> attrs = def.getCapabilities();
      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              result.addAll(listener.pluginFieldMap(def, entry.getKey(), entry.getValue()));
          }
      }
      return result;
   }

   /**
    * Builds a ClassGenerator from the static metadata and this manager's config the first time it
    * is needed, then caches it. If construction throws SemanticError, the message goes to standard
    * error and null is returned. The field stays null, so the next call tries again.
    */
   private EntityGenerator getGenerator()
   {
      try
      {
          if (this.entityGenerator == null)
              this.entityGenerator = new ClassGenerator(metadata, config);
      }
      catch (SemanticError se)
      {
         System.err.println("Failed to create the Entity Generator: " + se);
      }
      return this.entityGenerator;
   }

   public PersistenceHelperGenerator getHelperGenerator()
   {
      return this.helperGenerator;
   }

   public void setHelperGenerator(PersistenceHelperGenerator helperGenerator)
   {
      this.helperGenerator = helperGenerator;
   }

   public void pluginMakers(PrintWriter writer)
   {
      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginMakers(writer);
      }
   }

   /**
    * Asks every listener for a List implementation for the relationship. Identical answers
    * collapse in the set, so A and A yield A, while A and B are logged and raise SemanticError. No
    * answer yields null. Because at most one distinct value survives, iteration order cannot
    * change the result.
    */
   public String pluginListImplementation(EntityDef entity, RelationshipDef relationship)
      throws SemanticError
   {
      if (!validateEntity(entity))
      {
         return null;
      }

      Set<String> set = new HashSet<String>();

      for (CapabilityListener listener: listenerXClassName.values())
      {
         String impl = listener.pluginListImplementation(entity, relationship);
         if (impl != null)
             set.add(impl);
      }
      // The message reads the relationship's name, so relationship must be non-null when listeners
      // disagree.
      if (set.size() > 1)
      {
          System.err.println("ERROR: " + entity.getJavaInterface()
              + " relationship " + relationship.getName()
              + " has more than one List implementation.");
          throw new SemanticError("/package/entity/relationship/listImplementation");
      }
      if (set.size() == 0)
          return null;

      return set.iterator().next();
   }

   /**
    * Same one-distinct-answer rule as pluginListImplementation, applied to Set implementations.
    */
   public String pluginSetImplementation(EntityDef entity, RelationshipDef relationship)
      throws SemanticError
   {
      if (!validateEntity(entity))
      {
         return null;
      }

      Set<String> set = new HashSet<String>();

      for (CapabilityListener listener: listenerXClassName.values())
      {
         String impl = listener.pluginSetImplementation(entity, relationship);
         if (impl != null)
             set.add(impl);
      }
      if (set.size() > 1)
      {
          System.err.println("ERROR: " + entity.getJavaInterface()
              + " relationship " + relationship.getName()
              + " has more than one Set implementation.");
          throw new SemanticError("/package/entity/relationship/setImplementation");
      }
      if (set.size() == 0)
          return null;

      return set.iterator().next();
   }

   /**
    * Global rather than per-entity: there is no entity check. More than one distinct non-null
    * answer throws, and none returns null.
    */
   public String pluginFinderInterface()
      throws SemanticError
   {
      Set<String> set = new HashSet<String>();

      for (CapabilityListener listener: listenerXClassName.values())
      {
         String intf = listener.pluginFinderInterface();
         if (intf != null)
             set.add(intf);
      }
      if (set.size() > 1)
      {
          System.err.println("ERROR: More than one Finder interface were found.");
          throw new SemanticError("/package/finderInterface");
      }
      if (set.size() == 0)
          return null;

      return set.iterator().next();
   }

   public String pluginFinderImplementation()
      throws SemanticError
   {
      Set<String> set = new HashSet<String>();

      for (CapabilityListener listener: listenerXClassName.values())
      {
         String impl = listener.pluginFinderImplementation();
         if (impl != null)
             set.add(impl);
      }
      if (set.size() > 1)
      {
          System.err.println("ERROR: More than one Finder implementation were found.");
          throw new SemanticError("/package/finderImplementation");
      }
      if (set.size() == 0)
          return null;

      return set.iterator().next();
   }

   public String pluginFinderFactory()
      throws SemanticError
   {
      Set<String> set = new HashSet<String>();

      for (CapabilityListener listener: listenerXClassName.values())
      {
         String factory = listener.pluginFinderFactory();
         if (factory != null)
             set.add(factory);
      }
      if (set.size() > 1)
      {
          System.err.println("ERROR: More than one Finder factory were found.");
          throw new SemanticError("/package/finderFactory");
      }
      if (set.size() == 0)
          return null;

      return set.iterator().next();
   }

   /**
    * Same per-capability fan-out as pluginAttributes; the writer is not null-checked.
    */
   public void pluginPreStore(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def))
      {
         return;
      }

      Map<String, Object> attrs = def.getCapabilities();
      EntityGenerator gen = getGenerator();

      for (CapabilityListener listener: listenerXClassName.values())
      {
          for (Map.Entry<String, Object> entry : attrs.entrySet())
          {
              listener.pluginPreStore(gen, writer, def, entry.getKey(), entry.getValue());
          }
      }
   }

   /**
    * Forwards to each listener's pluginDefaultPostLoad. This and the hooks after it pass only the
    * writer and entity, not capability pairs, and they skip a null writer.
    */
   public void pluginPostLoad(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginDefaultPostLoad(writer, def);
      }
   }

   public void pluginDefaultPreRemove(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginDefaultPreRemove(writer, def);
      }
   }

   public void pluginDefaultPrePersist(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginDefaultPrePersist(writer, def);
      }
   }

   public void pluginDefaultPreUpdate(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginDefaultPreUpdate(writer, def);
      }
   }

   public void pluginPostInsert(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPostInsert(writer, def);
      }
   }

   public void pluginAboutToUpdate(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginAboutToUpdate(writer, def);
      }
   }

   public void pluginPostUpdate(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPostUpdate(writer, def);
      }
   }

   public void pluginPreDelete(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPreDelete(writer, def);
      }
   }

   public void pluginPostDelete(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPostDelete(writer, def);
      }
   }

   public void pluginPostMerge(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPostMerge(writer, def);
      }
   }

   public void pluginPostBuild(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPostBuild(writer, def);
      }
   }

   public void pluginPostRefresh(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPostRefresh(writer, def);
      }
   }

   public void pluginAboutToInsert(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginAboutToInsert(writer, def);
      }
   }

   public void pluginPrePersist(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPrePersist(writer, def);
      }
   }

   public void pluginPreUpdate(PrintWriter writer, EntityDef def)
   {
      if (!validateEntity(def) || writer == null)
      {
         return;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         listener.pluginPreUpdate(writer, def);
      }
   }

   /**
    * Stops at the first listener that reports handling, so at most one writes the mapping. Since
    * map order is unspecified, registration order does not decide which of several willing
    * listeners wins.
    */
   public boolean pluginPomsOrmEntity(PrintWriter writer, String implClass, EntityDef def)
   {
      boolean processed = false;

      if (writer == null || implClass == null || !validateEntity(def))
      {
         return processed;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         if (listener.pluginPomsOrmEntity(writer, implClass, def))
         {
            processed = true;
            break;
         }
      }

      return processed;
   }

   /**
    * Same first-taker rule as pluginPomsOrmEntity; false means no listener reported handling it.
    */
   public boolean pluginGetOid(PrintWriter writer, EntityDef def)
   {
      boolean processed = false;
      if (writer == null || !validateEntity(def))
      {
         return processed;
      }

      for (CapabilityListener listener: listenerXClassName.values())
      {
         if (listener.pluginGetOid(writer, def))
         {
            processed = true;
            break;
         }
      }

      return processed;
   }
}
