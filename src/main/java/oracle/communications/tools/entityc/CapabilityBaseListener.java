package oracle.communications.tools.entityc;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Implementation of CapabilityListener interface. Most methods have noop
 * implementations so classes that implement CapabilityListener interface but do
 * not provide implementations for every method don't have to write a lot of
 * stub code.
 */
public class CapabilityBaseListener implements CapabilityListener {

  /**
   * Base noop implementation
   */
  public void parseCapability(EntityDef entity, String capabilityName, String capabilityValue) throws SemanticError {
  };

  /**
   * Base noop implementation
   */
  public void parseCapability(EntityDef entity, Element element) throws SemanticError {
  };

  /**
   * Base noop implementation
   */
  public boolean parseCapability(Element element) throws SemanticError {
    // Returning false tells the caller the element is still unrecognized, so a listener that does
    // not override this never claims an element.
    return false;
  };

  /**
   * Base noop implementation
   */
  public void addExtendedInterface(PrintWriter implWriter, String capabilityName, Object capabilityValue) {
  }

  /**
   * Base noop implementation
   */
  public void addImplementedInterface(PrintWriter implWriter, String capabilityName, Object capabilityValue) {
  }

  /**
   * Base noop implementation
   */
  public void pluginAttributes(EntityGenerator generator, PrintWriter implWriter, EntityDef entity,
                               String capabilityName, Object capabilityValue) {
  }

  /**
   * Base noop implementation
   */
  public void pluginRelationships(MetadataContainer metadata, Configuration config) throws SemanticError {
  };

  /**
   * Base noop implementation
   */
  public void postProcessMetadata(MetadataContainer metadata, Configuration config) throws SemanticError {
  };

  /**
   * Base noop implementation
   */
  public void pluginTypeRegistryImport(PrintWriter writer) {
  };

  /**
   * Base noop implementation
   */
  public void pluginTypeRegistryAttribute(PrintWriter writer) {
  };

  /**
   * Base noop implementation
   */
  public void pluginTypeRegistryAttributeInit(PrintWriter writer) {
  };

  /**
   * Base noop implementation
   */
  public void pluginTypeRegistryAttributeInitMethod(PrintWriter writer, MetadataContainer metadata) {
  };

  /**
   * Base noop implementation
   */
  public void pluginTypeRegistryAttributeGetterMethod(PrintWriter writer) {
  };

  /**
   * Base noop implementation
   */
  public void pluginTypeRegistryAttributeGetterMethodInterface(PrintWriter writer) {
  };

  /**
   * Base noop implementation
   */
  public boolean overwriteGetter(EntityGenerator generator, PrintWriter implWriter, EntityDef def,
                                 AttributeDef attrDef, String capability) {
    // False keeps the generator's own getter. An override that returns true must already have
    // written a complete public getter to implWriter.
    return false;
  };

  /**
   * Base noop implementation
   */
  public boolean overwriteSetter(EntityGenerator generator, PrintWriter implWriter, EntityDef entity,
                                 AttributeDef attrDef, String capability) {
    // Same rule as overwriteGetter: false leaves the default setter in place, and true means the
    // override has already written a public setter.
    return false;
  }

  /**
   * Base noop implementation
   */
  public void pluginMethods(EntityGenerator generator, PrintWriter implWriter, EntityDef entity, String capabilityName,
                            Object capabilityValue) {
  }

  /**
   * Base noop implementation
   */
  public void pluginMethodsForInterface(EntityGenerator generator, PrintWriter interfaceWriter, EntityDef entity,
                                        String capabilityName, Object capabilityValue) {
  }

  /**
   * Base noop implementation
   */
  public Collection<String> pluginPersistenceUnitClasses(EntityDef entity, String capabilityName,
                                                         Object capabilityValue) {
    // Returns null rather than an empty collection, so code that gathers these results has to skip
    // null before adding the names.
    return null;
  }

  /**
   * Base noop implementation
   */
  public void pluginClone(EntityGenerator generator, PrintWriter writer, EntityDef entity, String capabilityName,
                          Object capabilityValue) {
  }

  /**
   * Base noop implementation
   */
  public Set<AttributeDef> pluginFieldMap(EntityDef entity, String capabilityName, Object capabilityValue) {
    // A new HashSet on every call, so a caller may add to the result without affecting later calls
    // or other listeners.
    return new HashSet<AttributeDef>();
  };

  /**
   * Base implementation, returns the metadata of the CapabilityManager.
   */
  public MetadataContainer getMetadata() {
    // Reads the static container on CapabilityManager, so every listener sees the same metadata
    // instance unless a subclass overrides this.
    return CapabilityManager.getMetadata();
  };

  /**
   * Base default isTrue implementation.
   */
  public boolean isTrue(String value) {
    // Only the exact strings "true" and "1" count. "TRUE", "yes" and " true" all give false. Null
    // also gives false, because equals is called on the literals and not on value.
    return "true".equals(value) || "1".equals(value);
  };

  /**
   * Base default implementation to write extended java interface. Output is ,
   * interfaceName on a new, indented line for cosmetic reasons.
   *
   * @param implWriter The output writer.
   * @param interfaceName The interface name.
   * @throws IllegalArgumentException if implWriter == null ||
   *           interfaceName == null
   */
  public void writeExtendedInterface(PrintWriter implWriter, String interfaceName) throws IllegalArgumentException {
    // Both arguments are checked before anything is printed, so an exception leaves the writer's
    // output unchanged.
    if (implWriter == null)
      throw new IllegalArgumentException("CapabilityBaseListener.writeExtendedInterface(): writer is null");
    if (interfaceName == null)
      throw new IllegalArgumentException("CapabilityBaseListener.writeExtendedInterface(): interfaceName is null");

    // The comma ends the line that holds the previous name, so the caller must already have
    // written the first interface name; this method never writes the first one.
    implWriter.println(",");
    // print, not println, so whatever the caller writes next continues on this line. This uses
    // twelve spaces against fifteen in writeImplementedInterface, a difference of three, the same
    // as the length difference between "extends" and "implements".
    implWriter.print("            " + interfaceName);
  }

  /**
   * Base default implementation to write implemented java interface. Output is
   * , interfaceName on a new, indented line for cosmetic reasons.
   *
   * @param implWriter The output writer.
   * @param interfaceName The interface name.
   * @throws IllegalArgumentException if implWriter == null ||
   *           interfaceName == null
   */
  public void writeImplementedInterface(PrintWriter implWriter, String interfaceName) throws IllegalArgumentException {

    // As in writeExtendedInterface, validation comes first, so a failed call writes nothing.
    if (implWriter == null)
      throw new IllegalArgumentException("CapabilityBaseListener.writeImplementedInterface(): writer is null");
    if (interfaceName == null)
      throw new IllegalArgumentException("CapabilityBaseListener.writeImplementedInterface(): interfaceName is null");

    // Assumes the first implemented interface name is already on the line. For "Foo" the output is
    // "," and a line break, then fifteen spaces and "Foo", with no line ending.
    implWriter.println(",");
    implWriter.print("               " + interfaceName);
  }

  /**
   * Base default implementation to write java attribute. Output is private
   * Class attrName;
   *
   * @param writer The output writer.
   * @param attrJavaType The java type of the attribute.
   * @param attrName The name of the attribute.
   * @param attrValue The default initializer for the attribute.
   * @param isPersistent boolean indicating if the attribute is persistent. If
   *          false, a @Transient annotation is prepended to the attribute. If
   *          true and attrJavaType is a java date, a
   *          @Temporal(value=TemporalType.TIMESTAMP) annotation is prepended to
   *          the attribute.
   * @throws IllegalArgumentException if writer == null || attrJavaType == null
   *           || attrName == null
   */
  public void writeJavaAttribute(PrintWriter writer, String attrJavaType, String attrName, String attrValue,
                                 boolean isPersistent) {

    // All three required arguments are checked before the indent is written, so an exception
    // leaves no partial declaration. attrValue may be null.
    if (writer == null)
      throw new IllegalArgumentException("CapabilityBaseListener.writeJavaAttribute(): writer is null");
    if (attrJavaType == null)
      throw new IllegalArgumentException("CapabilityBaseListener.writeJavaAttribute(): attributeType is null");
    if (attrName == null)
      throw new IllegalArgumentException("CapabilityBaseListener.writeJavaAttribute(): attributeName is null");

    writer.print("    ");
    // The two annotations never appear together: a non-persistent field gets only @Transient, even
    // when its type is a date.
    if (isPersistent) {
      // Only these two exact spellings match. java.sql.Date, Calendar or any other date-like type
      // gets no @Temporal.
      if ("Date".equals(attrJavaType) || "java.util.Date".equals(attrJavaType)) {
        // Annotations are written by simple name, so the generated file must import Temporal,
        // TemporalType and Transient to compile.
        writer.print("@Temporal(value=TemporalType.TIMESTAMP) ");
      }
    } else {
      writer.print("@Transient ");
    }
    // Example: ("java.util.Date", "created", null, true) writes "
    // @Temporal(value=TemporalType.TIMESTAMP) private java.util.Date created;", and ("int",
    // "count", "0", false) writes "    @Transient private int count = 0;".
    writer.print("private " + attrJavaType + " " + attrName);
    if (attrValue != null) {
      // attrValue is pasted in as Java source, so a string default must already carry its own
      // quotes.
      writer.print(" = " + attrValue);
    }
    writer.println(";");
  };

  /**
   * Base default implementation. Will write java getter implementation to the
   * output. writeJavaAttribute() implementations should use this method when
   * generating field accessors.
   *
   * @param generator The entity generator
   * @param writer The output writer.
   * @param attrType The java type of the attribute.
   * @param attrName The java name of the attribute.
   * @param methodVisibility The java visibility of the getter. Must be one of
   *          "public"."private"."protected" or ""
   */
  public void writeSimpleGetterImpl(EntityGenerator generator, PrintWriter writer, String attrType, String attrName,
                                    String methodVisibility) {
    // Passes straight through to the generator, which must not be null. methodVisibility is not
    // checked here.
    generator.writeSimpleGetterImpl(writer, attrType, attrName, methodVisibility);
  }

  /**
   * Base default implementation. Will write java setter implementation to the
   * output. writeJavaAttribute() implementations should use this method when
   * generating field accessors.
   *
   * @param generator The entity generator
   * @param writer The output writer.
   * @param attrType The java type of the attribute.
   * @param attrName The java name of the attribute.
   * @param methodVisibility The java visibility of the setter. Must be one of
   *          "public"."private"."protected" or ""
   */
  public void writeSimpleSetterImpl(EntityGenerator generator, PrintWriter writer, String attrType, String attrName,
                                    String methodVisibility) {
    generator.writeSimpleSetterImpl(writer, attrType, attrName, methodVisibility);
  }

  /**
   * Base default implementation. Will write java setter implementation to the
   * output. writeJavaAttribute() implementations should use this method when
   * generating field accessors.
   *
   * @param generator The entity generator
   * @param writer The output writer.
   * @param attrType The java type of the attribute.
   * @param attrName The java name of the attribute.
   * @param methodVisibility The java visibility of the setter. Must be one of
   *          "public"."private"."protected" or ""
   * @param callMakeDirty Whether the setter calls makeDirty.
   */
  public void writeSimpleSetterImpl(EntityGenerator generator, PrintWriter writer, String attrType, String attrName,
                                    String methodVisibility, boolean callMakeDirty) {
    // Same delegation as the five-argument form, but the caller chooses whether the generated
    // setter calls makeDirty.
    generator.writeSimpleSetterImpl(writer, attrType, attrName, methodVisibility, callMakeDirty);
  }

  /**
   * Base default implementation. Will write java getter implementation and
   * setter implementation to the output. writeJavaAttribute() implementations
   * could use this method when generating field accessors.
   *
   * @param generator The entity generator
   * @param writer The output writer.
   * @param attrType The java type of the attribute.
   * @param attrName The java name of the attribute.
   */
  public void writeSimpleGetterSetterImpl(EntityGenerator generator, PrintWriter writer, String attrType,
                                          String attrName) {
    generator.writeSimpleGetterSetterImpl(writer, attrType, attrName);
  }

  /**
   * Base default implementation. Will write java getter implementation and
   * setter implementation to the output. writeJavaAttribute() implementations
   * could use this method when generating field accessors.
   *
   * @param generator The entity generator
   * @param writer The output writer.
   * @param attrType The java type of the attribute.
   * @param attrName The java name of the attribute.
   * @param methodVisibility The java visibility of the getter and setter. Must
   *          be one of "public"."private"."protected" or ""
   */
  public void writeSimpleGetterSetterImpl(EntityGenerator generator, PrintWriter writer, String attrType,
                                          String attrName, String methodVisibility) {
    generator.writeSimpleGetterSetterImpl(writer, attrType, attrName, methodVisibility);
  }

  /**
   * Base default implementation. Will return a common gentime getter name.
   *
   * @param attrName The java name of the attribute.
   * @return The getter name.
   */
  public String getterName(String attrName) {
    // Delegates to the static generator helper so that accessors written by plugins use the same
    // names the generator gives its own.
    return EntityGenerator.getterName(attrName);
  }

  /**
   * Base default implementation. Will return a common gentime setter name.
   *
   * @param attrName The java name of the attribute.
   * @return The setter name.
   */
  public String setterName(String attrName) {
    // As with getterName, static delegation keeps setter names in step with the generator.
    return EntityGenerator.setterName(attrName);
  }

  /**
   * Base default implementation. Will write generate a statement to clone an
   * instance of attrType and assign to variable attrName.
   *
   * @param generator The entity generator
   * @param writer The output writer.
   * @param entity The entity definition.
   * @param attrType The java type of the attribute.
   * @param attrName The java name of the attribute.
   * @param isWeakReference Whether the attribute is a weak reference.
   * @param isEnum Whether the attribute is an enum.
   */
  public void generateCloneStatement(EntityGenerator generator, PrintWriter writer, EntityDef entity, String attrType,
                                     String attrName, boolean isWeakReference, boolean isEnum) {
    // The generator takes attrName before attrType, the reverse of this method's parameter order.
    // Keep the swap if either signature changes.
    generator.generateCloneStatement(writer, entity, attrName, attrType, isWeakReference, isEnum);
  }

  /**
   * Base noop implementation
   */
  public void pluginMakers(PrintWriter clientWriter) {
  };
  
  /**
   * Base noop implementation
   */
  public String pluginListImplementation(EntityDef entity, RelationshipDef rel) {
    // Null is the default for every String hook in this class, so callers must handle a null
    // result.
    return null;
  };
  
  /**
   * Base noop implementation
   */
  public String pluginSetImplementation(EntityDef entity, RelationshipDef rel) {
    return null;
  };
  

  /**
   * Base noop implementation
   */
  public String pluginFinderInterface() {
    return null;
  }
  
  /**
   * Base noop implementation
   */
  public String pluginFinderFactory() {
    return null;
  }

  /**
   * Base noop implementation
   */
  public String pluginFinderImplementation() {
    return null;
  };

  /**
   * Base noop implementation
   */
  public void pluginPreStore(EntityGenerator generator, PrintWriter writer, EntityDef entity, String capabilityName,
                             Object capabilityValue) {
  };

  /**
   * Base noop implementation
   */
  public void pluginDefaultPostLoad(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginDefaultPreRemove(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginDefaultPrePersist(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginDefaultPreUpdate(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPrePersist(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginAboutToInsert(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPostInsert(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPreUpdate(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginAboutToUpdate(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPostUpdate(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPreDelete(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPostDelete(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPostMerge(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPostBuild(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public void pluginPostRefresh(PrintWriter writer, EntityDef def) {
  };

  /**
   * Base noop implementation
   */
  public boolean pluginPomsOrmEntity(PrintWriter writer, String entityImplName, EntityDef def) {
    // Returns false without writing anything to the writer.
    return false;
  };

  /**
   * Base noop implementation
   */
  public boolean pluginGetOid(PrintWriter writer, EntityDef def) {
    return false;
  };
}
