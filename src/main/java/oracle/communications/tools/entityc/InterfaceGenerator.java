/*
 * Writes the Java interface source file for one entity definition. It works out the package, which
 * can be extended by packageSuffix, and creates its folder under dir/src. Into the file it prints
 * a header, package and imports, an extends clause, per-member field entries, accessor
 * declarations for attributes, relationships and collections, root-only methods, custom method
 * signatures and plugin methods. Setting honorAccess together with packageSuffix selects
 * external-interface mode, where supertypes and single-valued relationship types are mapped
 * through getExternalInterface. Under honorAccess, a member with read access gets only a getter
 * and one with none access gets no accessors.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The InterfaceGenerator class is the driver for generating entity-specific
 * Java interfaces.
 */
public class InterfaceGenerator extends EntityGenerator
{
  /**
   * Appended to the entity's package. Together with honorAccess it turns on external-interface
   * mode (see isForExternalInterface).
   */
  public String packageSuffix = null; // special task for External Interfaces

  /**
   * When true, read access reduces a member to a getter and none access omits its accessors.
   */
  public boolean honorAccess = false; // special task for External Interfaces

  public InterfaceGenerator(MetadataContainer metadata, Configuration config)
      throws SemanticError
  {
    super(metadata, config);
  }

  public void generateJavaInterface(EntityDef def, String dir)
      throws SemanticError
  {
    String javaInterface = def.getJavaInterface();

    // Entities with no javaInterface produce no file at all.
    if (javaInterface == null)
      return;

    // Entity-level access, used by isReadOnly and isNone when a member has no access of its own.
    String entityAccess = def.getAccess();

    JavaClassName nameHelper = new JavaClassName(javaInterface);
    String packageName = nameHelper.getPackageName();

    // Wean-off the Entity Interface
    if (packageSuffix != null)
    {
      // Example: package "com.x.model" with suffix "ext" gives "com.x.model.ext"; the default
      // package "" gives just "ext", with no leading dot.
      packageName += ((packageName.length() > 0) ? "." : "") + packageSuffix;
    }

    // Example: dir "/out" and package "com.x" give "/out/src/com/x" where the separator is '/'.
    String fullDir = dir + File.separatorChar + "src" + File.separatorChar
        + packageName.replace('.', File.separatorChar);
    File parentDir = new File(fullDir);
    parentDir.mkdirs();
    String className = nameHelper.getClassName();
    File out = new File(parentDir, className + ".java");
    System.out.println("writing " + out.getPath());
    FileOutputStream stream = null;
    try
    {
      stream = new FileOutputStream(out);
    }
    catch (FileNotFoundException x)
    {
      System.err.println(x.toString());
      return;
    }
    PrintWriter writer = new PrintWriter(stream);
    try
    {
      // write header
      writer.println("/*");
      writer.print(" * ");
      writer.print(className);
      writer.println(".java");
      writer.println(" * ");
      writer.println(" * [CODE-GENERATED]");
      writer.println(" */");

      // write package
      writer.print("package ");
      writer.print(packageName);
      writer.println(";");
      writer.println();

      // write imports
      Collection<String> imports = def.getImports();
      Iterator<String> it = imports.iterator();
      while (it.hasNext())
      {
        String importType = it.next();
        writer.print("import ");
        writer.print(importType);
        writer.println(";");
      }
      writer.println();

      // write interface definition
      JavadocGenerator.writeJavadoc(writer, def.getJavadoc(), 0);
      writer.print("public interface ");
      writer.println(className);
      // Root entities extend Serializable, and also Persistent unless they are transient,
      // templates or embeddables.
      if (def.getSuperclass() == null)
      {
        // Uses print rather than println so that each later supertype can prepend ",\n" and
        // continue the same clause; the println after the superinterface loop ends it.
        writer.print("    extends java.io.Serializable");
        if (!(def.isTransient() || def.isTemplate() || def.isEmbeddable()))
        {
          writer.println(",");
          writer
              .print("            oracle.communications.platform.persistence.Persistent");
        }
      }
      else
      {
        String superInterfaceName = def.getSuperclass().getJavaInterface();
        // In external mode the parent's interface name is swapped for its external counterpart.
        if (isForExternalInterface())
          superInterfaceName = getExternalInterface(superInterfaceName);
        writer.print("    extends ");
        writer.print(superInterfaceName);
      }
      // In normal mode with external generation configured, the internal interface also extends
      // its own external interface.
      if (!isForExternalInterface() && config.getGenerateExternalInterface())
      {
        writer.println(",");
        writer.print("            "
            + getExternalInterface(def.getJavaInterface()));
      }
      // Capability plugins get the writer while the extends clause is still open.
      capabilityManager.addExtendedInterface(writer, def);
      if (def.isFieldExtensible())
      {
        writer.println(",");
        writer
            .print("            oracle.communications.platform.persistence.FieldExtensible");
      }
      Collection<String> supertypes = def.getSuperinterfaces();
      Iterator<String> it1 = supertypes.iterator();
      while (it1.hasNext())
      {
        String supertype = it1.next();
        writer.println(",");
        writer.print("            ");
        writer.print(supertype);
      }
      writer.println();
      writer.println("{");

      Collection<AttributeDef> attrs = def.getAttributes();
      for (AttributeDef attributeDef : attrs)
      {
        // Embedded attributes first get the two-argument getJavaType call with the metadata and
        // entity; its return value is not used here.
        if (attributeDef.getEmbeddedType() != null)
        {
          attributeDef.getJavaType(metadata, def);
        }
        // Since && binds tighter than ||, this skips transient attributes and hidden ones that are
        // not derived. A hidden derived attribute still gets its field entries.
        if (attributeDef.isTransient() || attributeDef.isHidden()
            && attributeDef.getDerived() == null)
          continue;
        writeEntityFields(writer, attributeDef.getJavaType(), attributeDef
            .getName(), className);
        // For a weak reference such as "owner", the companion attributes "ownerClass" and
        // "ownerRef" also get field entries when they exist.
        if (attributeDef.isWeakReference())
        {
          AttributeDef wrAttr = def.getAttribute(attributeDef.getName()
              + "Class");
          if (wrAttr != null)
          {
            writeEntityFields(writer, wrAttr.getJavaType(), wrAttr.getName(),
                className);
          }
          wrAttr = def.getAttribute(attributeDef.getName() + "Ref");
          if (wrAttr != null)
          {
            writeEntityFields(writer, wrAttr.getJavaType(), wrAttr.getName(),
                className);
          }
        }
      }
      Collection<RelationshipDef> relationshipDefs = def.getRelationships();
      for (RelationshipDef relationshipDef : relationshipDefs)
      {
        writeEntityFields(writer, relationshipDef.getJavaInterface(),
            relationshipDef.getName(), className);
      }
      Set<AttributeDef> attrsPlugin = capabilityManager.pluginFieldMap(def);
      for (AttributeDef attr : attrsPlugin)
      {
        // Plugin-supplied attributes are filtered by the same transient and hidden-but-not-derived
        // rule.
        if (attr.isTransient() || attr.isHidden() && attr.getDerived() == null)
          continue;
        writeEntityFields(writer, attr.getJavaType(), attr.getName(),
            className);
      }

      writer.println();
      // clone() is declared only where the entity lists Cloneable itself, in either spelling, and
      // does not already inherit it, so a subinterface does not repeat it.
      if ((def.implementsInterface("Cloneable") || def
          .implementsInterface("java.lang.Cloneable"))
          && !def.inheritInterface("Cloneable")
          && !def.inheritInterface("java.lang.Cloneable")) writer
          .println("    public Object clone();");

      // Only root entities that are neither templates nor embeddables declare getEntityType;
      // transient roots still get it.
      if (!(def.getSuperclass() != null || def.isTemplate() || def
          .isEmbeddable()))
        writer.println("    public Class getEntityType();");

      Collection<CollectionDef> collections = def.getCollections();
      for (CollectionDef colDef : collections)
      {
        writeEntityFields(writer, null, colDef.getAttributeName(), className);
      }

      // Same condition as the Persistent supertype above, so makeIdentifier appears exactly where
      // Persistent is extended.
      if (def.getSuperclass() == null && !def.isTransient()
          && !def.isTemplate() && !def.isEmbeddable())
      {
        writer
            .println("    public oracle.communications.platform.persistence.Identifier makeIdentifier();");
      }

      Iterator<AttributeDef> it2 = attrs.iterator();
      while (it2.hasNext())
      {
        AttributeDef attr = it2.next();
        // Hidden or transient attributes get no accessor declarations in this loop.
        if (!attr.isHidden() && !attr.isTransient())
        {
          // Weak references are exposed as Persistent, and the <name>References(Persistent) test
          // is written in every access mode, even when accessors are omitted.
          if (attr.isWeakReference())
          {
            if (honorAccess
                && isReadOnly(entityAccess, attr.getAccess()))
            {
              writeGetterDecl(
                  writer,
                  "oracle.communications.platform.persistence.Persistent",
                  attr.getName(), "Access refered object", def);
            }
            else if (honorAccess
                && isNone(entityAccess, attr.getAccess()))
            {
              /** No-op **/
            }
            else
            {
              writeGetterSetterDecl(writer,
                  "oracle.communications.platform.persistence.Persistent", attr
                      .getName(), "Access refered object", def);
            }
            writer.println();

            writer
                .println("    public boolean "
                    + attr.getName()
                    + "References( "
                    + "oracle.communications.platform.persistence"
                    + ".Persistent obj );");
            // Weak references and spatial attributes skip the initialization-tracking methods
            // below.
            continue;
          }
          else if (attr.isSpatial())
          {
            if (honorAccess
                && isReadOnly(entityAccess, attr.getAccess()))
            {
              writeGetterDecl(writer, "oracle.spatial.geometry.JGeometry", attr
                  .getName(), "Access spatial object", def);
            }
            else if (honorAccess
                && isNone(entityAccess, attr.getAccess()))
            {
              /** No-op **/
            }
            else
            {
              writeGetterSetterDecl(writer,
                  "oracle.spatial.geometry.JGeometry", attr.getName(),
                  "Access spatial object", def);
            }
            writer.println();
            continue;
          }
          else if (!attr.isHidden() || attr.getDerived() != null)
          {
            if (honorAccess
                && isReadOnly(entityAccess, attr.getAccess()))
            {
              writeGetterDecl(writer, attr.getJavaType(), attr.getName(), attr
                  .getJavadoc(), def);
            }
            else if (honorAccess
                && isNone(entityAccess, attr.getAccess()))
            {
              /** No-op **/
            }
            else
            {
              writeGetterSetterDecl(writer, attr.getJavaType(),
                  attr.getName(), attr.getJavadoc(), def);
            }
          }
          // Example: a tracked attribute "status" always gets isStatusInitialized().
          // clearStatusInitializationTracking() appears only when honorAccess does not mark the
          // attribute read or none.
          if (attr.isInitTracked())
          {
            writer.println();
            writer.println("    /**");
            writer.println("     * is" + upperCaseFirstLetter(attr.getName())
                + "Initialized");
            writer
                .println("     * Checks if the field is initialized using the fields initialization tracking attribute.");
            writer.println("     *");
            writer.println("     * @return true when field is initialized");
            writer.println("     */");
            writer.println("    public boolean is"
                + upperCaseFirstLetter(attr.getName()) + "Initialized();");

            if (honorAccess
                && (isReadOnly(entityAccess, attr.getAccess()) || isNone(
                    entityAccess, attr.getAccess())))
            {
              /** No-op **/
            }
            else
            {
              writer.println();
              writer.println("    /**");
              writer.println("     * clear"
                  + upperCaseFirstLetter(attr.getName())
                  + "InitializationTracking");
              writer
                  .println("     * Sets the fields initialization tracking attribute to false.");
              writer.println("     *");
              writer.println("     */");
              writer.println("    public void clear"
                  + upperCaseFirstLetter(attr.getName())
                  + "InitializationTracking();");
            }
          }
        }
      }

      // Relationships with no explicit javaInterface derive their types from the other entity.
      Collection<RelationshipDef> relationships = def.getRelationships();
      Iterator<RelationshipDef> it3 = relationships.iterator();
      while (it3.hasNext())
      {
        RelationshipDef rel = it3.next();
        String getterType = rel.getJavaInterface();
        String setterType = getterType;
        if (getterType == null || getterType.length() == 0)
        {
          EntityDef otherEntity = rel.getOtherEntity();
          if (rel.getCollectionType() != null)
          {
            // Example: collection interface "java.util.List" and other interface "com.x.Order"
            // give "java.util.List<com.x.Order>" for both. With external generation, the getter
            // becomes the generic "<T extends ExtOrder> java.util.List<T>" and the setter takes
            // "java.util.List<? extends ExtOrder>", where ExtOrder stands for the external
            // interface.
            getterType = rel.getCollectionInterface();
            setterType = rel.getCollectionInterface();
            if (otherEntity != null && otherEntity.getJavaInterface() != null)
            {
              if (config.getGenerateExternalInterface())
              {
                getterType = "<T extends "
                    + getExternalInterface(otherEntity.getJavaInterface())
                    + "> " + getterType + "<T>";
                setterType = setterType + "<? extends "
                    + getExternalInterface(otherEntity.getJavaInterface())
                    + ">";
              }
              else
              {
                getterType = getterType + "<" + otherEntity.getJavaInterface()
                    + ">";
                setterType = setterType + "<" + otherEntity.getJavaInterface()
                    + ">";
              }
            }
          }
          else if (otherEntity != null)
          {
            if (isForExternalInterface())
              getterType = getExternalInterface(otherEntity.getJavaInterface());
            else
              getterType = otherEntity.getJavaInterface();
            // A single-valued setter always takes the external type, while the getter returns it
            // only in external mode.
            setterType = getExternalInterface(otherEntity.getJavaInterface());
          }
        }
        if (honorAccess && isReadOnly(entityAccess, rel.getAccess()))
        {
          writeGetterDecl(writer, getterType, rel.getName(), rel.getJavadoc(),
              def);
        }
        else if (honorAccess && isNone(entityAccess, rel.getAccess()))
        {
          /** No-op **/
        }
        else
        {
          writeGetterSetterDecl(writer, getterType, setterType, rel.getName(),
              rel.getJavadoc(), def);
        }
      }

      Iterator<CollectionDef> it4 = collections.iterator();
      while (it4.hasNext())
      {
        CollectionDef colDef = it4.next();
        // Collections use "interface<elementType>" for both getter and setter and get an empty
        // javadoc.
        String getterType = colDef.getCollectionInterface() + "<"
            + colDef.getElementType() + ">";
        String setterType = colDef.getCollectionInterface() + "<"
            + colDef.getElementType() + ">";
        if (honorAccess && isReadOnly(entityAccess, colDef.getAccess()))
        {
          writeGetterDecl(writer, getterType, colDef.getAttributeName(), "",
              def);
        }
        else if (honorAccess && isNone(entityAccess, colDef.getAccess()))
        {
          /** No-op **/
        }
        else
        {
          writeGetterSetterDecl(writer, getterType, setterType, colDef
              .getAttributeName(), "", def);
        }
      }

      // Root entities that are neither transient nor embeddable get the extended-attribute
      // accessors; templates are included.
      if (!(def.getSuperclass() != null || def.isTransient() || def
          .isEmbeddable()))
      {
        writer.println();
        writer.println("    public <T> T getExtendedAttribute(String name);");
        writer
            .println("    public Object setExtendedAttribute(String name, Object value);");
      }

      writer.println();
      Collection<MethodDef> methods = def.getMethods();
      Iterator<MethodDef> it5 = methods.iterator();
      while (it5.hasNext())
      {
        MethodDef method = it5.next();

        // Methods flagged skipInterface stay out of the interface.
        if (method.isSkipInterface())
          continue;

        JavadocGenerator.writeJavadoc(writer, method.getJavadoc(), METHOD_INDENT);

        List<String> annotations = method.getAnnotations();
        Iterator<String> it5a = annotations.iterator();
        while (it5a.hasNext())
        {
          String annotation = it5a.next();
          // Each annotation goes on its own indented line directly above the signature.
          writer.println("    " + annotation);
        }
        writer.print("    public ");
        writer.print(method.getSignature());
        writer.println(";");
      }
      // Plugin methods are added last, just before the closing brace.
      capabilityManager.pluginMethodsForInterface(writer, def);
      writer.println("}");
    }
    finally
    {
      // Closing the writer also closes the underlying stream, on both the normal and the exception
      // path.
      writer.close();
    }
  }

  /**
   * A member's own access overrides the entity's. Example: entity "read" with member null gives
   * true, while entity "read" with member "write" gives false.
   */
  protected boolean isReadOnly(String entityAccess, String access)
  {
    if (access == null)
    {
      return ("read".equals(entityAccess) ? true : false);
    }
    else
    {
      return ("read".equals(access) ? true : false);
    }
  }

  /**
   * Same fallback rule as isReadOnly, but testing for "none".
   */
  protected boolean isNone(String entityAccess, String access)
  {
    if (access == null)
    {
      return ("none".equals(entityAccess) ? true : false);
    }
    else
    {
      return ("none".equals(access) ? true : false);
    }
  }

  /**
   * External mode needs both a suffix and honorAccess; either one alone keeps normal mode.
   */
  protected boolean isForExternalInterface()
  {
    if (honorAccess == true && packageSuffix != null)
      return true;
    return false;
  }

}
