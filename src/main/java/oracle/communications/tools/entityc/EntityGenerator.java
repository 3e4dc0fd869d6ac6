/*
 * Turns entity metadata into Java source text. generate takes one entity and appends a hidden
 * boolean attribute for each init-tracked attribute. It then hands the entity to an
 * InterfaceGenerator and to generateJavaClass, which does nothing in this class. The remaining
 * methods print code fragments to a PrintWriter: relationship property types, accessor
 * declarations and bodies, JPA-annotated private fields, clone statements, fetch statements and
 * business identifiers. They share the metadata, the entity map keyed by schema type, the
 * configuration and the entity stored by generate. The init-tracking code the setter writer emits
 * calls accessors of the attributes that generate adds.
 */
package oracle.communications.tools.entityc;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The base class for all the code generators
 * 
 */
public abstract class EntityGenerator
{
    /**
     * Appended to the simple interface name, or to a customized name, to form implementation class
     * names; interface a.b.Foo with impl package a.b.impl gives a.b.impl.FooDAO in
     * getImplClassName.
     */
    public static final String IMPL_POSTFIX = "DAO";
    /**
     * Appended after an embedded entity's impl package and name to form the field type in
     * writePrivateField and the cast in the attribute-based setter writer.
     */
    public static final String EMBEDDABLE_POSTFIX = "Bean";

    /**
     * Indent width passed to the javadoc writer so javadoc above generated interface methods lines
     * up with the four-space indent printed before those methods.
     */
    public static final int METHOD_INDENT = 4;

    /**
     * Types that clone statements copy by plain assignment, without a null test or copy. Besides
     * the true primitives the list holds Integer, BigDecimal and BigInteger, which are immutable,
     * so the original and the copy sharing one instance cannot see each other's changes.
     */
    public static final String[] javaPrimitiveTypesArray =
            new String[]{"boolean", "byte", "char", "short", "int", "java.lang.Integer", "long", "float", "double", "java.math.BigDecimal", "java.math.BigInteger"};

    /**
     * Built once from the array when the class loads and used for membership tests in
     * isJavaPrimitiveType, so new entries are added by editing the array literal.
     */
    public static final Set<String> javaPrimitiveTypes =
            new HashSet<String>( Arrays
                    .asList( javaPrimitiveTypesArray ) );

    /**
     * Mutable value types that clone statements copy with a null test, a cast and clone(), so the
     * copy does not share the instance with the original.
     */
    public static final String[] javaCloneableTypesArray =
            new String[]{"oracle.spatial.geometry.JGeometry", "java.util.Date", "java.util.Calendar"};

    /**
     * Set form of the array above, read by isJavaCloneableType with exact string matching.
     */
    public static final Set<String> javaCloneableTypes =
            new HashSet<String>( Arrays
                    .asList( javaCloneableTypesArray ) );

    /**
     * Package segment that getExternalInterface inserts between an interface's package and its
     * simple name when external interfaces are enabled.
     */
    public static final String EXTERNAL_INTERFACE_SUFFIX = "api";

    /**
     * Suffix for the hidden boolean attribute that generate adds for an init-tracked attribute,
     * and for its default column name; attribute "status" gives "statusInitTracked".
     */
    public static final String INIT_TRACKED_SUFFIX = "InitTracked";

    /**
     * Source of entity, enum and embedded-entity definitions; when it is null getEnumDef returns
     * null and the entity map below stays null.
     */
    protected MetadataContainer metadata;
    /**
     * Entity definitions keyed by schema type; the relationship type helpers look up
     * rel.getSchemaType() here and throw SemanticError when the key is absent.
     */
    protected Map<String, EntityDef> entities;
    /**
     * Supplies the timestamp column type, the database name and the external-interface switch that
     * the writers below read.
     */
    protected Configuration config;

    /**
     * Created last in the constructor, after the other fields are assigned, and receives this
     * generator.
     */
    protected CapabilityManager capabilityManager;

    /**
     * Entity currently being generated; generate stores it before the interface and class steps
     * run.
     */
    protected EntityDef def;

    /**
     * The entity map is read out of metadata once here, so with null metadata it stays null and
     * the relationship type helpers must not be called.
     */
    public EntityGenerator(MetadataContainer metadata, Configuration config) throws SemanticError
    {
        this.metadata = metadata;
        if (metadata != null)
            entities = metadata.getEntities();
        this.config = config;
        capabilityManager = new CapabilityManager( config, this );
    }

    /**
     * Prepares one entity and writes its sources into dir. First it appends a hidden boolean
     * attribute for each init-tracked attribute, then it runs the interface step and the class
     * step as the template and custom-generated flags allow.
     */
    public void generate(EntityDef def, String dir) throws SemanticError
    {

        // A new interface generator is built for each call from the same metadata and
        // configuration.
        InterfaceGenerator intfGenerator = new InterfaceGenerator( metadata, config );

        List<AttributeDef> tempAttrs = new ArrayList<AttributeDef>();

        Collection<AttributeDef> attrs = def.getAttributes();
        Iterator<AttributeDef> it = attrs.iterator();
        while (it.hasNext())
        {
            AttributeDef attr = it.next();
            // For an attribute flagged for init tracking, a boolean companion attribute is built;
            // the generated setter sets it to true and the generated clear method sets it to
            // false.
            if (attr.isInitTracked())
            {
                AttributeDef initTrackAttribute = new AttributeDef();

                // A blank or whitespace-only column name counts as absent; an explicit name is
                // trimmed before its length is checked.
                String columnName = attr.getInitTrackedColumnName() == null ? null : attr.getInitTrackedColumnName().trim();
                if (columnName == null || columnName.length() == 0)
                {
                    // Default column name: attribute "status" with no column name gives
                    // "statusInitTracked", 17 characters, which passes the limit below.
                    columnName = attr.getName() + INIT_TRACKED_SUFFIX;
                }
                // Column names are limited to 30 characters; a 20-character attribute name plus
                // the 11-character suffix gives 31, so generation stops with a SemanticError after
                // printing how to give a shorter column name.
                if (columnName.length() > 30)
                {

                    System.err.println( "ERROR: The attribute '"
                            + attr.getName()
                            + "' has been marked for initialization tracking." );
                    System.err.println( "ERROR: The Initialization tracking columnName name is longer than 30 characters: "
                            + columnName );
                    System.err.println( "ERROR: Specify a column name using the columnName attribute: <initTracked columnName=\"tester\"/>" );
                    throw new SemanticError(
                            "Initialization tracking columnName name longer than 30 characters "
                                    + columnName );
                }

                initTrackAttribute.setJavaType( "boolean" );
                // The attribute name keeps the suffix even when a custom column name is given,
                // because the generated setter and isXInitialized method call accessors named from
                // the attribute name plus the suffix.
                initTrackAttribute.setName( attr.getName()
                        + INIT_TRACKED_SUFFIX );
                initTrackAttribute.setColumnName( columnName );
                // The accessor visibility is private, which the attribute-based accessor writer
                // reads, so the tracking flag's getter and setter stay off the public generated
                // API; the attribute is also marked hidden.
                initTrackAttribute.setVisibilityGetterSetter( "private" );
                initTrackAttribute.setHidden( true );

                tempAttrs.add( initTrackAttribute );
            }
        }

        // The extra tracking attributes are added to the caller's own attribute collection.
        // Calling generate twice on one definition adds them twice. They are gathered in
        // tempAttrs first so the collection is not changed while it is being iterated.
        def.getAttributes().addAll( tempAttrs );

        // Stored before either step so the generator's field refers to the entity being written.
        this.def = def;
        // The interface generator is set to honor access settings before it writes anything.
        intfGenerator.honorAccess = true;

        // Decision table: a template entity gets its interface only, an ordinary entity gets
        // interface and class, and a custom-generated entity that is not a template gets neither.
        if ( this.def.isTemplate() || ! def.isCustomGenerated() )
            intfGenerator.generateJavaInterface( this.def, dir );
        if ( ! this.def.isTemplate() && ! def.isCustomGenerated() )
            generateJavaClass( this.def, dir, false );
    }

    /**
     * The base version writes nothing; generate calls it for the class step, so no class is
     * produced unless a generator overrides it.
     */
    public void generateJavaClass(EntityDef def, String dir, boolean base) throws SemanticError
    {
        // Do nothing
    }

    public Map<String, EntityDef> getEntities()
    {
        return entities;
    }

    public Configuration getConfig()
    {
        return config;
    }

    /**
     * Type as seen from an interface: entity interfaces and collection interfaces.
     */
    public String getRelPropertyType(RelationshipDef rel) throws SemanticError
    {
        return getRelPropertyType( rel, false );
    }

    /**
     * Type as seen from an implementation class: DAO class names and concrete collection types.
     */
    public String getRelPropertyTypeForImpl(RelationshipDef rel) throws SemanticError
    {
        return getRelPropertyType( rel, true );
    }

    /**
     * Chooses one of three cases: an explicit Java interface on the relationship, a to-many
     * relationship, or a single-valued reference. Throws SemanticError when the schema-type entity
     * a case needs is missing from the entity map.
     */
    public String getRelPropertyType(RelationshipDef rel, boolean forImpl) throws SemanticError
    {
        String result = rel.getJavaInterface();
        // Explicit interface: the interface side uses it as given, while the implementation side
        // replaces it with the DAO class of the schema-type entity.
        if ( result != null && result.length() != 0 )
        {
            if ( forImpl )
            {
                EntityDef def = entities.get( rel.getSchemaType() );
                if ( def == null )
                    throw new SemanticError( "relationship is of unrecognized type " + rel.getSchemaType() );
                result = getImplClassName( def );
            }
        }
        else if ( ( rel.isInverse() && !rel.isOne2One() ) || ( !rel.isOne2One() && !rel.isMany2One() ) )
        {
            // To-many case, reached for inverse relationships that are not one-to-one and for any
            // relationship that is neither one-to-one nor many-to-one. With a collection type set,
            // the implementation side gets that concrete type and the interface side gets the
            // collection interface; without one both get java.util.Collection.
            if ( rel.getCollectionType() != null )
            {
                if ( forImpl )
                    result = rel.getCollectionType();
                else
                    result = rel.getCollectionInterface();
            }
            else
                result = "java.util.Collection";
            // The element type parameter comes from the other entity's interface:
            // java.util.Collection with other interface a.Foo becomes java.util.Collection<a.Foo>;
            // with no other entity or no interface the raw type is kept.
            EntityDef otherEntity = rel.getOtherEntity();
            if ( otherEntity != null && otherEntity.getJavaInterface() != null )
                result += "<" + otherEntity.getJavaInterface() + ">";
        }
        else
        {
            // Single-valued case: the referenced entity must be in the map even on the interface
            // side, where only its interface name is used.
            EntityDef def = entities.get( rel.getSchemaType() );
            if ( def == null )
                throw new SemanticError( "relationship is of unrecognized type " + rel.getSchemaType() );
            if ( forImpl )
            {
                // A customized name replaces the interface's simple name in the DAO class name:
                // impl package a.impl with customized name Bar gives a.impl.BarDAO.
                if (def.getCustomizedName() != null)
                {
                    result = def.getImplPackage()
                        + "." + def.getCustomizedName() + EntityGenerator.IMPL_POSTFIX;
                } else
                    result = getImplClassName( def );
            }
            else
                result = def.getJavaInterface();
        }
        return result;
    }

    /**
     * Return type for generated relationship getters. An explicit interface is returned unchanged
     * and a single-valued reference gets the entity's internal interface. For to-many, the
     * collection type is prefixed with a method type parameter bounded by the other entity's
     * external interface: other interface a.Foo with external interfaces on gives "<T extends
     * a.api.Foo> java.util.Collection<T>".
     */
    public String getReturnRelPropertyType(RelationshipDef rel) throws SemanticError
    {
        String result = rel.getJavaInterface();
        if ( result == null || result.length() == 0 )
        {
            // Same to-many test as getRelPropertyType; a set collection type selects the
            // collection interface here, never the concrete collection type.
            if ( ( rel.isInverse() && !rel.isOne2One() ) || ( !rel.isOne2One() && !rel.isMany2One() ) )
            {
                if ( rel.getCollectionType() != null )
                    result = rel.getCollectionInterface();
                else
                    result = "java.util.Collection";

                EntityDef otherEntity = rel.getOtherEntity();
                if ( otherEntity != null && otherEntity.getJavaInterface() != null )
                    result = "<T extends " + getExternalInterface( otherEntity.getJavaInterface() ) + "> " + result
                            + "<T>";
            }
            else
            {
                EntityDef def = entities.get( rel.getSchemaType() );
                if ( def == null )
                    throw new SemanticError( "relationship is of unrecognized type " + rel.getSchemaType() );
                result = def.getJavaInterface();
            }
        }
        return result;
    }

    /**
     * Cast expression matching getReturnRelPropertyType without the type parameter declaration:
     * to-many with an element interface gives "(java.util.Collection<T>)", a single-valued
     * reference to interface a.Foo gives "(a.Foo)". T is the type parameter declared in the getter
     * signature.
     */
    public String getCastReturnRelPropertyType(RelationshipDef rel) throws SemanticError
    {
        String result = rel.getJavaInterface();
        if ( result == null || result.length() == 0 )
        {
            if ( ( rel.isInverse() && !rel.isOne2One() ) || ( !rel.isOne2One() && !rel.isMany2One() ) )
            {
                if ( rel.getCollectionType() != null )
                    result = rel.getCollectionInterface();
                else
                    result = "java.util.Collection";

                EntityDef otherEntity = rel.getOtherEntity();
                if ( otherEntity != null && otherEntity.getJavaInterface() != null )
                    result += "<T>";

            }
            else
            {
                EntityDef def = entities.get( rel.getSchemaType() );
                if ( def == null )
                    throw new SemanticError( "relationship is of unrecognized type " + rel.getSchemaType() );
                result = def.getJavaInterface();
            }
        }

        return "(" + result + ")";
    }

    /**
     * Setter parameter type: explicit and single-valued types are mapped to their external
     * interface, and to-many uses an upper-bounded wildcard, for example "java.util.Collection<?
     * extends a.api.Foo>", so the setter accepts a collection of any subtype. This method tests
     * the collection interface for null, not the collection type.
     */
    public String getSetterRelPropertyType(RelationshipDef rel) throws SemanticError
    {
        String result = rel.getJavaInterface();
        if ( result != null && result.length() != 0 )
            result = getExternalInterface( result );
        else if ( ( rel.isInverse() && !rel.isOne2One() ) || ( !rel.isOne2One() && !rel.isMany2One() ) )
        {
            if ( rel.getCollectionInterface() != null )
                result = rel.getCollectionInterface();
            else
                result = "java.util.Collection";
            EntityDef otherEntity = rel.getOtherEntity();
            if ( otherEntity != null && otherEntity.getJavaInterface() != null )
                result += "<? extends " + getExternalInterface( otherEntity.getJavaInterface() ) + ">";
        }
        else
        {
            EntityDef def = entities.get( rel.getSchemaType() );
            if ( def == null )
                throw new SemanticError( "relationship is of unrecognized type " + rel.getSchemaType() );
            result = getExternalInterface( def.getJavaInterface() );
        }
        return result;
    }

    /**
     * Impl package, then the simple interface name, then DAO. A name with no dot makes lastIndexOf
     * return -1, so substring(0) keeps the whole name. The entity's interface must not be null.
     */
    protected String getImplClassName(EntityDef def)
    {
        String intf = def.getJavaInterface();
        return def.getImplPackage()
                + "." + intf.substring( intf.lastIndexOf( "." ) + 1 ) + EntityGenerator.IMPL_POSTFIX;
    }

    /**
     * "name" gives "getName"; boolean attributes go through here too, so their generated getters
     * also start with get.
     */
    public static String getterName(String propertyName)
    {
        String result = "get" + upperCaseFirstLetter( propertyName );
        return result;
    }

    public static String setterName(String propertyName)
    {
        String result = "set" + upperCaseFirstLetter( propertyName );
        return result;
    }

    /**
     * The argument needs at least one character: an empty string throws
     * StringIndexOutOfBoundsException and null throws NullPointerException. Only the first
     * character changes, so "fooBar" gives "FooBar".
     */
    public static String upperCaseFirstLetter(String propertyName)
    {
        String result = propertyName.substring( 0, 1 ).toUpperCase()
                + propertyName.substring( 1 );
        return result;
    }

    /**
     * Interface form where the getter returns and the setter takes the same type.
     */
    protected void writeGetterSetterDecl(PrintWriter writer, String type, String name, String javadoc, EntityDef def)
    {
        writeGetterSetterDecl( writer, type, type, name, javadoc, def );
    }

    /**
     * Prints abstract declarations ending in semicolons, as used in interfaces. Type
     * java.lang.String and name "label" give "public java.lang.String getLabel();" then "public
     * void setLabel( java.lang.String label );". Only the getter gets the javadoc.
     */
    protected void writeGetterSetterDecl(PrintWriter writer, String getterType, String setterType, String name, String javadoc,
            EntityDef def)
    {
        writeGetterDecl( writer, getterType, name, javadoc, def );
        writer.println();
        writer.print( "    public void " );
        writer.print( setterName( name ) );
        writer.print( "( " );
        writer.print( setterType );
        writer.print( ' ' );
        writer.print( name );
        writer.println( " );" );
    }

    protected void writeGetterDecl(PrintWriter writer, String getterType, String name, String javadoc, EntityDef def)
    {
        writer.println();
        // The javadoc is written at METHOD_INDENT spaces directly above the getter.
        JavadocGenerator.writeJavadoc( writer, javadoc, METHOD_INDENT );
        writer.print( "    public " );
        writer.print( getterType );
        writer.print( ' ' );
        writer.print( getterName( name ) );
        writer.println( "();" );
    }

    /**
     * Prints a public static constant of the platform's EntityField type, named with a leading
     * underscore and built from the class literal and the property name: name "status" and class
     * Foo give _status = new ...EntityField(Foo.class, "status").
     */
    protected void writeEntityFields(PrintWriter writer, String type, String name, String className)
    {
        writer.print( "    public static final" );
        writer.print( ' ' );
        writer.print( "oracle.communications.platform.persistence.impl.EntityField" );
        writer.print( ' ' );
        writer.print( constructEntityFieldName( name ) );
        writer.print( " = " );

        writer.print( " new oracle.communications.platform.persistence.impl.EntityField("
                + className + ".class, \"" + name + "\")" );
        writer.println( ";" );
    }

    /**
     * "status" gives "_status", so the constant's name differs from the field of the same
     * property.
     */
    private static String constructEntityFieldName(String propertyName)
    {
        String result = "_" + propertyName;
        return result;
    }

    protected void writeAnnotations(PrintWriter writer, Collection<String> annotations)
    {
        writeAnnotations( writer, annotations, "    " );
    }

    /**
     * Prints each annotation string as given on its own line after the padding; a null collection
     * prints nothing and a null padding prints no indent.
     */
    protected void writeAnnotations(PrintWriter writer, Collection<String> annotations, String padding)
    {
        if ( annotations == null )
            return;
        for (String annotation : annotations)
        {
            if ( padding != null )
                writer.print( padding );
            writer.println( annotation );
        }
    }

    /**
     * Writes one private field declaration, with JPA annotations chosen by entity transience and
     * attribute kind. It can change attr: a Date or Calendar attribute without a column definition
     * gets the configured timestamp type stored, and a string-based enum gets its max length set,
     * so later code reading attr sees those values.
     */
    protected void writePrivateField(PrintWriter writer, AttributeDef attr, EntityDef entityDef) throws SemanticError
    {
        // Annotations supplied with the attribute come first, one per line, before the generated
        // annotations on the field line.
        writeAnnotations( writer, attr.getAnnotations(), "    " );

        writer.print( "    " );

        // For a transient entity this whole block is skipped, so the field is written with no JPA
        // annotation at all, not even @Transient.
        if ( entityDef == null || !entityDef.isTransient() )
        {
            // Only attributes that are not derived, not weak references and not transient map to a
            // column; the rest get @Transient below.
            if ( attr.getDerived() == null && !attr.isWeakReference() && !attr.isTransient() )
            {
                // Embedded attributes get @Embedded; the field type written later is the
                // embeddable Bean class.
                if ( attr.getEmbeddedType() != null )
                    writer.print( "@Embedded " );
                String columnName = attr.getColumnName();
                boolean columnUnique = attr.isUniqueIndex();
                long columnLength = attr.getMaxLength();
                boolean setColumnLength = false;
                boolean isLazy = attr.isLazy();
                String columnDefinition = attr.getColumnDefinition();

                // if lazy loading - mark the attribute as so in the field definition
                if ( entityDef == null || !entityDef.isTransient() )
                {
                    if ( isLazy )
                    {
                        writer.print( "@Basic(fetch=FetchType.LAZY) " );
                    }
                }

                // Date and Calendar attributes are mapped as timestamps.
                if ( attr.getJavaType().equals( "java.util.Date" )
                        || attr.getJavaType().equals( "java.util.Calendar" ) )
                {
                    if ( entityDef == null || !entityDef.isTransient() )
                    {
                        writer.print( "@Temporal(value=TemporalType.TIMESTAMP) " );

                        // An explicit column definition wins; otherwise the configured timestamp
                        // type is written back into attr and emitted in @Column.
                        if ( attr.getColumnDefinition() == null )
                        {
                            attr.setColumnDefinition( config.getTimestampType() );
                            columnDefinition = attr.getColumnDefinition();
                        }
                    }
                }
                else
                {
                    if ( "java.lang.String".equals( attr.getJavaType() ) )
                    {
                        // String lengths: a max length of 0 or less writes no length, 255 gives
                        // length=255. When getConfig().database equals the literal tested here and
                        // the length exceeds 4000, the column becomes @Lob with no length, so 5000
                        // gives @Lob while 4000 gives length=4000.
                        if ( columnLength > 0 )
                        {
                            if ( "Oracle".equals( getConfig().database ) && columnLength > 4000 )
                            {
                                if ( entityDef == null || !entityDef.isTransient() )
                                {
                                    writer.print( "@Lob " );
                                }
                            }
                            else
                                setColumnLength = true;
                        }
                    }
                    else if ( "byte[]".equals( attr.getJavaType() ) )
                    {
                        // Byte arrays become large objects with no length.
                        if ( entityDef == null || !entityDef.isTransient() )
                        {
                            writer.print( "@Lob " );
                        }
                    }
                    else if ( attr.isEnumAttr() )
                    {
                        if ( entityDef == null || !entityDef.isTransient() )
                        {
                            // The enum definition is looked up by Java type to learn whether it is
                            // stored as text or as an integer.
                            EnumDef enumDef = getEnumDef( attr.getJavaType() );
                            boolean isString = true;
                            // an unknown enum is treated as string based
                            if ( ( enumDef != null )
                                    && ( !enumDef.isStringType() ) )
                            {
                                // this enum is int based.
                                isString = false;
                            }
                            // String-based enums get EnumType.STRING. Without a column definition
                            // the length becomes 50, or the poms.enumDefaultLength property when
                            // it parses, and is stored in attr's max length. setColumnLength is
                            // still false at this point, since only the String branch above sets
                            // it.
                            if ( isString )
                            {
                                writer.print( "@Enumerated(EnumType.STRING) " );
                                // if the pdl supplies the length or the column definition, use it
                                if ( ( columnDefinition == null )
                                        && ( !setColumnLength ) )
                                {
                                    // choose a default length for a enum string column
                                    columnLength = 50; //default
                                    String defaultLength = (String) ConfigurationGenerator.loadProperties()
                                            .get( "poms.enumDefaultLength" );
                                    try
                                    {
                                        if ( defaultLength != null
                                                )
                                        {
                                            // A non-numeric property throws NumberFormatException,
                                            // which is caught below, so the length stays 50; a
                                            // property of "80" gives length=80.
                                            columnLength = Integer.parseInt( defaultLength );
                                        }
                                    }
                                    catch (Exception ex)
                                    {
                                        //ignore
                                    }
                                    setColumnLength = true;
                                    attr.setMaxLength( columnLength );
                                }
                            }
                            else
                            {
                                // Integer-based enums get plain @Enumerated, whose JPA default is
                                // ordinal storage.
                                writer.print( "@Enumerated " );
                            }
                        }
                    }
                }
                // needComma records whether a member was already printed, so separators appear
                // only between members.
                boolean needComma = false;

                // @Column is written only when there is at least one member, in the order name,
                // unique, columnDefinition, length, for example @Column(name="STATUS",
                // unique=true, length=50).
                if ( ( entityDef == null || !entityDef.isTransient() )
                        && ( columnName != null
                                || columnUnique || setColumnLength || columnDefinition != null ) )
                {
                    writer.print( "@Column(" );
                    if ( columnName != null )
                    {
                        writer.print( "name=\"" + attr.getColumnName() + "\"" );
                        needComma = true;
                    }
                    if ( columnUnique )
                    {
                        if ( needComma )
                            writer.print( ", " );

                        writer.print( "unique=true" );
                        needComma = true;
                    }

                    if ( columnDefinition != null )
                    {
                        if ( needComma )
                            writer.print( ", " );

                        writer.print( "columnDefinition=\"" + columnDefinition + "\"" );
                        needComma = true;
                    }

                    if ( setColumnLength )
                    {
                        if ( needComma )
                            writer.print( ", " );
                        writer.print( "length=" + columnLength );
                    }

                    writer.print( ") " );
                }
            }
            else
            {
                // Derived, weak-reference and transient attributes are kept out of the column
                // mapping.
                if ( entityDef == null || !entityDef.isTransient() )
                    writer.print( "@Transient " );
            }
        }
        // The declaration itself is written whether or not the entity is transient.
        writer.print( "private " );
        if ( attr.getEmbeddedType() == null )
            writer.print( attr.getJavaType() );
        else
        {
            // An embedded attribute's field is typed with the referenced entity's Bean class: impl
            // package a.impl with entity Address gives a.impl.AddressBean.
            EntityDef eoDef = metadata.getEntity( attr.getEmbeddedType() );
            String eoType = eoDef.getImplPackage()
                    + "." + eoDef.getName() + EntityGenerator.EMBEDDABLE_POSTFIX;
            writer.print( eoType );
        }
        writer.print( ' ' );
        writer.print( attr.getName() );
        // An empty default value is treated as no default.
        if ( attr.getDefaultValue() != null && attr.getDefaultValue().length() > 0 )
        {
            String defaultValue = attr.getDefaultValue();
            // char and byte defaults are wrapped in single quotes, so default x gives = 'x'; the
            // value is inserted verbatim and must form a valid Java char literal.
            if ( attr.getJavaType().equals( "char" ) ||
                    attr.getJavaType().equals( "byte" ) )
            {
                writer.print( " = '" + defaultValue + "'" );
            }
            else if ( attr.getJavaType().equals( "java.lang.String" ) )
            {
                // String defaults are placed between double quotes without escaping.
                writer.print( " = \"" + defaultValue + "\"" );
            }
            else if ( attr.getJavaType().equals( "java.util.Date" ) )
            {
                // The CURRENT_DATE marker means the time the object is constructed; any other text
                // is passed to the Date(String) constructor.
                if ( defaultValue.equals( AttributeDef.CURRENT_DATE ) )
                {
                    writer.print( " = new java.util.Date()" );
                }
                else
                {
                    writer.print( " = new java.util.Date(\"" + defaultValue
                            + "\")" );
                }
            }
            else
            {
                // Other types take the default verbatim, so it must be a valid Java expression; an
                // int default of 5 gives = 5.
                writer.print( " = " + defaultValue );
            }
        }
        writer.println( "; " );
    }

    /**
     * Linear scan of the metadata's enums by Java type; returns null when nothing matches, when
     * enumType is null or when metadata is null, and returns the first match when several share a
     * type.
     */
    public EnumDef getEnumDef(String enumType)
    {
        if ( enumType != null
                && this.metadata != null )
        {
            Collection<EnumDef> enums = metadata.getEnums();
            for (EnumDef def : enums)
            {
                if ( enumType.equals( def.getEnumType() ) )
                    return def;
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * Uses the attribute's Java type for both getter and setter and its own accessor visibility;
     * this path keeps the attribute's transient, embedded and init-tracking flags for the setter.
     */
    public void writeSimpleGetterSetterImpl(PrintWriter writer, AttributeDef attr)
    {
        writeSimpleGetterSetterImpl( writer, new String[]
                {
                        attr.getJavaType(), attr.getJavaType()
                }, attr, attr.getVisibilityGetterSetter() );
    }

    /**
     * Defaults the visibility to public.
     */
    public void writeSimpleGetterSetterImpl(PrintWriter writer, String type, String name)
    {
        writeSimpleGetterSetterImpl( writer, new String[]
                {
                        type, type
                }, name, "public" );
    }

    public void writeSimpleGetterSetterImpl(PrintWriter writer, String type, String name, String visibility)
    {
        writeSimpleGetterSetterImpl( writer, new String[]
                {
                        type, type
                }, name, visibility );
    }

    /**
     * types[0] is the getter's return type and types[1] the setter's parameter type; the array
     * needs at least two entries. The setter goes through the name-based writer, which wraps the
     * name in a fresh AttributeDef.
     */
    public void writeSimpleGetterSetterImpl(PrintWriter writer, String[] types, String name, String visibility)
    {
        String getterType = types[0];
        String setterType = types[1];

        writeSimpleGetterImpl( writer, getterType, name, visibility );
        writer.println();
        writeSimpleSetterImpl( writer, setterType, name, visibility );
    }

    public void writeSimpleGetterSetterImpl(PrintWriter writer, String[] types, AttributeDef attr, String visibility)
    {
        String getterType = types[0];
        String setterType = types[1];

        writeSimpleGetterImpl( writer, getterType, attr.getName(), visibility );
        writer.println();
        writeSimpleSetterImpl( writer, setterType, attr, visibility );
    }

    public void writeSimpleSetterImpl(PrintWriter writer, String setterType, String name, String visibility)
    {
        writeSimpleSetterImpl( writer, setterType, name, visibility, true );
    }

    /**
     * Builds a throwaway AttributeDef holding only type and name so the attribute-based writer can
     * be reused; its other flags keep whatever AttributeDef sets by default.
     */
    public void writeSimpleSetterImpl(PrintWriter writer, String setterType, String name, String visibility,
            boolean callMakeDirty)
    {
        AttributeDef attr = new AttributeDef();
        attr.setJavaType( setterType );
        attr.setName( name );
        writeSimpleSetterImpl( writer, setterType, attr, visibility, callMakeDirty );
    }

    public void writeSimpleSetterImpl(PrintWriter writer, String setterType, AttributeDef attr, String visibility)
    {
        writeSimpleSetterImpl( writer, setterType, attr, visibility, true );
    }

    public void writeSimpleSetterImpl(PrintWriter writer, String setterType, AttributeDef attr, String visibility,
            boolean callMakeDirty)
    {
        writeSimpleSetterImpl( writer, setterType, attr, visibility, callMakeDirty, false );
    }

    /**
     * Setter body order: signature, Date range logging, the id whitespace check, the
     * populated-field map entry, the assignment, then the init-tracking flag. An init-tracked
     * attribute also gets two companion methods after the closing brace.
     */
    public void writeSimpleSetterImpl(PrintWriter writer, String setterType, AttributeDef attr, String visibility,
            boolean callMakeDirty, boolean entityIsEmbeddable)
    {

        String name = attr.getName();
        writer.print( "    " + visibility + " void " );
        writer.print( setterName( name ) );
        writer.print( "( " );
        writer.print( setterType );
        writer.print( ' ' );
        writer.print( name );
        writer.println( " ) {" );
        // Range checks are emitted only when the setter type is java.util.Date.
        writeSetterValidationImpl( writer, setterType, name );
        // a String "id" field must not begin or end with whitespace
        if ( setterType != null
                && setterType.equals( "java.lang.String" )
                && name != null
                && name.equals( "id" ) )
        {
            // In the generated code an id of " A1" or "A1 " throws IllegalArgumentException before
            // the assignment, while null passes.
            writer.println( "        if(" + name + " != null && !" + name + ".equals(" + name + ".trim())) {" );
            writer.println( "            String error = \"The " + name + " field cannot begin or end with a space\";" );
            writer.println( "            throw new IllegalArgumentException(error);" );
            writer.println( "        }" );
        }

        // embeddables do not record populated fields
        if ( !entityIsEmbeddable )
        {
            if ( !attr.isTransient() )
            {
                // The populated-field line needs the generated class to declare _populatedFieldMap
                // and _fieldNamesMap; it is emitted only when the global flag is on, the entity is
                // not embeddable and the attribute is not transient.
                if ( Configuration.generatePopulatedFieldMap )
                {
                    writer.print( "        _populatedFieldMap.put(_fieldNamesMap.get( \"" );
                    writer.print( name );
                    writer.println( "\" ), Boolean.TRUE );" );
                }
            }
        }
        writer.print( "        this." );
        writer.print( name );
        writer.print( " = " );
        // The parameter is cast to the embeddable Bean class that writePrivateField declares the
        // field with.
        if ( attr.getEmbeddedType() != null )
        {
            EntityDef eoDef = metadata.getEntity( attr.getEmbeddedType() );
            String eoType = eoDef.getImplPackage()
                    + "." + eoDef.getName() + EntityGenerator.EMBEDDABLE_POSTFIX;
            writer.print( "(" + eoType + ") " );
        }
        writer.print( name );
        writer.println( ";" );
        // Calls the hidden tracking attribute's setter; for "status" it prints
        // setStatusInitTracked(true), which relies on generate having added statusInitTracked.
        if ( attr.isInitTracked() )
        {
            writer
                    .println( "           " + setterName( name + INIT_TRACKED_SUFFIX )
                            + "(true);" );
        }
        writer.println( "    }" );
        // For "status" this adds isStatusInitialized(), returning getStatusInitTracked(), and
        // clearStatusInitializationTracking(), which sets the flag back to false.
        if ( attr.isInitTracked() )
        {
            writer.println();
            writer.println( "    public boolean is"
                    + upperCaseFirstLetter( attr.getName() )
                    + "Initialized()" );
            writer.println( "    {" );
            writer.println( "       return " + getterName( name + INIT_TRACKED_SUFFIX )
                    + "();" );
            writer.println( "    }" );
            writer.println();
            writer.println( "    public void clear"
                    + upperCaseFirstLetter( attr.getName() )
                    + "InitializationTracking()" );
            writer.println( "    {" );
            writer.println( "        " + setterName( name + INIT_TRACKED_SUFFIX )
                    + "(false);" );
            writer.println( "    }" );

        }

    }

    /**
     * The generated getter returns the field itself, with no copy, and is preceded by a blank
     * line.
     */
    public void writeSimpleGetterImpl(PrintWriter writer, String type, String name, String visibility)
    {
        writer.println();
        writer.print( "    " + visibility + " " );
        writer.print( type );
        writer.print( ' ' );
        writer.print( getterName( name ) );
        writer.println( "() {" );
        writer.print( "        return " );
        writer.print( name );
        writer.println( ";" );
        writer.println( "    }" );
    }

    /**
     * Writes public accessors for an enum attribute and its "_E" companion holding the stored
     * value. Setting the enum also sets the companion from getValue(), and a null enum maps to -1
     * when the mapped type is int and to null otherwise: for "state" with int, setState(null)
     * calls setState_E(-1). The companion's setter does not update the enum.
     */
    public void writeEnumGetterSetterImpl(PrintWriter writer, String type, String name, String mappedEnumType)
    {
        final String name_E = new StringBuilder( name ).append( "_E" ).toString();

        writer.println();
        writer.print( "    public " );
        writer.print( type );
        writer.print( ' ' );
        writer.print( getterName( name ) );
        writer.println( "() {" );
        writer.print( "        return " );
        writer.print( name );
        writer.println( ";" );
        writer.println( "    }" );
        writer.println();
        writer.print( "    public void " );
        writer.print( setterName( name ) );
        writer.print( "( " );
        writer.print( type );
        writer.print( ' ' );
        writer.print( name );
        writer.println( " ) {" );

        // Only the enum's own setter marks the field as populated; the companion's setter does
        // not.
        if ( Configuration.generatePopulatedFieldMap )
        {
            writer.print( "        _populatedFieldMap.put(" +
                    " _fieldNamesMap.get( \"" );
            writer.print( name );
            writer.println( "\" ), Boolean.TRUE );" );
        }

        writer.print( "        this." );
        writer.print( name );
        writer.print( " = " );
        writer.print( name );
        writer.println( ";" );
        writer.println();
        writer.print( "        if ( " );
        writer.print( name );
        writer.println( " != null )" );
        writer.print( "            this." );
        writer.print( setterName( name_E ) );
        writer.print( "( " );
        writer.print( name );
        writer.println( ".getValue() );" );
        writer.println( "        else" );
        writer.print( "            this." );
        writer.print( setterName( name_E ) );

        if ( mappedEnumType.equals( "int" ) )
            writer.println( "( -1 );" );
        else
            writer.println( "( null );" );

        writer.println( "    }" );
        writer.println();
        writer.print( "    public " );
        writer.print( mappedEnumType );
        writer.print( ' ' );
        writer.print( getterName( name_E ) );
        writer.println( "() {" );
        writer.print( "        return " );
        writer.print( name_E );
        writer.println( ";" );
        writer.println( "    }" );
        writer.println();
        writer.print( "    public void " );
        writer.print( setterName( name_E ) );
        writer.print( "( " );
        writer.print( mappedEnumType );
        writer.print( ' ' );
        writer.print( name_E );
        writer.println( " ) {" );
        writer.print( "        this." );
        writer.print( name_E );
        writer.print( " = " );
        writer.print( name_E );
        writer.println( ";" );
        writer.println( "    }" );

    }

    public static Date MAX_DATE = new Date( 2147483647000L );

    /**
     * For java.util.Date setters, emits two checks against the platform Utils maximum and minimum
     * dates. A value outside the range is logged as fatal with a message key, the field name and
     * the bound, but it is not rejected: the assignment that follows still runs. Other types emit
     * nothing.
     */
    public void writeSetterValidationImpl(PrintWriter writer, String type, String name)
    {
        if ( Date.class.getName().equals( type ) )
        {
            writer
                    .println( "        java.util.Date maxDate = oracle.communications.platform.util.Utils.getMaxDate();" );
            writer.print( "        if (" );
            writer.print( name );
            writer.print( " != null && " );
            writer.print( name );
            writer.println( ".after(maxDate)) {" );
            writer
                    .println( "            oracle.communications.platform.logging.LogFactory.getLog(this.getClass()).fatal(\"poms.pastMaxDate\", \""
                            + name + "\", maxDate); " );
            writer.print( "        }" );
            writer.println();
            writer.println( "        java.util.Date minDate = oracle.communications.platform.util.Utils.getMinDate();" );

            writer.print( "        if (" );
            writer.print( name );
            writer.print( " != null && " );
            writer.print( name );
            writer.println( ".before(minDate)) {" );
            writer
                    .println( "            oracle.communications.platform.logging.LogFactory.getLog(this.getClass()).fatal(\"poms.beforeMinDate\", \""
                            + name + "\", minDate); " );
            writer.print( "        }" );
            writer.println();
        }
    }

    /**
     * Emits a public setter that returns at once and ignores its argument.
     */
    public void generateDummySetterImpl(PrintWriter writer, String type, String name)
    {
        String setter = setterName( name );

        writer.println();
        writer.print( "    public void " );
        writer.print( setter );
        writer.print( "( " );
        writer.print( type );
        writer.print( ' ' );
        writer.print( name );
        writer.println( " )" );
        writer.println( "    {" );
        writer.println( "        if (true) return;" );
        writer.println( "    }" );
    }

    /**
     * Defaults forSuperClass to false.
     */
    public void generateGetterSetterImpl(PrintWriter writer, EntityDef def, boolean isMaster) throws SemanticError
    {
        generateGetterSetterImpl( writer, def, isMaster, false );
    }

    /**
     * Walks def's attributes, then its superclass chain by recursion with forSuperClass set. Enum
     * attributes are skipped. For weak-reference attributes on master entities it writes an
     * xReferences(obj) method that delegates to biVersion when
     * BusinessInteractionUtils.hasVersion(this) holds and to super otherwise, so the generated
     * class needs a biVersion field and an inherited method of that name.
     */
    public void generateGetterSetterImpl(PrintWriter writer, EntityDef def, boolean isMaster, boolean forSuperClass)
            throws SemanticError
    {
        String persistentIntf = "oracle.communications.platform.persistence.Persistent";

        // write the reference checks for weak reference attributes
        Collection<AttributeDef> attrs = def.getAttributes();
        Iterator<AttributeDef> it = attrs.iterator();
        while ( it.hasNext() )
        {
            AttributeDef attr = it.next();
            if ( attr.isEnumAttr() )
                continue;
            if ( attr.isWeakReference() )
            {
                if ( isMaster )
                {
                    // Attribute "owner" gives public boolean ownerReferences ( ...Persistent obj
                    // ).
                    writer.println( "    public boolean " + attr.getName() + "References ( " + persistentIntf + " obj )" );
                    writer.println( "    {" );
                    writer.println( "        if (BusinessInteractionUtils.hasVersion(this))" );
                    writer.println( "            return biVersion." + attr.getName() + "References( obj );" );
                    writer.println( "        return super."
                            + attr.getName()
                            + "References( obj );" );
                    writer.println( "    }" );
                    writer.println();
                }
            }
            else
            {
                String attrName = attr.getName();
                if ( forSuperClass )
                {
                    if ( attrName != null
                            && ( attrName.equals( "lastModifiedDate" ) || attrName.equals( "lastModifiedUser" ) ) )
                        continue;
                }
            }
        }

        // repeat for the superclass
        EntityDef parentDef = def.getSuperclass();
        // Recursion stops at the first entity with no superclass.
        if ( parentDef != null )
            generateGetterSetterImpl( writer, parentDef, isMaster, true );
    }

    /**
     * For each derived attribute, writes an assignment of its expression copied verbatim, adding a
     * semicolon when it lacks one: derived "a + b" on attribute total gives this.total = a + b; A
     * null writer or collection writes nothing.
     */
    protected void populateDerivedAttributes(PrintWriter writer, Collection<AttributeDef> attrs)
    {
        if ( writer == null || attrs == null )
            return;
        for (AttributeDef attr : attrs)
        {
            String populatedLogic = attr.getDerived();
            if ( populatedLogic == null || populatedLogic.length() == 0 )
                continue;
            writer.print( "        this." );
            writer.print( attr.getName() );
            writer.print( " = " );
            writer.print( populatedLogic );
            if ( !populatedLogic.endsWith( ";" ) )
                writer.println( ";" );
            else
                writer.println();
        }
    }

    /**
     * No extra padding.
     */
    public void generateCloneStatement(PrintWriter writer, AttributeDef attr)
    {
        generateCloneStatement( writer, attr, "" );
    }

    /**
     * Builds a temporary attribute from the given facts; it has no embedded type, so the copy is
     * chosen by type, weak-reference and enum flags alone. For a non-transient entity the copy is
     * wrapped in a test, so when dirtyFieldOnly is set only names present in dirtyMap are copied,
     * and the inner statement gets four more spaces.
     */
    public void generateCloneStatement(PrintWriter writer, EntityDef def, String attrName, String attrJavaType,
            boolean isWeakReference, boolean isEnum)
    {
        AttributeDef attr = new AttributeDef();
        attr.setName( attrName );
        attr.setJavaType( attrJavaType );
        attr.setWeakReference( isWeakReference );
        attr.setEnumAttr( isEnum );
        if ( !def.isTransient() )
        {
            writer.println( "        if (!dirtyFieldOnly || (dirtyFieldOnly && dirtyMap.get(\""
                    + attrName + "\") != null)) {" );
            generateCloneStatement( writer, attr, "    " );
            writer.println( "        }" );
        }
        else
        {
            generateCloneStatement( writer, attr );
        }

    }

    /**
     * Emits obj.setX( getX() ... ); with a copy expression chosen by type, first match wins:
     * listed primitive types assigned; cloneable or embedded types cloned with a cast; weak
     * references and enums shared; byte[] cloned; the place type and String shared behind a null
     * test; anything else through a copy constructor, so java.lang.Long count gives getCount() !=
     * null ? new java.lang.Long( getCount() ) : null.
     */
    protected void generateCloneStatement(PrintWriter writer, AttributeDef attr, String padding)
    {
        String type = attr.getJavaType();
        writer.print( padding + "        obj." );
        writer.print( setterName( attr.getName() ) );
        writer.print( "( " );
        writer.print( getterName( attr.getName() ) );
        writer.print( "()" );
        if ( !isJavaPrimitiveType( type ) )
        {
            // The cloneable test runs before the weak-reference test, so a weak reference of a
            // cloneable type is cloned.
            if ( isJavaCloneableType( type ) || attr.getEmbeddedType() != null )
            {
                writer.print( " != null ? (" );
                writer.print( type );
                writer.print( ") " );
                writer.print( getterName( attr.getName() ) );
                writer.print( "().clone() : null" );
            }
            else if ( attr.isWeakReference() )
            {
                // weak references are not copied
            }
            else if ( "byte[]".equals( type ) )
            {
                writer.print( " != null ? (" );
                writer.print( type );
                writer.print( ") " );
                writer.print( getterName( attr.getName() ) );
                writer.print( "().clone() : null" );
            }
            else if ( attr.isEnumAttr() )
            {
                // enum types are immutable
            }
            else if ( "oracle.communications.platform.entity.GeographicPlace".equals( type ) )
            {
                writer.print( " != null ? " );
                writer.print( getterName( attr.getName() ) );
                writer.print( "()  : null" );
            }
            else if ( type.equalsIgnoreCase( "String" ) || type.equalsIgnoreCase( "java.lang.String" ) )
            {
                writer.print( " != null ? " );
                writer.print( getterName( attr.getName() ) );
                writer.print( "() : null" );

            }
            else
            {
                writer.print( " != null ? new " );
                writer.print( type );
                writer.print( "( " );
                writer.print( getterName( attr.getName() ) );
                // The fallback needs the type to have a public constructor taking its own type.
                writer.print( "() ) : null" );
            }
        }
        writer.println( " );" );
    }

    protected void generateCloneStatement(PrintWriter writer, RelationshipDef rel)
    {
        generateCloneStatement( writer, rel, "" );
    }

    /**
     * Composite relationships to cloneable entities are deep-copied by casting to the DAO class,
     * calling clone and casting back to the interface; other relationships share the reference. A
     * to-many relationship with a collection type then gets a new collection of that type holding
     * the same elements, so adding or removing on the copy leaves the original's collection alone.
     */
    protected void generateCloneStatement(PrintWriter writer, RelationshipDef rel, String padding)
    {
        writer.print( padding + "        obj." );
        writer.print( setterName( rel.getName() ) );
        writer.print( "( " );
        writer.print( getterName( rel.getName() ) );
        writer.print( "()" );
        EntityDef other = rel.getOtherEntity();
        if ( other != null
                && rel.isComposite()
                && other.isCloneable() )
        {
            writer.print( " != null ? (" );
            writer.print( other.getJavaInterface() );
            writer.print( ") " );
            writer.print( " ((" );
            writer.print( getImplClassName( other ) );
            writer.print( ") " );
            writer.print( getterName( rel.getName() ) );
            writer.print( "()" );
            writer.print( ") " );
            writer.print( ".clone() : null" );
        }
        writer.println( " );" );
        // one to many relationship
        if ( rel.getCollectionType() != null )
        {
            writer.print( padding + "        if ( obj." );
            writer.print( getterName( rel.getName() ) );
            writer.println( "() != null ) {" );
            writer.print( padding + "            obj." );
            writer.print( setterName( rel.getName() ) );
            writer.print( "( new " );
            writer.print( rel.getCollectionType() );
            writer.print( "( obj." );
            writer.print( getterName( rel.getName() ) );
            writer.println( "() ) );" );
            writer.println( padding + "        }" );
        }
    }

    public void generateCloneStatement(PrintWriter writer, CollectionDef collection)
    {
        generateCloneStatement( writer, collection, "" );
    }

    /**
     * The copy gets a new collection of the declared collection and element types holding the same
     * elements, or an empty one when the original's is null, so it never holds null: ArrayList of
     * String named tags gives obj.setTags(new java.util.ArrayList<java.lang.String>(getTags())).
     */
    public void generateCloneStatement(PrintWriter writer, CollectionDef collection, String padding)
    {
        String name = collection.getAttributeName();
        writer.println( padding + "        if (" + getterName( name ) + "() != null)" + " {" );
        writer.print( padding + "            obj." );
        writer.print( setterName( name ) );
        writer.println( "(new " + collection.getCollectionType() + "<" + collection.getElementType()
                + ">(" + getterName( name )
                + "()));" );
        writer.println( padding + "        }" );

        writer.println( padding + "        else" + " {" );
        writer.print( padding + "            obj." );
        writer.print( setterName( name ) );
        writer.println( "(new " + collection.getCollectionType() + "<" + collection.getElementType()
                + ">());" );
        writer.println( padding + "        }" );
    }

    /**
     * Exact string match: "int" and "java.lang.Integer" match, while "java.lang.Long" and the
     * short name "Integer" do not.
     */
    public static boolean isJavaPrimitiveType(String type)
    {
        return javaPrimitiveTypes.contains( type );
    }

    public static boolean isJavaCloneableType(String type)
    {
        return javaCloneableTypes.contains( type );
    }

    /**
     * Recurses to the superclass first, so inherited fetch statements print before the entity's
     * own; an entity with no default fetch group adds nothing.
     */
    protected void generateDefaultFetchStatements(PrintWriter writer, EntityDef def) throws SemanticError
    {
        // generate the fetch groups for the superclass entity
        EntityDef superclass = def.getSuperclass();
        if ( superclass != null )
            generateDefaultFetchStatements( writer, superclass );
        // now generate the fetch groups for this entity
        FetchGroupDef defaultFetchGroup = def.getDefaultFetchGroup();
        if ( defaultFetchGroup != null )
        {
            generateFetchStatements( writer, def, defaultFetchGroup );
        }
    }

    /**
     * For each fetch name, dotted paths and unknown names print a warning to standard output and
     * are skipped, and an attribute wins over a relationship of the same name. The generated
     * statements load the value into a local, then call retrieve and makeTransient on pm, which
     * the enclosing generated method must have in scope.
     */
    protected void generateFetchStatements(PrintWriter writer, EntityDef def, FetchGroupDef fetchGroup)
            throws SemanticError
    {
        Collection<String> fetches = fetchGroup.getAttributes();
        Iterator<String> fIt = fetches.iterator();
        while ( fIt.hasNext() )
        {
            String fetch = fIt.next();
            // check to see if the fetch was a path
            if ( fetch.indexOf( '.' ) != -1 )
            {
                // TODO: handle fetch paths
                System.out.println( "WARNING: fetch group " + fetchGroup.getName()
                        + " has fetch path "
                        + fetch
                        + " - not implemented yet" );
                continue;
            }

            AttributeDef attr = def.getAttribute( fetch );
            RelationshipDef rel = def.getRelationship( fetch );
            if ( attr == null && rel == null )
            {
                System.out.println( "WARNING: fetch group " + fetchGroup.getName()
                        + " has unrecognized attribute "
                        + fetch );
                continue;
            }

            if ( attr != null )
            {
                writer.print( "    " );
                writer.print( attr.getJavaType() );
                writer.print( " " );
                writer.print( attr.getName() );
                writer.print( " = " );
                writer.print( getterName( attr.getName() ) );
                writer.println( "();" );

                writer.print( "    if( " );
                writer.print( attr.getName() );
                writer.print( " != null )" );
                writer.print( "    {" );

                // The collection variants are used for an attribute only when a relationship of
                // the same name has a collection type.
                if ( rel != null && rel.getCollectionType() != null )
                    writer.print( "        pm.retrieveAll( " );
                else
                    writer.print( "        pm.retrieve( " );
                writer.print( "" );
                writer.print( attr.getName() );
                writer.println( " );" );
                if ( rel != null && rel.getCollectionType() != null )
                    writer.print( "        pm.makeTransientAll( " );
                else
                    writer.print( "        pm.makeTransient( " );
                writer.print( attr.getName() );
                writer.println( " );" );
                writer.print( "    }" );
            }
            else if ( rel != null )
            {
                // The local is typed with the interface-side property type, not the DAO type.
                String relPropertyType = getRelPropertyType( rel );

                writer.print( "    " );
                writer.print( relPropertyType );
                writer.print( " " );
                writer.print( rel.getName() );
                writer.print( " = " );
                writer.print( getterName( rel.getName() ) );
                writer.println( "();" );
                writer.print( "        if( " );
                writer.print( rel.getName() );
                writer.print( " != null )" );
                writer.print( "    {" );

                writer.print( "        pm.retrieve( " );
                writer.print( "" );
                writer.print( rel.getName() );
                writer.println( " );" );
                writer.print( "        pm.makeTransient( " );
                writer.print( rel.getName() );
                writer.println( " );" );
                writer.print( "    }" );
            }
        }
    }

    /**
     * Writes makeIdentifier. Key field names come from the entity's identifier and, when a base
     * type is set, from every ancestor, with duplicates merged; no keys gives
     * BusinessIdentifierImpl with null, otherwise a static keyFieldNames array is passed. Nothing
     * is written for a null or transient entity.
     */
    protected void generateBusinessIdentifier(EntityDef def, PrintWriter writer)
    {
        if ( def == null || def.isTransient() )
            return;

        // The entity's own identifier must not be null here, while ancestors without one are
        // skipped in retrieveParentFields.
        HashSet<String> attrs = new HashSet<String>( def.getIdentifier().getAttributes() );
        if ( def.getBaseType() != null && def.getBaseType().length() > 0 )
        {
            // need to grab parent's key fields as well
            EntityDef parentDef = def.getSuperclass();
            retrieveParentFields( parentDef, attrs );
        }
        writer.println();

        if ( attrs.size() == 0 )
        {
            String identifierMethod = "    public Identifier makeIdentifier() { \n"
                    + "        return new BusinessIdentifierImpl(this, null); \n"
                    + "    } \n";

            writer.println( identifierMethod );

        }
        else
        {
            writer.print( "    private static final String[] keyFieldNames = new String[] {" );
            // Names appear in HashSet iteration order, not declaration order.
            Object[] names = attrs.toArray();
            for (int i = 0; i < names.length; i++)
            {
                if ( i > 0 )
                    writer.print( ", " );
                writer.print( "\"" + (String) names[i] + "\"" );
            }
            writer.println( "}; \n" );
            writer.println( "    public Identifier makeIdentifier() { " );
            writer.println( "        return new BusinessIdentifierImpl(this, keyFieldNames);" );
            writer.println( "    } \n" );

        }

    }

    /**
     * Adds the identifier attribute names of parentDef and of each entity above it, climbing until
     * the superclass is null; levels with no identifier or an empty one add nothing. parentDef
     * must not be null.
     */
    protected void retrieveParentFields(EntityDef parentDef, HashSet<String> attrs)
    {
        IdentifierDef id = parentDef.getIdentifier();
        if ( id != null && !id.getAttributes().isEmpty() )
        {
            for (String n : id.getAttributes())
                attrs.add( n );
        }
        EntityDef higher = parentDef.getSuperclass();
        if ( higher != null )
            retrieveParentFields( higher, attrs );
    }

    public String getExternalInterface(String internalInterface)
    {
        return getExternalInterface( config, internalInterface );
    }

    /**
     * With external interfaces disabled the input comes back unchanged, null included. Otherwise
     * the "api" segment is inserted: package a.b with class Foo gives a.b.api.Foo, and an empty
     * package gives api.Foo.
     */
    public static String getExternalInterface(Configuration config, String internalInterface)
    {
        if ( !config.getGenerateExternalInterface() )
            return internalInterface;

        if ( internalInterface == null )
        {
            return null;
        }
        JavaClassName nameHelper = new JavaClassName( internalInterface );
        String packageName = nameHelper.getPackageName();
        packageName += ( packageName.length() > 0 ? "." : "" ) + EXTERNAL_INTERFACE_SUFFIX;
        String className = nameHelper.getClassName();
        return packageName + "." + className;
    }

}
