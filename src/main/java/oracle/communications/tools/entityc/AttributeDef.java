/*
 * Holds the settings of one entity attribute: its Java type, occurrence bounds, length, column
 * mapping, indexing, encryption, and flags for weak-reference, spatial, transient and lazy
 * handling. Values are set one by one through setters. merge then overlays an extension
 * definition, changing only the settings that the extension recorded as defined. clone and copyTo
 * produce an independent copy after first copying the inherited Metadata state. The two-argument
 * getJavaType resolves an embedded entity's Java interface into javaType on first use and stores
 * it, so later calls, including the no-argument getter and isPrimitiveType, see the resolved name.
 */
package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AttributeDef extends Metadata {

  public static String WEAK_REFERENCE_TYPE =
    "oracle.communications.platform.persistence.WeakReference";
  /**
   * WEAK_REFERENCE_IMPL is the starting value of weakReferenceImpl in every new definition.
   */
  public static String WEAK_REFERENCE_IMPL =
    "oracle.communications.platform.persistence.impl.WeakReferenceDAO";
  public static String SPATIAL_TYPE = "oracle.spatial.geometry.JGeometry";
  public static String CURRENT_DATE = "currentDate";
  
  private String defaultValue;
  private boolean indexed = false;
  private boolean uniqueIndex = false;
  private boolean encrypted = false;
  private boolean i18n = false;
  private String javaType;
  /**
   * Occurrence bounds default to 0 and 1, and maxLength defaults to 0. merge can override
   * maxLength but neither bound.
   */
  private int minOccurs = 0;
  private int maxOccurs = 1;
  private long maxLength = 0;
  private String derived = null;
  private boolean enumAttr;
  private String enumType;
  private String columnName;
  private boolean weakReference;
  private boolean hidden = false;
  private boolean isTransient = false;
  private boolean isInitTracked = false;
  private String initTrackedColumnName = null;
  private String visibilityGetterSetter = "public";
  /**
   * copyTo copies this by reference, so a clone and its source share one listener object.
   */
  private CapabilityListener capabilityListener;
  private String capability = null;
  private String columnDefinition = null;
  private boolean isSpatial = false;
  private boolean isLazy = false;
  private String embeddedType = null;
  private boolean shouldBeCopiedAsTransientVariable = false;
  private boolean shouldHaveAccessorForTransientVariable = false;
  /**
   * Starts as WEAK_REFERENCE_IMPL. copyTo passes it on, but merge never changes it.
   */
  private String weakReferenceImpl = WEAK_REFERENCE_IMPL;
  private String weakReferenceGetterParams = "";
  /**
   * Each definition owns its own list. copyTo fills the clone's list entry by entry, and merge
   * appends an extension's entries instead of replacing them.
   */
  private List<String> annotations = new ArrayList<String>();

  public String getWeakReferenceImpl() {
      return weakReferenceImpl;
  }

  public void setWeakReferenceImpl(String weakReferenceImpl) {
      this.weakReferenceImpl = weakReferenceImpl;
  }

  public String getWeakReferenceGetterParams() {
      return weakReferenceGetterParams;
  }

  public void setWeakReferenceGetterParams(String weakReferenceGetterParams) {
      this.weakReferenceGetterParams = weakReferenceGetterParams;
  }

  /**
   * All defaults come from field initializers, and clone relies on this constructor.
   */
  public AttributeDef() {
  }

  public boolean isLazy() {
      return isLazy;
  }
  
  public void setLazy(boolean isLazy) {
      this.isLazy = isLazy;
  }
  /**
   * Builds a fresh default instance first, so the field initializers, such as the new annotations
   * list, have run before copyTo overwrites the fields.
   */
  public Object clone() {
    AttributeDef obj = new AttributeDef();
    copyTo(obj);
    return obj;
  }

  /**
   * Copies the inherited state first, then every field of this class. Strings are rebuilt with new
   * String, while the capability listener object is shared.
   */
  protected void copyTo(AttributeDef obj) {

    super.copyTo(obj);

    obj.defaultValue = defaultValue != null ? new String(defaultValue) : null;
    obj.indexed = indexed;
    obj.uniqueIndex = uniqueIndex;
    obj.encrypted = encrypted;
    obj.i18n = i18n;
    obj.javaType = javaType != null ? new String(javaType) : null;
    obj.minOccurs = minOccurs;
    obj.maxOccurs = maxOccurs;
    obj.maxLength = maxLength;
    obj.derived = derived != null ? new String(derived) : null;
    obj.enumAttr = enumAttr;
    obj.enumType = enumType != null ? new String(enumType) : null;
    obj.columnName = columnName != null ? new String(columnName) : null;
    obj.weakReference = weakReference;
    obj.hidden = hidden;
    obj.isTransient = isTransient;
    obj.isInitTracked = isInitTracked;
    obj.initTrackedColumnName =
        initTrackedColumnName != null ? new String(initTrackedColumnName) : null;
    obj.visibilityGetterSetter =
        visibilityGetterSetter != null ? new String(visibilityGetterSetter) : null;
    obj.capabilityListener = capabilityListener;
    obj.capability = capability != null ? new String(capability) : null;
    obj.columnDefinition =
        columnDefinition != null ? new String(columnDefinition) : null;
    obj.isSpatial = isSpatial;
    obj.isLazy = isLazy;
    obj.embeddedType =
        embeddedType != null ? new String(embeddedType) : null;
    obj.shouldBeCopiedAsTransientVariable = shouldBeCopiedAsTransientVariable;
    obj.shouldHaveAccessorForTransientVariable = shouldHaveAccessorForTransientVariable;
    obj.weakReferenceImpl = weakReferenceImpl;
    obj.weakReferenceGetterParams = weakReferenceGetterParams;
    // Entries go into the clone's own list from its field initializer, so the clone never shares
    // the source list. Nothing is added when the source list is empty.
    if (!isEmpty(annotations)) {
        for (String annotation : annotations) {
            obj.annotations.add(new String(annotation));
        }
    }
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public boolean isIndexed() {
    return indexed;
  }

  public void setIndexed(boolean indexed) {
    this.indexed = indexed;
  }

  public boolean isUniqueIndex() {
    return uniqueIndex;
  }

  public void setUniqueIndex(boolean uniqueIndex) {
    this.uniqueIndex = uniqueIndex;
  }

  public String getDerived() {
    return derived;
  }

  public void setDerived(String derived) {
    this.derived = derived;
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }

  public boolean isI18n() {
    return i18n;
  }

  public void setI18n(boolean i18n) {
    this.i18n = i18n;
  }
  
  public String getJavaType() {
    return javaType;
  }

  /**
   * Resolves javaType lazily, only when it is unset and an embedded schema type is named. The
   * embedded entity is looked up in metadata, and its Java interface becomes javaType. If the
   * entity is absent or has no interface, the message is printed to standard error and a
   * SemanticError is thrown, with javaType left null. For example, embeddedType "Addr" whose
   * entity gives interface "x.Addr" returns and stores "x.Addr". The def argument is read only for
   * its schema type in error messages.
   */
  public String getJavaType(MetadataContainer metadata, EntityDef def) throws SemanticError {
    if (javaType == null && getEmbeddedType() != null) {
      EntityDef edDef = metadata.getEntity(getEmbeddedType());
      if (edDef == null) {
          String error = "The entity " + def.getSchemaType() +
              " has an attribute " + getName() +
              " with the non-exist schema type " + getEmbeddedType();
        System.err.println(error);
        throw new SemanticError(error);
      }
      String edIntf = edDef.getJavaInterface();
      if (edIntf == null) {
          String error = "The entity " + def.getSchemaType() +
              " has an attribute " + getName() +
              " with schema type " + getEmbeddedType() +
              " does not have the Java interface specified.";
        System.err.println(error);
        throw new SemanticError(error);
      }
      // Storing through the setter means the lookup runs once. A later change to embeddedType does
      // not re-resolve, because the branch runs only while javaType is null.
      setJavaType(edIntf);
    }
    return javaType;
  }

  public void setJavaType(String javaType) {
    this.javaType = javaType;
  }

  public int getMinOccurs() {
    return minOccurs;
  }

  public void setMinOccurs(int minOccurs) {
    this.minOccurs = minOccurs;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public void setMaxOccurs(int maxOccurs) {
    this.maxOccurs = maxOccurs;
  }

  public long getMaxLength() {
    return maxLength;
  }

  public void setMaxLength(long maxLength) {
    this.maxLength = maxLength;
  }

  public boolean isEnumAttr() {
    return enumAttr;
  }

  public void setEnumAttr(boolean enumAttr) {
    this.enumAttr = enumAttr;
  }

  public String getEnumType() {
    return enumType;
  }

  public void setEnumType(String enumType) {
    this.enumType = enumType;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public boolean isWeakReference() {
    return weakReference;
  }

  public void setWeakReference(boolean weakReference) {
    this.weakReference = weakReference;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }
  
  /**
   * access is not declared in this class, so these accessors work on the inherited field. merge
   * uses setAccess for the "access" key.
   */
  public String getAccess() {
    return access;
  }

  public void setAccess(String access) {
    this.access = access;
  }
  
  /**
   * Lists only some of the settings. Transient, spatial, lazy, capability and annotations are not
   * included in the text.
   */
  public String toString() {
    String s = "AttributeDef: " +
               "\n    name = " + this.getName() +
               "\n    access = " + access +
               "\n    javaType = " + javaType +
               "\n    maxLength = " + maxLength +
               "\n    maxOccurs = " + maxOccurs +
               "\n    minOccurs = " + minOccurs +
               "\n    derived = " + derived +
               "\n    enumType = " + enumType +
               "\n    enumAttr = " + enumAttr +
               "\n    encrypted = " + encrypted +
               "\n    hidden = " + hidden +
               "\n    i18n = " + i18n +
               "\n    columnDefinition = " + columnDefinition +
               "\n    columnName = " + columnName +
               "\n    weakReference = " + weakReference +
               "\n    indexed = " + indexed +
               "\n    embeddedType = " + embeddedType +
               "\n    uniqueIndex = " + uniqueIndex;
    return s;
  }

  public boolean isTransient() {
      return isTransient;
  }
  
  public void setTransient(boolean isTransient) {
      this.isTransient = isTransient;
  }

  public boolean isInitTracked() {
      return isInitTracked;
  }

  public void setInitTracked(boolean isInitTracked) {
      this.isInitTracked = isInitTracked;
  }

  public String getInitTrackedColumnName() {
      return initTrackedColumnName;
  }

  public void setInitTrackedColumnName(String initTrackedColumnName) {
      this.initTrackedColumnName = initTrackedColumnName;
  }

  public String getVisibilityGetterSetter() {
      return visibilityGetterSetter;
  }

  public void setVisibilityGetterSetter(String visibilityGetterSetter) {
      this.visibilityGetterSetter = visibilityGetterSetter;
  }

  public String getCapability() {
        return capability;
  }

  public void setCapability(String capability) {
        this.capability = capability;
  }

  public CapabilityListener getCapabilityListener() {
        return capabilityListener;
  }

  public void setCapabilityListener(CapabilityListener capabilityListener) {
        this.capabilityListener = capabilityListener;
  }

  public String getColumnDefinition() {
      return columnDefinition;
  }

  public void setColumnDefinition(String columnDefinition) {
      this.columnDefinition = columnDefinition;
  }

  /**
   * Reads javaType through the no-argument getter, so an embedded type not yet resolved gives null
   * and the result is false. Besides the eight Java primitives, String and Date count here, in
   * simple or fully qualified form. For example, "java.util.Date" returns true, while "Integer" or
   * "java.sql.Date" returns false.
   */
  public boolean isPrimitiveType() {
      String jtype = getJavaType();
      if ("long".equals(jtype) || "int".equals(jtype) ||
          "short".equals(jtype) || "char".equals(jtype) || "byte".equals(jtype) ||
          "double".equals(jtype) || "float".equals(jtype) || "boolean".equals(jtype) ||
          "Date".equals(jtype) || "java.util.Date".equals(jtype) ||
          "String".equals(jtype) || "java.lang.String".equals(jtype))
          return true;
      return false;
  }

  /**
   * Overlays only the settings the extension lists in getDefinedAttributes. Each key is a setting
   * name that can differ from the field name, as "encrypt" does for encrypted. Other keys,
   * including those for occurrence bounds or defaults, are ignored, and a null extension leaves
   * this definition unchanged.
   */
  public void merge(AttributeDef extension) {
      if (extension == null)
          return;

      Set<String> keys = extension.getDefinedAttributes().keySet();

      for (String key : keys) {
          if (key.equals("encrypt"))
              setEncrypted(extension.isEncrypted());
          else if (key.equals("index")) {
              // One "index" key carries both flags. An extension that set only indexed still
              // overwrites uniqueIndex with its own value, which is false unless it was set there.
              setIndexed(extension.isIndexed());
              setUniqueIndex(extension.isUniqueIndex());
          }
          else if (key.equals("maxLength"))
              setMaxLength(extension.getMaxLength());
          else if (key.equals("i18n"))
              setI18n(extension.isI18n());
          else if (key.equals("access"))
              setAccess(extension.getAccess());
          else if (key.equals("columnDefinition"))
              setColumnDefinition(extension.getColumnDefinition());
          else if (key.equals("columnName"))
              setColumnName(extension.getColumnName());
          else if (key.equals("lazy"))
              setLazy(extension.isLazy());
          else if (key.equals("annotations"))
              annotations.addAll(extension.getAnnotations());
          else if (key.equals("javadoc"))
              mergeJavadoc(extension.getJavadoc());
      }
  }

  public boolean isSpatial() {
      return isSpatial;
  }

  public void setSpatial(boolean isSpatial) {
      this.isSpatial = isSpatial;
  }

  public String getEmbeddedType() {
      return embeddedType;
  }

  public void setEmbeddedType(String embeddedType) {
      this.embeddedType = embeddedType;
  }

  public boolean shouldBeCopiedAsTransientVariable() {
      return shouldBeCopiedAsTransientVariable;
  }

  public void setShouldBeCopiedAsTransientVariable(boolean shouldBeCopiedAsTransientVariable) {
      this.shouldBeCopiedAsTransientVariable = shouldBeCopiedAsTransientVariable;
  }

  public boolean shouldHaveAccessorForTransientVariable() {
      return shouldHaveAccessorForTransientVariable;
  }

  public void setShouldHaveAccessorForTransientVariable(boolean shouldHaveAccessorForTransientVariable) {
      this.shouldHaveAccessorForTransientVariable = shouldHaveAccessorForTransientVariable;
  }

    /**
     * Returns the list itself, not a copy, so adding to it changes this definition. merge reads an
     * extension's entries this way.
     */
    public List<String> getAnnotations() {
        return annotations;
    }
}
