package oracle.communications.tools.entityc;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Callback interface for entity generator. Implement this interface when
 * extending the entity generator.
 */
public interface CapabilityListener {

  /**
   * Callback to send config capability XML text to be parsed.
   * 
   * @param entity The entity that owns the capability definitions for the
   *          callback
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement XML representing the capability's configuration
   * @exception oracle.communications.tools.entityc.SemanticError used to report
   *              errors
   */
  public void parseCapability(EntityDef entity, String capabilityName, String capabilityElement) throws SemanticError;

  /**
   * Callback to send config capability XML element to be parsed.
   * 
   * @param entity The entity that owns the capability definitions for the
   *          callback
   * @param capabilityElement XML representing the capability's configuration
   * @exception oracle.communications.tools.entityc.SemanticError used to report
   *              errors
   */
  public void parseCapability(EntityDef entity, Element capabilityElement) throws SemanticError;

  /**
   * Callback to send unrecognized XML element to be parsed.
   * 
   * @param capabilityElement The unrecognized XML element
   * @return Return true if the plugin expected this element and processed it
   *         successfully, false if the element remains unrecognized
   * @exception oracle.communications.tools.entityc.SemanticError used to report
   *              errors
   */
  public boolean parseCapability(Element capabilityElement) throws SemanticError;

  /**
   * Callback to add an extended interface to the public interface implemented
   * by the entity.
   * 
   * @param implWriter The implemented interface stream
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public void addExtendedInterface(PrintWriter implWriter, String capabilityName, Object capabilityElement);

  /**
   * Callback to add an implemented interface to the private interface
   * implemented by the entity.
   * 
   * @param implWriter The implemented interface stream
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public void addImplementedInterface(PrintWriter implWriter, String capabilityName, Object capabilityElement);

  /**
   * Callback to allow plugin to add attributes to the entity implementation.
   *
   * @param generator The entity generator object.
   * @param implWriter The implemented interface stream
   * @param entity The entity being processed
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public void pluginAttributes(EntityGenerator generator, PrintWriter implWriter, EntityDef entity,
                               String capabilityName, Object capabilityElement);

  /**
   * This callback is triggered when the metameta model has been constructed and
   * now gives a plugin chance to attach new object to the metameta graph
   * 
   * @param metameta The container that models all of the objects and
   *          relationships imported
   * @param config Metadata for all the entities defined in the current source
   * 
   * @exception oracle.communications.tools.entityc.SemanticError used to report
   *              errors
   */
  public void pluginRelationships(MetadataContainer metameta, Configuration config) throws SemanticError;

  /**
   * Callback that allows further processing after the metadata has been built.
   * 
   * @param metameta The container that models all of the objects and
   *          relationships imported
   * @param config Metadata for all the entities defined in the current source
   * @exception oracle.communications.tools.entityc.SemanticError used to report
   *              errors
   */
  public void postProcessMetadata(MetadataContainer metameta, Configuration config) throws SemanticError;

  /**
   * Callback to allow plugins to add imports to the type registry.
   *
   * @param writer the java source PrintWriter to add to.
   */
  public void pluginTypeRegistryImport(PrintWriter writer);

  /**
   * Callback to allow plugins to declare variables in the type registry.
   *
   * @param writer the java source PrintWriter to add to.
   */
  public void pluginTypeRegistryAttribute(PrintWriter writer);

  /**
   * Callback to allow plugins to initialize variables used in the type registry.
   *
   * @param writer the java source PrintWriter to add to.
   */
  public void pluginTypeRegistryAttributeInit(PrintWriter writer);

  /**
   * Callback to allow plugins to write methods used to initialize variables
   * used in the type registry.
   *
   * @param writer the java source PrintWriter to add to.
   * @param metameta the metadata for the generated classes.
   */
  public void pluginTypeRegistryAttributeInitMethod(PrintWriter writer, MetadataContainer metameta);

  /**
   * Callback to allow plugins to write methods to access variables registered
   * in the type registry.
   *
   * @param writer the java source PrintWriter to add to.
   */
  public void pluginTypeRegistryAttributeGetterMethod(PrintWriter writer);

  /**
   * Callback to allow plugins to write public methods to access variables
   * registered in the type registry.
   *
   * @param writer the java source PrintWriter to add to.
   */
  public void pluginTypeRegistryAttributeGetterMethodInterface(PrintWriter writer);

  /**
   * Callback to allow capability handler to override getter for a given
   * attribute. Handler MUST write public getXXX() method to the implWriter.
   *
   * @param generator The entity generator object.
   * @param implWriter The implemented interface stream
   * @param entity The entity being processed
   * @param attrDef The attribute description for the getter
   * @param capabilityName A reference to the capability from the configuration
   *          file
   * @return true if overwrites the getter, false otherwise
   */
  public boolean overwriteGetter(EntityGenerator generator, PrintWriter implWriter, EntityDef entity,
                                 AttributeDef attrDef, String capabilityName);

  /**
   * Callback to allow capability handler to overwrite setter for a given
   * attribute. Handler MUST write public void setXXX(value) method to the
   * implWriter.
   *
   * @param generator The entity generator object.
   * @param implWriter The implemented interface stream
   * @param entity The entity being processed
   * @param attrDef The attribute description for the setter
   * @param capabilityName A reference to the capability from the configuration
   *          file
   * @return true if overwrites the setter, false otherwise.
   */
  public boolean overwriteSetter(EntityGenerator generator, PrintWriter implWriter, EntityDef entity,
                                 AttributeDef attrDef, String capabilityName);

  /**
   * Callback to allow plugin to write custom public and private implemented
   * methods.
   *
   * @param generator The entity generator object.
   * @param implWriter The implemented interface stream
   * @param entity The entity being processed
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public void pluginMethods(EntityGenerator generator, PrintWriter implWriter, EntityDef entity,
                            String capabilityName, Object capabilityElement);

  /**
   * Callback to allow plugin to write custom public methods to the entity
   * interface. This supplements addExtendedInterface, in that the
   * extended*Interface code writes method signatures, and
   * pluginMethodsForInterface allows addition implementation.
   *
   * @param generator The entity generator object.
   * @param intfWriter The interface stream
   * @param entity The entity being processed
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public void pluginMethodsForInterface(EntityGenerator generator, PrintWriter intfWriter, EntityDef entity,
                                        String capabilityName, Object capabilityElement);

  /**
   * Callback to allow plugins to add classes to the persistence unit.
   *
   * @param entity The entity being processed
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   * 
   * @return Add class names to the persistent unit
   */
  public Collection<String> pluginPersistenceUnitClasses(EntityDef entity, String capabilityName,
                                                         Object capabilityElement);

  /**
   * Callback that allows plugin to modify the implementation before store
   *
   * @param generator The entity generator object.
   * @param implWriter The implemented interface stream
   * @param entity The entity being processed
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public void pluginPreStore(EntityGenerator generator, PrintWriter implWriter, EntityDef entity,
                             String capabilityName, Object capabilityElement);

  /**
   * Callback to allow plugin to do other things in clone method
   *
   * @param generator The entity generator object.
   * @param implWriter The implemented interface stream
   * @param entity The entity being processed
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public void pluginClone(EntityGenerator generator, PrintWriter implWriter, EntityDef entity, String capabilityName,
                          Object capabilityElement);

  /**
   * Callback to allow plugin to add entries to the Criteria API field map
   *
   * @param entity The entity being processed
   * @param capabilityName A reference to the capability from configuration file
   * @param capabilityElement Metadata that has details to generate additional
   *          interfaces from
   */
  public Set<AttributeDef> pluginFieldMap(EntityDef entity, String capabilityName, Object capabilityElement);

  /**
   * Returns the Metadata container.
   */
  public MetadataContainer getMetadata();

  /**
   * Coerce string representation into boolean and default to false if
   * unrecognized
   * 
   * @param value value to check
   */
  public boolean isTrue(String value);

  /*
   * Writer helpers - Depending on the generator you are in, you'll want to use
   * different method to do similar things.
   */

  /**
   * Base default implementation to write extended java interface. Output is ,\n
   * followed by the indented interfaceName
   *
   * @throws IllegalArgumentException if writer == null || interfaceName == null
   */
  public void writeExtendedInterface(PrintWriter writer, String interfaceName) throws IllegalArgumentException;

  /**
   * Base default implementation to write java attribute. Output is an indented
   * private attributeType attributeName ; \n Will prepend a @Temporal annotation
   * for persistent dates.
   *
   * @throws IllegalArgumentException if writer == null || attributeType == null
   *           || attributeName == null
   */
  public void writeJavaAttribute(PrintWriter writer, String attributeType, String attributeName, String initializer,
                                 boolean isPersistent);

  /**
   * Base default implementation. Will write java getter implementation to the
   * output. writeJavaAttribute() implementations should use this method when
   * generating field accessors.
   */
  public void writeSimpleGetterImpl(EntityGenerator generator, PrintWriter writer, String attrType, String attrName,
                                    String methodVisibility);

  /**
   * Base default implementation. Will write java setter implementation to the
   * output. writeJavaAttribute() implementations should use this method when
   * generating field accessors.
   */
  public void writeSimpleSetterImpl(EntityGenerator generator, PrintWriter writer, String attrType, String attrName,
                                    String methodVisibility);

  /**
   * Base default implementation. Will write java getter implementation and
   * setter implementation to the output. writeJavaAttribute() implementations
   * could use this method when generating field accessors.
   */
  public void writeSimpleGetterSetterImpl(EntityGenerator generator, PrintWriter writer, String attrType,
                                          String attrName);

  /**
   * Base default implementation. Will write java getter implementation and
   * setter implementation to the output. writeJavaAttribute() implementations
   * could use this method when generating field accessors.
   */
  public void writeSimpleGetterSetterImpl(EntityGenerator generator, PrintWriter writer, String attrType,
                                          String attrName, String methodVisibility);

  /**
   * Base default implementation. Will return a common gentime getter name.
   *
   * @param attributeName The java name of the attribute.
   * @return The getter name.
   */
  public String getterName(String attributeName);

  /**
   * Base default implementation. Will return a common gentime setter name.
   *
   * @param attributeName The java name of the attribute.
   * @return The setter name.
   */
  public String setterName(String attributeName);

  /**
   * Base default implementation. Will write generate a statement to clone an
   * instance of attrType and assign to variable attrName.
   *
   * @param entity The entity definition.
   * @param attrType The java type of the attribute.
   * @param attrName The java name of the attribute.
   * @param isWeakReference Whether the attribute is a weak reference.
   * @param isEnum Whether the attribute is an enum.
   */
  public void generateCloneStatement(EntityGenerator generator, PrintWriter writer, EntityDef entity, String attrType,
                                     String attrName, boolean isWeakReference, boolean isEnum);

  /**
   * The methods below have no default bodies in the interface. Any method added here must also be
   * added to CapabilityBaseListener, which is not abstract and would otherwise stop compiling.
   * CapabilityBaseListener leaves this one empty.
   */
  public void pluginMakers(PrintWriter clientWriter);
  
  /**
   * Takes both the entity and the relationship. CapabilityBaseListener returns null here and in
   * pluginSetImplementation.
   */
  public String pluginListImplementation(EntityDef entity, RelationshipDef rel);
  
  public String pluginSetImplementation(EntityDef entity, RelationshipDef rel);
  
  /**
   * The three finder hooks take no arguments, so a listener's result cannot depend on any entity.
   * Each returns null in CapabilityBaseListener.
   */
  public String pluginFinderInterface();
    
  public String pluginFinderFactory();

  public String pluginFinderImplementation();

  /**
   * The four Default hooks have the same signature as the lifecycle hooks below.
   * CapabilityBaseListener writes nothing for any of them, so a plugin overrides only the ones it
   * needs.
   */
  public void pluginDefaultPostLoad(PrintWriter writer, EntityDef def); 
  public void pluginDefaultPreRemove(PrintWriter writer, EntityDef def); 
  public void pluginDefaultPrePersist(PrintWriter writer, EntityDef def); 
  public void pluginDefaultPreUpdate(PrintWriter writer, EntityDef def); 

  /**
   * Each hook receives only the writer and the entity definition, with no generator or capability
   * value. Anything else has to come from getMetadata() or from state the listener keeps.
   */
  public void pluginPrePersist(PrintWriter writer, EntityDef def); 
  public void pluginAboutToInsert(PrintWriter writer, EntityDef def); 
  public void pluginPostInsert(PrintWriter writer, EntityDef def); 
  public void pluginPreUpdate(PrintWriter writer, EntityDef def); 
  public void pluginAboutToUpdate(PrintWriter writer, EntityDef def); 
  public void pluginPostUpdate(PrintWriter writer, EntityDef def); 
  public void pluginPreDelete(PrintWriter writer, EntityDef def); 
  public void pluginPostDelete(PrintWriter writer, EntityDef def); 

  /**
   * Like the hooks above, these write nothing in CapabilityBaseListener.
   */
  public void pluginPostMerge(PrintWriter writer, EntityDef def); 
  public void pluginPostBuild(PrintWriter writer, EntityDef def); 
  public void pluginPostRefresh(PrintWriter writer, EntityDef def); 

  /**
   * The second argument is the entity's implementation class name. Both boolean hooks return
   * false in CapabilityBaseListener without writing anything.
   */
  public boolean pluginPomsOrmEntity(PrintWriter writer, String entityImplName, EntityDef def); 
  public boolean pluginGetOid(PrintWriter writer, EntityDef def); 
}
