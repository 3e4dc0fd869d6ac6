/*
 * Writes the Java source of one implementation class per generateJavaClass call, into a file under
 * the output directory's src tree that follows the implementation package. generateJavaClass first
 * fills the shared fields (def, className, packageName, writer and others), then calls a fixed
 * sequence of generate methods, each printing one slice of the class to the shared PrintWriter.
 * Embeddable entities get a short sequence that yields a "Bean" class; all others get a "DAO"
 * class carrying JPA and EclipseLink annotations, accessors, copy logic and lifecycle callbacks.
 * Later steps read fields set by earlier ones: superclass comes from generateClassHeader; attrs,
 * wfList and eoList from generatePrimitiveAttributes; collections from generateMiscAttributes;
 * relationships from generateRelationshipAttributes. The call order therefore matters, and
 * capabilityManager plugins insert extra text at fixed points.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class for generating java classes.
 */
public class ClassGenerator extends EntityGenerator {

    //------------------------------------------------------------
    // Data segment
    //------------------------------------------------------------

    public static final String DEFAULT_ENTITY_ID_GENERATOR = "PKGen";

    /**
     * The {@link EntityDef} object representing a MDF definition
     */
    protected EntityDef def;

    /**
     * The directory to put the generated class source code
     */
    protected String dir;

    /**
     * Indicating whether the entity is defined as a base class
     */
    protected boolean base;

    /**
     * The name of the interface corresponding to the class
     */
    protected String interfaceName;

    /**
     * The package of the class
     */
    protected String packageName;

    /**
     * The name of the interface corresponding to the class
     */
    protected String javaInterface;

    /**
     * The compound name of the class
     *
     * <p>A compound name is composed of package and class name.</p>
     */
    protected JavaClassName nameHelper;

    /**
     * The name of the class
     */
    protected String className;

    /**
     * The {@link PrintWriter} for writing to the Java class
     */
    protected PrintWriter writer;

    /**
     * The {@link EntityDef} of the superclass, if any
     */
    protected EntityDef superclass;

    /**
     * The lifecycle management type
     */
    protected String lifecycleType;

    /**
     * The list of {@link AttributeDef}s in the definition
     */
    protected Collection<AttributeDef> attrs;

    /**
     * The list of {@link AttributeDef}s that are of {@link WeakReferenceImpl} type
     */
    protected ArrayList<AttributeDef> wfList;

    /**
     * The list of {@link AttributeDef}s that are of Embedded Objects
     */
    protected ArrayList<AttributeDef> eoList;

    /**
     * The list of  {@link RelationshipDef}s
     */
    protected Collection<RelationshipDef> relationships;

    /**
     * The list of {@link CollectionDef}s
     */
    protected Collection<CollectionDef> collections;

    //------------------------------------------------------------
    // Constructor methods
    //------------------------------------------------------------

    /**
     * Constructor
     *
     * @param metadata the {@link MetadataContainer} that holds all the
     * entities, generators, and globals parsed from MDF files
     * @param config the {@link Configuration} object
     *
     * @throws SemanticError if any errors found
     *
     */

    public ClassGenerator(MetadataContainer metadata,
                          Configuration config)
        throws SemanticError
	{
		// Only hands the metadata and configuration to EntityGenerator; the per-entity fields stay
		// unset until generateJavaClass assigns them.
		super(metadata, config);
    }

    //------------------------------------------------------------
    // Overridden Generate methods
    //------------------------------------------------------------

    /**
     * Generate a Java class for the entity definition.
     *
     * <p>This method overrides method <code>generateJavaClass</code>
     * in the base class {@linkplain EntityGenerator}.
     * It generates source code for a Java class implementation of the
     * passed entity.</p>
     *
     * @param idef the MDF {@link EntityDef} being processed
     * @param outputdir the output directory
     * @param forceBase force the class be generated as abstract
     *
     * @throws SemanticError if any failures occurs
     *
     * @see #generateBusinessIdentifier
     * @see #generateCloneMethod
     * @see #generateCopyToMethods
     * @see #generateEmbeddable
     * @see #generateEqualsMethods
     * @see #generateClassHeader
     * @see #generateConstructors
     * @see #generateImports
     * @see #generateLifeCycleAttributes
     * @see #generateLifeCycleMethods
	 * @see #generateAdditionalPluginMethods
     * @see #generateMetaMethods
     * @see #generateMiscAttributes
     * @see #generateMiscMethods
     * @see #generateOidMethods
	 * @see #generatePackage
     * @see #generatePrimitiveAttributes
     * @see #generatePrimitiveTypeMethods
     * @see #generateRelationshipAttributes
     * @see #generateRelationshipMethods
     * @see #generateToString
     */

    @Override
    public void generateJavaClass(EntityDef idef, String outputdir, boolean forceBase)
        throws SemanticError
    {
        // initialize class level variables for using in generation methods
        def = idef;
		// These assignments must come before any generate call, because each generation step reads
		// the entity and naming state from these fields rather than from parameters.
		dir = outputdir;
		// generateClassHeader reads base, and when it is set the class is declared abstract even
		// if the definition itself is not abstract.
		base = forceBase;
        javaInterface = def.getJavaInterface();
        // nameHelper splits the interface's qualified name. Its simple name, interfaceName, is the
        // default entity name, default table name, named-query prefix and fallback join column
        // name in later steps.
        nameHelper = new JavaClassName(javaInterface);
        interfaceName = nameHelper.getClassName();
        // The target package is the definition's implementation package, not the interface's
        // package, so the generated class and its interface can live in different packages.
        packageName = def.getImplPackage();

        // Convert package name into directory name
		String fullDir = dir + File.separatorChar + "src"  + File.separatorChar +
				packageName.replace('.', File.separatorChar);

        // For example, output directory "out" and implementation package "a.b.impl" give
        // out/src/a/b/impl, built with the platform's separator character; mkdirs then creates any
        // missing levels.
        File parentDir = new File(fullDir);

        /*
         * Build the directory hierarchy if it does not exists
         */
        parentDir.mkdirs();

        // determine class name
		className = null;
		// Embeddable types become "<Name>Bean" and every other entity becomes "<Name>DAO". For
		// example, interface com.x.Account with no customized name yields AccountDAO.java.
		String postFix = "DAO";
		if( def.isEmbeddable() ) {
			postFix = "Bean";
        }

        // A customized name replaces the interface's simple name. calcClassName applies the same
        // rule with the DAO suffix, so references to other entities' classes resolve to the names
        // chosen here.
        if ( def.getCustomizedName() != null ) {
            className = def.getCustomizedName() + postFix;
        } else {
            className = nameHelper.getClassName() + postFix;
        }

        // create the generated java file and a print writer
        File out = new File(parentDir, className + ".java");

        // Progress goes to standard output, one line per generated file.
        System.out.println("writing " + out.getPath());

        FileOutputStream stream;

        // Creating the stream creates or truncates the file. If it cannot be opened, the exception
        // text goes to standard error and the method returns without writing anything and without
        // throwing SemanticError, so the caller sees no failure for this entity.
        try {
            stream = new FileOutputStream(out);
        }
        catch (FileNotFoundException x) {
            System.err.println(x.toString());
            return;
        }

        // Every generate method writes through this shared writer, so this assignment must precede
        // all of them.
        writer = new PrintWriter(stream);

        // The finally block closes the writer even when a step throws SemanticError, so the file
        // is flushed but may hold an incomplete class.
        try
        {
            // Embeddable types get only the package, imports, the @Embeddable body, clone and
            // copyTo methods. There is no entity header, no primary key and none of the JPA
            // lifecycle callbacks the DAO path adds.
            if ( def.isEmbeddable() ) {
                generatePackage();
                generateImports();
                generateEmbeddable();
                generateCloneMethod();
                generateCopyToMethods();
            } else {
                // Cleared for each entity so no value from an earlier call carries over.
                lifecycleType = null;
                // package
                generatePackage();
                // import statements
                generateImports();
                // define the class level annotation and class declaration
                generateClassHeader();
                // define necessary variables of JPA field access type
                generateMiscAttributes();
                // define primitive type attributes
                generatePrimitiveAttributes();
                // define relationship type attributes
                generateRelationshipAttributes();
                // define variables for managing lifecycle of the entity if any
                generateLifeCycleAttributes();
				// generate static methods
				generateStaticMethods();
				// generate initFieldMap method
				generateFieldMapMethod();
				// generate default constructor and/or custom constructors
				generateConstructors();
				// generate equals method
				generateEqualsMethods();
                // generate methods for getting/setting one or more fields
                // that helps identifying an entity object uniquely
                generateBusinessIdentifier(def, writer);
                // generate clone() method
                generateCloneMethod();
                // generate copyTo methods
                generateCopyToMethods();
                // generate miscellaneous methods
                generateMiscMethods();
                // generate get/set methods for primitive type attributes
                generatePrimitiveTypeMethods();
                // generate get/set methods, including a wrapper method if needed
                // for relationship type attributes
                generateRelationshipMethods();
                // generate getOid() and optionally setOid, and isTransient methods
                generateOidMethods();
                // generate methods for managing the lifecycle of the entity if any
                generateLifeCycleMethods();
                // generate toString() method
				generateToString();
				// generate methods from MetaDataContainer
				generateMetaMethods();
				// generate additional methods later on
				generateAdditionalPluginMethods();
            }
            // Closes the generated class body. The opening brace comes from generateClassHeader or
            // generateEmbeddable, and every other step writes only members.
            writer.println("}");
        }
		finally {
			// Closing the PrintWriter also closes the underlying FileOutputStream.
			writer.close();
		}
    }

    /**
     * Writes the package statement to the generated Java class.
     *
     * @see #generateJavaClass
     */

    protected void generatePackage() {
        // A banner comment naming the file comes first, then the package statement. className must
        // already be set by generateJavaClass.
        writer.println("/*");
        writer.print(" * ");
        writer.print(className);
        writer.println(".java");
        writer.println(" * ");
        // A fixed marker line in every generated file's banner.
        writer.println(" * [CODE-GENERATED]");
        writer.println(" */");
        writer.print("package ");
        writer.print(packageName);
        writer.println(";");
        writer.println();
    }

    /**
     * Writes the import statements to the generated Java class.
     *
     * @see #generateJavaClass
     */

    protected void generateImports() {
        // Transient entities are not mapped by JPA, so the javax.persistence and EclipseLink
        // annotation imports are written only for persistent ones. The platform annotation and
        // persistence imports that follow are written in both cases.
        if ( !def.isTransient() ) {
            writer.println("import javax.persistence.*;");
            writer.println("import org.eclipse.persistence.annotations.*;");
            writer.println();
        }

        writer.println("import oracle.communications.platform.annotations.*;");
        writer.println();

        writer.println("import oracle.communications.platform.persistence.*;");
        writer.println("import oracle.communications.platform.persistence.impl.*;");
        writer.println();

        // Import all the external classes required by the generated entity.

        Collection<String> imports = def.getImports();
        // Entity-specific imports are written in the collection's iteration order, one statement
        // each, with no filtering or de-duplication.
        Iterator<String> it = imports.iterator();

        while (it.hasNext()) {
            String importType = it.next();
            writer.print("import ");
            writer.print(importType);
            writer.println(";");
        }

        writer.println();
    }

	protected void generateEmbeddable() throws SemanticError {
		if ( !def.isEmbeddable() ) return;

        writer.println("@Embeddable");
        writer.println("public class " + def.getName() + "Bean" +
                "  implements " + def.getJavaInterface() + " {");

		// The serialVersionUID is the entity version from the definition, so changing that version
		// changes the serialization id of the generated class.
		writer.println("    private static final long serialVersionUID = " + def.getVersion() + "L;");

		// define primitive type attributes
		generatePrimitiveAttributes();
		// generate methods for each primitive attribute
		generatePrimitiveTypeMethods();
		// Separates the accessors from the postLoad method that follows.
		writer.println();

		// This postLoad carries no JPA annotation. A containing entity's generated postLoad calls
		// it for each embedded attribute collected in eoList (see generateLifeCycleMethods).
		writer.println("    public void postLoad() {");

		// wfList was just rebuilt by generatePrimitiveAttributes, so this loop sees this type's
		// weak references. The generated code recreates each reference object and restores it from
		// the companion fields <name>Class and <name>Ref, but only when a class is present and the
		// id is positive. For attribute "owner", ownerClass and ownerRef are read.
		if(wfList != null && wfList.size() > 0) {
            for(AttributeDef attr : wfList) {
				writer.println("        this." + attr.getName() + " = new " + attr.getWeakReferenceImpl() + "();");
				writer.println("        if ( this." + attr.getName() + "Class != null && this." + attr.getName() + "Ref > 0 ) {");
				writer.println("            this." + attr.getName() + ".setKlass( this." + attr.getName() + "Class );");
				writer.println("            this." + attr.getName() + ".setRef( this." + attr.getName() + "Ref );");
				writer.println("        }");
            }
        }

		writer.println("    }");
	}

    /**
     * Writes the class header of the generated Java class.
     *
     * <p>The class header consists of the annotation for the
     * declaration: some attributes may propagate from the super class
     * if the class is a subclass of a parent class.</p>
     *
     * @throws SemanticError if the defined inheritance strategy is invalid
     *
     * @see #generateJavaClass
     */

    protected void generateClassHeader() throws SemanticError {

        // Every class-level annotation below is written only for persistent entities. The class
        // declaration after this block is written for transient ones too.
        if( !def.isTransient() ) {

                // Null means the definition names no inheritance strategy. Roots then default to
                // JOINED, while subclasses write no @Inheritance at all.
                String hierarchyStrategy = def.getHierarchyStrategy();
                String entityName = interfaceName;

                // The JPA entity name is the customized name when one is given, otherwise the
                // interface's simple name.
                if ( def.getCustomizedName() != null ) {
					entityName = def.getCustomizedName();
				}

                // An optional cache-policy annotation from static configuration, written verbatim
                // after '@' ahead of every other annotation.
                if(Configuration.mergeIntoSharedCachePolicy != null) {
                    writer.println("@" + Configuration.mergeIntoSharedCachePolicy);
                }

				// entity customed annotations
				writeAnnotations(writer, def.getAnnotations(), null);

                // The definition's own annotations come just before this, so they precede @Entity
                // in the output.
                writer.println("@Entity(name=\"" + entityName + "\")");

                // The table name defaults to the interface's simple name, and the schema attribute
                // is added only when the definition gives one. Example: interface Account with
                // schema S gives @Table(name="Account", schema="S").
                String tableName = def.getTableName();
                if(tableName == null) {
                    tableName = interfaceName;
                }

                writer.print("@Table(name=\"" + tableName + "\"");
                if(def.getDbSchema() != null) {
                    writer.print(", schema=\"" + def.getDbSchema() + "\"");
                }
                writer.println(")");

                // Every persistent entity, root or subclass, gets the same EclipseLink customizer
                // class.
                writer.println("@Customizer(oracle.communications.platform.persistence.impl.PomsCustomizer.class)");

                // Only a root entity declares the inheritance strategy (JOINED by default), the
                // discriminator column and the lifecycle listener. Subclasses inherit these and
                // write @Inheritance only when they give their own strategy.
                if(def.getSuperclass() == null) {
                    if(hierarchyStrategy != null) {
                        defineHierarchyStrategy(hierarchyStrategy);
                    } else {
                        writer.println("@Inheritance(strategy=InheritanceType.JOINED)");
                    }
                    // The discriminator column name is upper-cased and typed as a 255-character
                    // string. getDiscriminatorName must not be null here, since toUpperCase is
                    // called on it.
                    writer.println("@DiscriminatorColumn(name=\"" + def.getDiscriminatorName().toUpperCase()
                        + "\", discriminatorType=DiscriminatorType.STRING, length=255)");

                    writer.println("@EntityListeners(oracle.communications.platform.persistence.impl.JpaEntityLifeCycleEventListener.class)");
                } else {
                    if(hierarchyStrategy != null) {
                        defineHierarchyStrategy(hierarchyStrategy);
                    }
                }

                // With no explicit discriminator, the generated class name is used, for example
                // "AccountDAO". generateLifeCycleMethods applies the same default when filling the
                // field at load and insert time.
                String discriminator = def.getDiscriminator();
                if(discriminator == null) {
                    discriminator = className;
                }
                // Because && binds tighter than ||, this means: a root gets @DiscriminatorValue
                // only when it is not abstract, and every subclass gets one whether abstract or
                // not.
                if(def.getSuperclass() == null && !def.isAbstract() || def.getSuperclass() != null) {
                    writer.println("@DiscriminatorValue(value=\"" + discriminator + "\")");
                }
                // add @org.eclipse.persistence.annotations.Cache annotation
				CacheDef cache = def.getCache();
				// The EclipseLink @Cache annotation is written only when the definition has a
				// cache element. Type and coordination type are printed as enum constant names, so
				// they must match EclipseLink's CacheType and CacheCoordinationType constants.
				if ( cache != null ) {
					writer.println("@org.eclipse.persistence.annotations.Cache (");
					writer.println("    type = CacheType." + cache.getType() + ",");
					writer.println("    size = " + cache.getSize() + ",");
					writer.println("    shared = " + cache.isShared() + ",");
					writer.println("    expiry = " + cache.getExpiry() + ",");
					// expiryTimeOfDay is added only when a time of day was specified; otherwise
					// only the numeric expiry is written.
					if ( cache.isExpirySpecified() ) {
						writer.println("    expiryTimeOfDay = @TimeOfDay(hour=" + cache.getExpiryHour() +
									", minute=" + cache.getExpiryMinute() +
									", second=" + cache.getExpirySecond() +
									", millisecond=" + cache.getExpiryMillisecond() + "), ");
					}
					writer.println("    alwaysRefresh = " + cache.isAlwaysRefresh() + ",");
					writer.println("    refreshOnlyIfNewer = " + cache.isRefreshOnlyIfNewer() + ",");
					writer.println("    disableHits = " + cache.isDisableHits() + ",");
					writer.println("    coordinationType = CacheCoordinationType." + cache.getCoordinationType() + ")");
				}

				// add @org.eclipse.persistence.annotations.Converter definition
				Collection<AttributeDef> attrs = def.getAttributes();
				// A local attrs shadows the field here. One encrypted attribute is enough to
				// declare the named converter once on the class, and the field-level
				// @Convert("ConverterEncrypt") that generatePrimitiveAttributes writes refers to
				// it by that name.
				boolean genConverter = false;
				for ( AttributeDef attr : attrs ) {
					if ( attr.isEncrypted() ) {
						genConverter = true;
					}
				}
				if ( genConverter ) {
					writer.println("@org.eclipse.persistence.annotations.Converter(name=\"ConverterEncrypt\", "
					                              + "converterClass=oracle.communications.platform.security.ConverterEncrypt.class)");
				}

				// getNamedQueries must return a non-null map. Queries are wrapped in one
				// @NamedQueries block, with firstQuery deciding whether to open it or print the
				// separating comma. Each name is prefixed with the interface name, for example
				// "Account.findByName", and the query text is copied between double quotes
				// unchanged.
				Map<String, String> namedQueries = def.getNamedQueries();
				if(namedQueries.size() > 0) {
					Set<String> names = namedQueries.keySet();
					boolean firstQuery = true;
					for(String name : names) {
						String query = namedQueries.get(name);
						if(firstQuery) {
							firstQuery = false;
							writer.println("@NamedQueries({");
						} else {
							writer.println(",");
						}
						writer.print("    @NamedQuery(name=\"" + interfaceName + "." + name + "\", " +
									 "query=\"" + query + "\")");
					}
					writer.println();
					writer.println("})");
				}

				// Each index's columns are collected as "\"A\",\"B\"," and deleteCharAt drops the
				// trailing comma to give "\"A\",\"B\"". An index therefore needs at least one
				// column, because an empty list makes deleteCharAt(-1) throw
				// StringIndexOutOfBoundsException.
				List<CompositeIndexDef> compositeIndexes = def.getCompositeIndexes();
				if(compositeIndexes != null && compositeIndexes.size() > 0) {
					boolean firstCompositeIndex = true;
					for(CompositeIndexDef compositeIndex : compositeIndexes) {
						String name = compositeIndex.getName();
						String unique = compositeIndex.getUnique();
						StringBuffer columnNameString = new StringBuffer();
						List<String> columnNames = compositeIndex.getColumnNames();
						for(String columnName : columnNames) {
							columnNameString.append("\"" + columnName + "\","); 
						}
						
						if(firstCompositeIndex) {
							firstCompositeIndex = false;
							writer.println("@CompositeIndexList( compositeIndex={");
						} else {
							writer.println(",");
						}
						writer.print("    @CompositeIndex(name=\"" + name + "\", " +
									 "unique=\"" + unique + "\"," + 
									 "columnNames={" + columnNameString.deleteCharAt(columnNameString.length() - 1).toString() + "})");
					}
					writer.println();
					writer.println("})");
				}

				// Function indexes follow the composite-index layout: one list annotation,
				// comma-separated entries, and the trailing comma of the function list removed,
				// which likewise needs at least one function per index.
				List<FunctionIndexDef> functionIndexes = def.getFunctionIndexes();
				if(functionIndexes != null && functionIndexes.size() > 0) {
					boolean firstFunctionIndex = true;
					for(FunctionIndexDef functionIndex : functionIndexes) {
						String name = functionIndex.getName();
						String unique = functionIndex.getUnique();
						StringBuffer functionString = new StringBuffer();
						List<String> functions = functionIndex.getFunctions();
						for(String function : functions) {
							functionString.append("\"" + function + "\","); 
						}
						
						if(firstFunctionIndex) {
							firstFunctionIndex = false;
							writer.println("@FunctionIndexList( functionIndex={");
						} else {
							writer.println(",");
						}
						writer.print("    @FunctionIndex(name=\"" + name + "\", " +
									 "unique=\"" + unique + "\"," + 
									 "functions={" + functionString.deleteCharAt(functionString.length() - 1).toString() + "})");
					}
					writer.println();
					writer.println("})");
				}
        }
		// Either an abstract definition or the forceBase argument to generateJavaClass makes the
		// generated class abstract.
		if ( def.isAbstract() || base ) {
			writer.print("public abstract class ");
		}
		else {
			writer.print("public class ");
		}

		// The class name goes on its own line, so the extends and implements clauses follow on
		// indented lines.
		writer.println(className);

		// The superclass field is set here and read by generateMiscAttributes,
		// generateFieldMapMethod, generateConstructors, generateOidMethods and
		// generateLifeCycleMethods, so this header step must run before them.
		superclass = def.getSuperclass();
		if ( superclass != null ) {
			// A superclass marked not extendable stops generation with SemanticError after "public
			// class X" has already been written. The finally block in generateJavaClass still
			// closes the file.
			if(!superclass.isEntityExtendable()) {
				throw new SemanticError(def.getName() + " cannot extend from superclass " + superclass.getName() + " " +
							"which is marked not extendable.");
			}

			// Without a custom implementation class, the superclass is named as implementation
			// package + interface simple name + "DAO", for example a.b.impl.PartyDAO.
			JavaClassName superclassHelper = new JavaClassName(superclass.getJavaInterface());
			writer.print("    extends ");

			if ( superclass.getCustomImplementationClass() == null )
			{
				writer.print(superclass.getImplPackage());
				writer.print('.');
				String superClassName = superclassHelper.getClassName();
				writer.print(superClassName);
				writer.println("DAO");
			}
			else
			{
				// A custom implementation class given by the superclass's definition is used
				// verbatim as the extends target.
				writer.println ( superclass.getCustomImplementationClass() );
			}

		}
		else if(!def.isTransient()) {
			// Persistent roots extend PersistentImpl. Transient roots get no extends clause.
			writer.println("    extends oracle.communications.platform.persistence.impl.PersistentImpl ");
		}
		// The line is left open so capabilityManager can append further interfaces to the
		// implements list before the opening brace.
		writer.print("    implements " + javaInterface);
		capabilityManager.addImplementedInterface(writer, def);
		writer.println();
		// Opens the class body that generateJavaClass closes after the last step.
		writer.println("{");
    }

    /**
     * Define the inheritance strategy for the generated Java class.
     *
     * <p>Subclasses can configure differently from their parent class.</p>
     *
     * @param hierarchyStrategy the inheritance strategy
     *
     * @throws SemanticError if the hierarchyStrategy is invalid
     *
     * @see #generateClassHeader
     *
     */

    protected void defineHierarchyStrategy(String hierarchyStrategy)
        throws SemanticError
    {
        // Null is a no-op. Only the exact lower-case strings "single" and "join" are accepted,
        // mapping to SINGLE_TABLE and JOINED; any other value throws SemanticError naming the
        // entity.
        if ( hierarchyStrategy == null ) return;

        if("single".equals(hierarchyStrategy)) {
            writer.println("@Inheritance(strategy=InheritanceType.SINGLE_TABLE)");
        } else if("join".equals(hierarchyStrategy)) {
            writer.println("@Inheritance(strategy=InheritanceType.JOINED)");
        } else {
            throw new SemanticError(def.getName() + " is declared with an invalid hierarchy strategy " + hierarchyStrategy);
        }
    }

    /**
     * Generate fields that are pre-defined as part of the generated
     * class's structure.
     *
     * @throws SemanticError if need to throw
     *
     * @see #generateJavaClass
     * @see  #generateAdditionalPluginMethods
     */

    protected void generateMiscAttributes() throws SemanticError {
        // add serialVersionUID

		if ( !def.isAbstract() ) {
	        // Abstract classes get no serialVersionUID here. The value is the definition's version
	        // as a long literal, for example 3 becomes 3L.
	        writer.print("    private static final long serialVersionUID = ");
			writer.print(def.getVersion());
			writer.println("L;");
		}

        // generate the populated field map

        if(Configuration.generatePopulatedFieldMap) {
            // Declared in every generated class, root or subclass, as a private static map, so
            // each class in a hierarchy has its own name table that its initFieldMaps fills.
            writer.println("    private static java.util.HashMap< String, String> _fieldNamesMap =  new java.util.HashMap< String, String >();");
        }

        // generate static variables if any

        Collection<StaticVariableDef> staticVariables = def.getStaticVariables().values();
        // A static variable missing its name, type or visibility is skipped without any error.
        for(StaticVariableDef variable : staticVariables) {
            if(variable.getName() == null || variable.getType() == null || variable.getVisibility() == null) {
                continue;
            }

            // A null value means the variable is an array built from its element list; otherwise a
            // scalar is written with its value as the initializer.
            List<String> elements = variable.getElements();
            if(variable.getValue() == null) {
                // For String types the quotes are placed around each element as it is printed.
                // Elements [x, y] produce new String[] {"x", "y"}, while other types print the
                // elements bare, for example {1, 2}.
                writer.print("    " + variable.getVisibility() + " static " + variable.getType() + "[] " + " " + variable.getName());
                writer.print(" = new " + variable.getType() + "[] {");
                boolean first = true;
                boolean isStringType = false;
                if("String".equals(variable.getType()) || "java.util.String".equals(variable.getType())) {
                    isStringType = true;
                }
                for(String element : elements) {
                    if(isStringType) {
                        writer.print("\"");
                    }
                    if(first) {
                        first = false;
                    } else {
                        writer.print(", ");
                        if(isStringType) {
                            writer.print("\"");
                        }
                    }
                    writer.print(element);
                }
                if(isStringType) {
                    writer.print("\"");
                }
                writer.println("};");

            } else {
            // The value is pasted as the initializer as-is, so a string value must already include
            // its quotes.
            writer.println("    " + variable.getVisibility() + " static " + variable.getType() + " " + variable.getName() + " = " +
                                  variable.getValue() + ";");
            }
        }

        // generate "oid" attribute

        if ( superclass == null ) {
            // Only roots declare the cached oid and the populated-field map; subclasses inherit
            // both. The oid is @Transient, so getOid derives it from the primary key rather than
            // loading it.
            if(!def.isTransient()) {
                writer.print("    ");
                writer.print("@Transient ");
                writer.println("protected String oid = null;");
            }
            if(Configuration.generatePopulatedFieldMap) {
                writer.print("    ");
                if(!def.isTransient()) {
                    writer.print("@Transient ");
                }

                // This instance-level map records, per field key, whether the field has been
                // populated; isPopulated and unpopulate in generateFieldMapMethod read and reset
                // it.
                writer.println("protected java.util.HashMap< String, Boolean > _populatedFieldMap = new java.util.HashMap< String, Boolean >();");
            }
        }

        // generate private attributes for collections if any

        collections = def.getCollections();
        // The header comment is skipped for an empty collection list, but the loop below iterates
        // the collection regardless, so getCollections must not return null.
        if(collections != null && collections.size() > 0) {
        writer.println();
        writer.println("    // Collections");
        }

        for(CollectionDef collection : collections) {
            // The declared type uses the collection interface and the initializer uses the
            // concrete type. For example, interface java.util.List, type java.util.ArrayList and
            // element String give a java.util.List<String> field initialised with a new
            // java.util.ArrayList<String>().
            String intfType = collection.getCollectionInterface() + "<" + collection.getElementType() + ">";
            String javaType = collection.getCollectionType() + "<" + collection.getElementType() + ">";
            String columnName = collection.getElemColumn();
            // VALUE0 is the value column when the definition names none.
            if(columnName == null) {
                columnName = "VALUE0";
            }
            if(!def.isTransient()) {
			// Each collection is stored lazily in its own table named
			// "<InterfaceName>_<attribute>", for example Account_tags.
			writer.println("    @BasicCollection(fetch=FetchType.LAZY, valueColumn=@Column(name=\"" + columnName + "\"))");
            writer.println("    @org.eclipse.persistence.annotations.CollectionTable(name=\""
                           + interfaceName + "_" + collection.getAttributeName() + "\")");
            }

            writer.println("    private " + intfType + " " + collection.getAttributeName() + " = new " + javaType + "();");

        }

        // Field-extensible entities get a string-to-string map, persisted in a table
        // "<InterfaceName>_fields" with key column KEY0 and value column VALUE0.
        if(def.isFieldExtensible()) {
            writer.println();
            // generate private attribute for field-extensible

            writer.println("    // FieldExtensible");
            
            if(!def.isTransient()) {
                writer.println("    @BasicMap(fetch=FetchType.LAZY, keyColumn=@Column(name=\"KEY0\"), valueColumn=@Column(name=\"VALUE0\"))");
                writer.println("    @org.eclipse.persistence.annotations.CollectionTable(name=\"" + interfaceName + "_" + "fields" + "\")");
            }
			writer.println("    private java.util.Map<String, String> fields = new java.util.HashMap<String, String>();");
        }

        // generate extendedAttributes attribute

        if ( superclass == null && !def.isTransient() ) {
            // Only persistent roots declare extendedAttributes. It is @Transient, so never stored,
            // and starts null; the accessors from generateMiscMethods create the map on first use.
            writer.println();
            writer.println("    @Transient protected java.util.Map<String, Object> extendedAttributes;");
        }
    }

    /**
     * Get the entity object identifier generator defined in def
     *
     * @return the entity object identifier generator
     *
     * @throws SemanticError if an invalid entity id generator is specified
     */

    protected String getEntityIdGenerator() throws SemanticError {
        // PKGen is the default and is not looked up. A non-empty custom generator must be
        // registered in the metadata container, or SemanticError is thrown. An empty string counts
        // as no generator.
        String generator = DEFAULT_ENTITY_ID_GENERATOR;
        if ( def.getGenerator() != null && def.getGenerator().length() > 0	) {
            generator = def.getGenerator();
            if(metadata.getGenerator(generator) == null) {
                throw new SemanticError(def.getName() + " is declared with an invalid entity id generator " + generator);
            }
        }
        return generator;

    }

	/**
	 * Writes the field declarations for the entity's attributes and rebuilds the attrs, wfList and
	 * eoList fields that later steps depend on. Roots also get the key, discriminator and version
	 * fields.
	 */
	protected void generatePrimitiveAttributes() throws SemanticError {
		// Primary key, discriminator and version fields exist only on persistent, non-embeddable
		// roots; subclasses and embeddables inherit or do without them.
		if ( def.getSuperclass() == null
				&& !def.isTransient()
				&& !def.isEmbeddable() ) {
		        writer.println();
		        writer.println("    // Primary key");
		        writer.println("    @Id");
				String generator = getEntityIdGenerator();
		        // Identity strategy with the generator name from getEntityIdGenerator, which may
		        // throw SemanticError for an unknown custom generator.
		        writer.println("    @GeneratedValue(strategy=GenerationType.IDENTITY, generator=\"" + generator + "\")");
		        // The key is a long named by the definition. getOid treats the value 0 as "not yet
		        // assigned".
		        writer.println("    protected long " + def.getPrimaryKey() + ";");
		        writer.println("    protected String " + def.getDiscriminatorName() + ";");
		        writer.println();
		        writer.println("    // Optimistic locking");
		        // entityVersion drives optimistic locking. Generated isTransient also treats a
		        // detached object whose version is still 0 as never stored.
		        writer.println("    @Version");
		        writer.println("    protected int entityVersion;");

				// An entity implementing SearchPolicyEnabled gets a synthetic transient attribute
				// "searchPolicy" appended to its definition's attribute list. Because def itself
				// changes, later steps that read def.getAttributes() also see it, and its flags
				// make generatePrimitiveTypeMethods emit accessors for it despite it being
				// transient.
				if(def.getSuperinterfaces().contains(
                "oracle.communications.platform.persistence.SearchPolicyEnabled")){
					AttributeDef attr = new AttributeDef();
					attr.setTransient(true);
					attr.setName("searchPolicy");
					attr.setJavaType("SearchPolicy");
					attr.setShouldBeCopiedAsTransientVariable(true);
					attr.setShouldHaveAccessorForTransientVariable(true);
					def.getAttributes().add(attr);
				}
		}

        // Separates the key fields from the attribute fields.
        writer.println();

        // attrs is set here and read by generateFieldMapMethod, generateCopyToMethods and
        // generatePrimitiveTypeMethods, so this step must run before them.
        attrs = def.getAttributes();

        // Both lists are rebuilt for each entity so entries from an earlier definition are not
        // carried over.
        wfList = new ArrayList<AttributeDef>();
		eoList = new ArrayList<AttributeDef>();
        Iterator<AttributeDef> it = attrs.iterator();

        while (it.hasNext()) {
            AttributeDef attr = it.next();

			// Embedded-object attributes are collected in eoList, and the generated postLoad calls
			// postLoad on each one that is non-null. The getJavaType result is not kept here.
			if ( attr.getEmbeddedType() != null ) {
				attr.getJavaType(metadata, def);
				eoList.add(attr);
			}

			// Refers to the converter that generateClassHeader declares on the class whenever any
			// attribute is encrypted.
			if ( attr.isEncrypted() ) {
				writer.println("    @org.eclipse.persistence.annotations.Convert(\"ConverterEncrypt\")");
			}

            // Only indexed attributes that are not unique get the non-unique @ColumnIndex here.
            if(attr.isIndexed() && !attr.isUniqueIndex()) {
                writer.println("    @ColumnIndex(unique=false)");
            }
			
            // A weak reference becomes a field of the WEAK_REFERENCE_IMPL type initialised with
            // the attribute's implementation. It is @Transient on persistent entities, and it is
            // listed in wfList so postLoad can rebuild it from its stored class and id.
            if(attr.isWeakReference()) {
                writer.print("    ");
                if(!def.isTransient()) {
                    writer.print("@Transient ");
                }
                writer.println("private " + AttributeDef.WEAK_REFERENCE_IMPL + " " + attr.getName() + " = new " + attr.getWeakReferenceImpl() + "();");
                wfList.add(attr);
            } else if (attr.isSpatial()) {
				writeAnnotations(writer, attr.getAnnotations(), "    ");
			    writer.println("    @org.eclipse.persistence.annotations.Convert(value=\"JGeometry\")");
		        writer.println("    @Column(columnDefinition=\"MDSYS.SDO_GEOMETRY\")");
			    writer.println("    @StructConverter(name=\"JGeometry\", converter=" +
					  "\"oracle.communications.platform.persistence.converters.PomsJGeometryConverter\")");
				if(attr.isLazy()) {
					writer.println("    @Basic(fetch=FetchType.LAZY) ");
				}
		        writer.println("    private oracle.spatial.geometry.JGeometry " + attr.getName() + ";");
            } else {
				/*
				 * Define the member variable here
				 */
				writePrivateField(writer, attr, def);
            }
        }

        // Plugins append their own fields after all attribute fields.
        capabilityManager.pluginAttributes(writer, def);
    }


    /**
     * Define relationship attributes in the generated Java class
     *
     * @throws SemanticError if the relationship does not have a defined inverse
     *
	 * @see #generateJavaClass
     */

    protected void generateRelationshipAttributes() throws SemanticError {
        // The relationships field is set here and reused by generateFieldMapMethod.
        // generateRelationshipMethods and generateLifeCycleMethods reload it from def themselves.
        relationships = def.getRelationships();
        Iterator<RelationshipDef> it = relationships.iterator();
        while (it.hasNext()) {
            RelationshipDef rel = it.next();

			writeAnnotations(writer, rel.getAnnotations(), "    ");

            RelationshipDef otherSide = rel.getOtherSide();
			EntityDef otherEntity = rel.getOtherEntity();
			String collectionType = rel.getCollectionType();
			String cltnInterface = rel.getCollectionInterface();
			String otherIntfName = null;
			boolean otherEntityIsTransient = false;
            boolean isArrayList = false;
			// The declared element or property type is the other entity's relationship interface
			// when it has one, otherwise its Java interface. getOtherEntity must be non-null here.
			String relIntf = rel.getOtherEntity().getRelationshipInterface();
			String cascadeTypes = null;
            // Dependent relationships also cascade REMOVE, and cascadeRefresh adds REFRESH. A
            // dependent relationship with refresh gives
            // "CascadeType.MERGE,CascadeType.PERSIST,CascadeType.REMOVE,CascadeType.REFRESH".
            if(rel.isDependent()) {
                cascadeTypes = "CascadeType.MERGE,CascadeType.PERSIST,CascadeType.REMOVE";
            } else {
                cascadeTypes = "CascadeType.MERGE,CascadeType.PERSIST";
            }

            if(rel.isCascadeRefresh()) {
                cascadeTypes = cascadeTypes + ",CascadeType.REFRESH";
            }

			// Relationships are lazy unless the definition asks for eager loading.
			String fetchType = "LAZY";
			if ( !rel.isLazyLoaded() ) {
				fetchType = "EAGER";
			}

			// Determine the relationship's property type

			if ( relIntf == null ) {
				relIntf = rel.getOtherEntity().getJavaInterface();
			}

			// isArrayList needs both a collection type and the exact interface name
			// java.util.List. It selects the list wrapper and the extra order-by constructor
			// argument below.
			if ( collectionType != null
				 && cltnInterface != null
				 && "java.util.List".equals(cltnInterface) ) {
				isArrayList = true;
			}

			// otherIntfName is the other entity's simple interface name and serves as the inverse
			// join column fallback. otherEntityIsTransient turns the mapping into @Transient.
			if ( otherEntity != null ) {
				JavaClassName otherNameHelper = new JavaClassName(otherEntity.getJavaInterface());
				otherIntfName = otherNameHelper.getClassName();
				otherEntityIsTransient = otherEntity.isTransient();
			}

			// This branch handles single-valued references; the else branch handles
			// collection-valued ones.
			if ( collectionType == null ) {
				// here starts non-collection type of relationships
				if ( !def.isTransient() ) {
					// @Transient is printed without a line break, so the field declaration
					// continues on the same line. Annotations end with println, which is why only
					// that path gets the four-space indent below.
					if ( rel.isDerived() || otherEntityIsTransient ) {
						writer.print("    @Transient ");
					}
					else {
						// A unidirectional single reference maps as @OneToOne owning a join column
						// named by calcJoinColumnName(RelationshipDef).
						if ( rel.isSingleEnded() && !rel.isCardinalityMany() ) {
							writer.println("    @OneToOne(cascade={" + cascadeTypes + "}, " +
							                     "fetch=FetchType." + fetchType + ")");

							// column is guaranteed to have a name for single-ended since
							// it is taken at least from relationship's name

							writer.println ("    @JoinColumn(name=\"" + calcJoinColumnName(rel) + "\")");
						}
						else if ( rel.isOne2One() ) {
							// For a two-sided 1:1, the inverse-owner side holds the join column
							// and the other side uses mappedBy with the owner's field name, so
							// only one table carries the foreign key.
							if ( rel.isInverseOwner() ) {
								writer.println("    @OneToOne(cascade={" + cascadeTypes + "}, " +
								                             "fetch=FetchType." + fetchType + ")");

                            	writer.println ("    @JoinColumn(name=\"" + calcJoinColumnName(rel) + "\")");
							}
							else {
								writer.println("    @OneToOne(mappedBy=\"" + rel.getOtherSide().getName() + "\", cascade={" +
								                            cascadeTypes + "}, fetch=FetchType." + fetchType + ")");
							}
						}
						else if( rel.isMany2One() ) {
								// targetEntity names the other entity's generated implementation
								// class, because the declared field type is an interface that JPA
								// cannot map on its own.
								writer.println("    @ManyToOne(targetEntity=" + getImplClassName(rel.getOtherEntity()) + ".class, "+
											   "fetch=FetchType." + fetchType + ")");

								// column is guaranteed to have a name for non-collection
								// type since at least relationship name is used

								writer.println ("    @JoinColumn(name=\"" + calcJoinColumnName(rel) + "\")");
						}

						// For 1:1 or N:1 relationship
						// generate an annotation that requires Eclipselink to delete
						// the dependent entity when it is removed from the parent

                        if( rel.isDependent() ) {
							// @PrivateOwned lets EclipseLink delete the dependent object when it
							// is removed from this reference.
							writer.println ("    @PrivateOwned");
                        }

                        // generateOrderByAnnotation writes only for List-typed collections, so
                        // nothing is added on this single-valued path.
                        generateOrderByAnnotation(rel);

					}
				}

				// Aligns the declaration with the annotation lines written just before it.
				if ( !rel.isDerived() && !otherEntityIsTransient ) {
					writer.print("    ");
				}

				// For 1:1 or N:1 relationship
				// the property type for the internal reference is the
				// same as the external property's type

				writer.print("private ");
				// For single references, the field type matches the property type from
				// getRelPropertyTypeForImpl.
				writer.print(getRelPropertyTypeForImpl(rel));
			}
			else { // end of if ( collectionType == null ) ...
				// Here starts collection type of relatinships

				String joinColumn = null;
				String inverseJoinColumn = null;

				// The inverse join column is the explicit element column, else the other entity's
				// table name, else its simple interface name.
				if ( rel.getElemColumn() != null ) {
					inverseJoinColumn = rel.getElemColumn();
				}
				else if ( otherEntity.getTableName() != null ) {
					inverseJoinColumn = otherEntity.getTableName();
				}
				else {
					inverseJoinColumn = otherIntfName;
				}

				// The join column is the explicit reference column, else this entity's table name,
				// else its interface name. For example, Account with no table name referencing
				// Contact with table CONTACT_T gives joinColumns ACCOUNT and inverseJoinColumns
				// CONTACT_T once upper-cased below.
				if ( rel.getRefColumn() != null ) {
					joinColumn = rel.getRefColumn();
				}
				else if ( def.getTableName() != null ) {
					joinColumn = def.getTableName();
				}
				else {
					joinColumn = interfaceName;
				}

				// Transient entities get no mapping annotations on their collections.
				if ( !def.isTransient() ) {
					if ( rel.isDerived() || otherEntityIsTransient ) {
						writer.println("    @Transient");
					}
					else {
						// A unidirectional collection with a join table maps as @ManyToMany
						// through that table. Without one it maps as @OneToMany with a foreign key
						// in the other entity's table that references ENTITYID.
						if ( rel.isSingleEnded() && rel.isCardinalityMany() ) {
							if ( rel.getCollectionType() != null && rel.getJoinTable() != null ) {
								writer.println("    @ManyToMany(cascade={" + cascadeTypes + "}, " +
										                        "fetch=FetchType." + fetchType + "," );
								writer.println("            " + "targetEntity=" +
											                         getImplClassName(rel.getOtherEntity()) + ".class)");
								writer.println("    @JoinTable(name=\"" + rel.getJoinTable().toUpperCase() + "\", " +
												 "joinColumns=@JoinColumn(name=\"" + joinColumn.toUpperCase() + "\"), " +
												 "inverseJoinColumns=@JoinColumn(name=\"" + inverseJoinColumn.toUpperCase() + "\"))");
							}
							else {
								 writer.println("    @OneToMany(cascade={" + cascadeTypes + "}, " +
                                                        "fetch=FetchType." + fetchType + "," );
								 writer.println("            " + "targetEntity=" +
											getImplClassName(rel.getOtherEntity()) + ".class)");
								 String joinColumnName = rel.getJoinColumn();

								 if(joinColumnName == null) {
									// With no explicit join column, the name comes from this
									// entity's name with its first letter lower-cased (see
									// calcJoinColumnName(EntityDef)) and is upper-cased, for
									// example Account gives ACCOUNT.
									joinColumnName = calcJoinColumnName(def);
								 }
								 writer.println ("    @JoinColumn(name=\"" + joinColumnName.toUpperCase() +
												 "\", referencedColumnName=\"ENTITYID\")");
                            }
                        }
						else if ( !rel.isSingleEnded() && !rel.isCardinalityMany() ) {
							// relationship owner

							writer.println("    @ManyToOne");
							// This side owns the foreign key, named by the relationship's join
							// column or its name, upper-cased.
							writer.println ("    @JoinColumn(name=\"" + calcJoinColumnName(rel) + "\")");
						}
						else if ( !rel.isSingleEnded() && rel.isCardinalityMany() ) {
							// For two-sided many-to-many, the inverse owner writes the join table
							// as is. The other side adds mappedBy and swaps joinColumns and
							// inverseJoinColumns, so both sides describe the same table from their
							// own point of view.
							if ( rel.getCollectionType() != null && rel.getJoinTable() != null ) {
								if ( rel.isInverseOwner() ) {
									writer.println("    @ManyToMany(cascade={" + cascadeTypes + "}, " +
													"fetch=FetchType." + fetchType + "," );
									writer.println("            " + "targetEntity=" +
														getImplClassName(rel.getOtherEntity()) + ".class)");

									writer.println("    @JoinTable(name=\"" + rel.getJoinTable().toUpperCase() + "\", " +
												 "joinColumns=@JoinColumn(name=\"" + joinColumn.toUpperCase() + "\"), " +
												 "inverseJoinColumns=@JoinColumn(name=\"" + inverseJoinColumn.toUpperCase() + "\"))");
								}
								else {
									writer.println("    @ManyToMany(cascade={" + cascadeTypes + "}, " +
													"fetch=FetchType." + fetchType + "," );
									writer.println("            " + "targetEntity=" +
														getImplClassName(rel.getOtherEntity()) + ".class,");
									writer.println("            mappedBy=\"" + rel.getOtherSide().getName() + "\")");
									writer.println("    @JoinTable(name=\"" + rel.getJoinTable().toUpperCase() + "\", " +
													"joinColumns=@JoinColumn(name=\"" + inverseJoinColumn.toUpperCase() + "\"), " +
												 "inverseJoinColumns=@JoinColumn(name=\"" + joinColumn.toUpperCase() + "\"))");
								}
							}
							else {
								// A two-sided one-to-many with no join table leaves the foreign
								// key to the other side's mapping and names that side's field in
								// mappedBy.
								writer.println("    @OneToMany(cascade={" + cascadeTypes + "}, " +
														"fetch=FetchType." + fetchType + "," );
								writer.println("            " + "targetEntity=" +
														getImplClassName(rel.getOtherEntity()) + ".class,");
								writer.println("            mappedBy=\"" + rel.getOtherSide().getName() + "\")" );
							}
						}
						if(rel.isDependent()) {
							writer.println("    @PrivateOwned");
						}
                        generateOrderByAnnotation(rel);
					}
				}
				// Collection fields are declared with the interface type, for example private
				// java.util.List<com.x.Contact> contacts.
				writer.print("    private ");
				writer.print(cltnInterface);
				writer.print("<");
				writer.print(relIntf);
				writer.print(">");
			}

            // The field name is the relationship name; the initializer, if any, and the semicolon
            // follow.
            writer.print(' ');
            writer.print(rel.getName());

            // The wrapper class defaults to PomsHashSet. Lists take getListImplementation and sets
            // take getSetImplementation, and the chosen type declares the transient <name>Wrapper
            // field below.
            String wrapperClass = "PomsHashSet";
            String additionalParams = "";

            if(collectionType != null && cltnInterface != null) {
				String otherPackage = otherEntity.getImplPackage();

				String otherClass = calcClassName(otherEntity);

                // The relationship counts as many-to-many when the other side is also
                // collection-valued.
                boolean isManyToMany = otherSide != null	&& otherSide.getCollectionType() != null;

                boolean isDependent = rel.isDependent();

                if(isArrayList) {
                    wrapperClass = getListImplementation(def, rel);
                    additionalParams += "null, this, \"" + rel.getOrderBy() + "\"";
                    additionalParams += ", \"" + rel.getName() + "\"";
                    additionalParams += ", " + getExternalInterface(def.getJavaInterface()) + ".class";

                    additionalParams += ", " + otherPackage + '.' + otherClass + ".class";

                    if(otherSide != null) {
                        additionalParams += ", \"" + rel.getOtherSide().getName() + "\"";
                        additionalParams += ", " + isManyToMany;
                    } else {
                        additionalParams += ", null, false";
                    }

                    additionalParams += ", " + isDependent;
                } else if ("java.util.Set".equals(cltnInterface)) {
                    wrapperClass = getSetImplementation(def, rel);

                    additionalParams += "null, this";
                    additionalParams += ", \"" + rel.getName() + "\"";
                    additionalParams += ", " + getExternalInterface(def.getJavaInterface()) + ".class";
                    additionalParams += ", " + otherPackage + '.' + otherClass + ".class";

                    if(otherSide != null) {
                        additionalParams += ", \"" + rel.getOtherSide().getName() + "\"";
                        additionalParams += ", " + isManyToMany;
                    } else {
                        additionalParams += ", null, false";
                    }

                    additionalParams += ", " + isDependent;
                }
            }

			// Transient entities initialise collection fields eagerly with the concrete type,
			// because their generated getter returns the field directly without the lazy wrapper
			// logic.
			if ( collectionType != null && def.isTransient() ) {
                writer.print(" = new ");
				writer.print(collectionType);
				writer.print("<");
				writer.print(relIntf);
                writer.print(">()");
            }
            writer.println(";");

            if(collectionType != null && cltnInterface != null && !def.isTransient()) {
                writer.print("    ");
                if(!def.isTransient()) {
                    writer.print("@Transient ");
                }
                // Example: private PomsArrayList<Contact> contactsWrapper = null; the getter
                // creates it on first wrapped access.
                writer.println("private " + wrapperClass + "<" + relIntf + "> " + rel.getName() + "Wrapper = null;");
            }
        }

    }

    /**
     * Calculate the column name used by JPA providers
     * when the entity is mapped to a parent's index or collections.
     */

    public String calcJoinColumnName(EntityDef def) {

        // Returns null when there is no entity or no name.
        if ( def == null ) return null;

        String name = def.getName();

        if ( name == null ) return null;

        // The first letter is lower-cased, so "Account" becomes "account".
        name = name.substring(0,1).toLowerCase() + name.substring(1);

        // The plain name is used when it is at most 30 characters and clashes with no attribute or
        // relationship of the same entity.
        if ( name.length() <= 30
                && def.getAttribute(name) == null
                && def.getRelationship(name) == null ) {
            return name;
        }

        // Otherwise the name is cut to 29 characters and suffixes 1 through 10 are tried. If
        // "account" is taken, "account1" is the first candidate.
        name = name.substring(0, Math.min(29, name.length()));
        int i = 1;
        String result = null;
        for ( i = 1; i <= 10; i++ ) {
            result = name + i;
            if ( def.getAttribute(result) == null
                    && def.getRelationship(result) == null) {
               return result;
            }
        }

        // Next the name is cut to 28 characters and suffixes 11 through 99 are tried. Null is
        // returned when all are taken.
        name = name.substring(0, Math.min(28, name.length()));
        i = 11;
        result = null;
        for ( i = 11; i <= 99; i++ ) {
            result = name + i;
            if ( def.getAttribute(result) == null
                    && def.getRelationship(result) == null) {
               return result;
            }
        }

        return null;

    }

    /**
     * Returns the explicit join column when non-empty, else the relationship name, upper-cased:
     * "billingAddress" becomes "BILLINGADDRESS". Null input returns null.
     */
    public String calcJoinColumnName(RelationshipDef rel) {

        if ( rel == null ) return null;

		String colName = rel.getJoinColumn();

		if ( colName == null || colName.length() == 0 ) {
			colName = rel.getName();
		}

		return colName.toUpperCase();
    }

    /**
     * Get the ArrayList implementation.
     *
     * The capability plugins are asked first; PomsArrayList is used otherwise.
     *
     * @param entity the EntityDef that has the relationship
     * @param relationship the RelationshipDef that uses the ArrayList
     *
     * @return the name of the ArrayList implementation
     *
     * @throws SemanticError if any error
     */

    public String getListImplementation(EntityDef entity, RelationshipDef relationship) throws SemanticError {

        // A plugin answer wins; a null or empty answer falls back to PomsArrayList.
        String implClass = capabilityManager.pluginListImplementation(entity, relationship);

        // if not defined by plugin, use default

        if(implClass == null || implClass.length() == 0) {
            implClass = "PomsArrayList";
        }

        return implClass;
    }

    /**
     * Get the HashSet implementation.
     *
     * @param entity the EntityDef that has the relationship
     * @param relationship the RelationshipDef that uses the HashSet
     *
     * @return the name of the HashSet implementation
     *
     * @throws SemanticError if any error
     */

    public String getSetImplementation(EntityDef entity, RelationshipDef relationship) throws SemanticError {

        // Same lookup as getListImplementation, with PomsHashSet as the fallback.
        String implClass = capabilityManager.pluginSetImplementation(entity, relationship);

        // if not defined by plugin, use default

        if(implClass == null || implClass.length() == 0) {
            implClass = "PomsHashSet";
        }

        return implClass;
    }

    protected void generateOrderByAnnotation(RelationshipDef rel) throws SemanticError {
        if(rel == null || def.isTransient()) {
            return;
        }

        String collectionType = rel.getCollectionType();
        String cltnInterface = rel.getCollectionInterface();
        if(collectionType != null && cltnInterface != null && "java.util.List".equals(cltnInterface)) {
            writer.println ("    @OrderColumn(name=\"" + rel.getOrderBy() + "\")");
        }
    }

    protected void generateOrderByAttribute() throws SemanticError {
    }

    /**
     * For each order-by attribute name of a persistent entity, writes an int getter and setter,
     * for example pos gives getPos and setPos. generateRelationshipMethods calls this at its end.
     */
    protected void generateOrderByMethod() throws SemanticError {
        if(def.isTransient()) {
            return;
        }

        Collection<String> orderByAttributes = def.getOrderByAttributes();
        if(orderByAttributes == null) {
            return;
        }

        for(String name : orderByAttributes) {
            writer.println();
            writer.println("    public int " + getterName(name) + "() {");
            writer.println("        return " + name + ";");
            writer.println("    }");
            writer.println();
            writer.println("    public void " + setterName(name) + "(int " + name + ") {");
            writer.println("        this." + name + " = " + name + ";");
            writer.println("    }");
        }
    }

    /**
     * Define attributes that help manage lifecycle of entities.
     *
     * <p>Attributes generated here are necessary for correctly implementing
     * JPA callbacks in managing the lifecycle of a persistent entity.</p>
     *
     * @see #generateJavaClass
     */

    protected void generateLifeCycleAttributes() {
        // Transient entities have no persistence lifecycle, so they get none of these flags.
        if(def.isTransient()) {
            return;
        }
        // Declared once on the root. isTransient starts true and the lifecycle callbacks flip it.
        // useWrapper is switched off during EclipseLink write events so relationship getters hand
        // the raw collection to the persistence layer.
        if ( def.getSuperclass() == null ) {
            writer.println("    @Transient protected boolean isTransient = true;");
            writer.println("    @Transient protected boolean useWrapper = true;");
        }
    }

	/**
	 * Generate static methods
	 */

	protected void generateStaticMethods() {
	}

	/**
	 * Generate the initFieldMaps, isPopulated, isDirty and unpopulate methods
	 */

	protected void generateFieldMapMethod() {
		// Plugin attributes come first, then "fields", then non-transient attributes,
		// relationships and collections. The same order builds _fieldNamesMap, _populatedFieldMap,
		// the fieldNames list and the case numbers in unpopulate, so case i matches the i-th entry
		// of fieldNames.
		Set<AttributeDef> attrsPlugin = capabilityManager.pluginFieldMap(def);

        // initFieldMaps exists only when the populated-field map is configured.
        if(Configuration.generatePopulatedFieldMap) {
    		writer.println();
    		writer.println("    @Deprecated");
    		writer.println("    protected void initFieldMaps() {");
    		// A subclass registers its parent's names first through super.initFieldMaps.
    		if ( superclass != null ) {
	    		writer.println("        super.initFieldMaps();");
    		}
    		// The static names map is filled only while empty, so once per class. Each key maps to
    		// "FIELD_NAME_<name>", the format getFieldName also produces.
    		writer.println("       if(_fieldNamesMap.isEmpty() ){       " );

    		for ( AttributeDef attr : attrsPlugin ) {
    			writer.println("            _fieldNamesMap.put( \"" + attr.getName() +	"\" ," +
    				" \"" + "FIELD_NAME_" + attr.getName() + "\");");
    		}
    		if ( def.isFieldExtensible() ) {
    			writer.println("            _fieldNamesMap.put( \"fields\" ," + " \"" + "FIELD_NAME_fields\");");
    		}
    		for (Iterator<AttributeDef> it = attrs.iterator(); it.hasNext();) {
    			AttributeDef attr = it.next();
                // Transient attributes have no entries, because they are never loaded from
                // storage.
                if ( attr.isTransient() ) {
                    continue;
                }
    			writer.print("            _fieldNamesMap.put(  \"");
    			writer.print(attr.getName());
    			writer.println("\" ," + " \"" + "FIELD_NAME_" + attr.getName() + "\");");
    		}

    		for ( Iterator<RelationshipDef> it = relationships.iterator(); it.hasNext(); ) {
    			RelationshipDef rel = it.next();
    			writer.print("            _fieldNamesMap.put(  \"");
    			writer.print(rel.getName());
    			writer.println("\" ," + " \"" + "FIELD_NAME_" + rel.getName() + "\"); ");

    		}

    		for ( CollectionDef collection : collections ) {
    			writer.print("            _fieldNamesMap.put(  \"");
    			writer.print(collection.getAttributeName());
    			writer.println("\" ,"
    					+ "\"FIELD_NAME_"
    					+ collection.getAttributeName() + "\"); ");
    		}

    		writer.println("       }");

    		// Unlike the names map, populated flags are reset to FALSE on every call, so each
    		// instance starts with nothing marked populated.
    		for ( AttributeDef attr : attrsPlugin ) {
    			writer.println("        _populatedFieldMap.put( _fieldNamesMap.get( \""
    					+	attr.getName() + "\" ), Boolean.FALSE );");
    		}
    		if (def.isFieldExtensible()) {
    			writer.println("        _populatedFieldMap.put( _fieldNamesMap.get( \""
    				+ "fields" + "\" ), Boolean.FALSE );");
    		}
    		for ( Iterator<AttributeDef> it = attrs.iterator(); it.hasNext();) {
    			AttributeDef attr = it.next();
                if ( attr.isTransient() ) {
                    continue;
                }
    			writer.print("        _populatedFieldMap.put( _fieldNamesMap.get( \"");
    			writer.print(attr.getName());
    			writer.println("\" ), Boolean.FALSE );");
    		}

    		for ( Iterator<RelationshipDef> it = relationships.iterator(); it.hasNext(); ) {
    			RelationshipDef rel = it.next();
    			writer.print("        _populatedFieldMap.put( _fieldNamesMap.get( \"");
    			writer.print(rel.getName());
    			writer.println("\" ), Boolean.FALSE ); ");
    		}

    		for ( CollectionDef collection : collections ) {
    			writer.print("        _populatedFieldMap.put( _fieldNamesMap.get( \"");
    			writer.print(collection.getAttributeName());
    			writer.println("\" ), Boolean.FALSE ); ");
    		}

    		writer.println("    }");
		}

		writer.println();
		writer.println("    @Deprecated");
		// With the map configured, an unknown name makes a root throw IllegalArgumentException
		// while a subclass defers to its parent. Without the map, persistent entities answer
		// through isDirty and transient ones return false.
		writer.println("    public boolean isPopulated( String fieldName ) {");
        if(Configuration.generatePopulatedFieldMap) {
            writer.println("        Boolean populated = _populatedFieldMap.get( _fieldNamesMap.get( fieldName ) );");
            writer.println("        if ( populated == null )");
            if ( superclass == null ) {
                writer.println("            throw new java.lang.IllegalArgumentException( \"invalid fieldName: \" + fieldName );");
            } else {
                writer.println("            return super.isPopulated( fieldName );");
            }
            writer.println("        return populated.booleanValue();");
        } else {
            if(!def.isTransient()) {
                writer.println("        return isDirty(fieldName);");
            } else {
                writer.println("        return false;");
            }
        }
		writer.println("    }");

        if(!def.isTransient()) {
		writer.println();
		// A detached object reports no dirty fields; otherwise the check is delegated to the
		// inherited two-argument isDirty.
		writer.println("    public boolean isDirty(String fieldName) {");
		writer.println("        if (isDetached()) {");
		writer.println("            return false;");
		writer.println("        }");
		writer.println("        return isDirty(this, fieldName);");
		writer.println("    }");
        }

		writer.println();
		writer.println("    @Deprecated");
		writer.println("    public void unpopulate( String fieldName ) {");

        if(Configuration.generatePopulatedFieldMap) {
            // Fields that are not populated are left unchanged.
            writer.println("        if ( ! isPopulated( fieldName ) ) return;");
    		writer.println("        java.util.ArrayList< String > fieldNames = new java.util.ArrayList< String >();");

    		for ( AttributeDef attr : attrsPlugin ) {
    			writer.println("        fieldNames.add( _fieldNamesMap.get( \"" + attr.getName() + "\" ) );");
    		}
    		if ( def.isFieldExtensible() ) {
    			writer.println("        fieldNames.add( _fieldNamesMap.get( \"fields\" ) );");
    		}

    		for ( Iterator<AttributeDef> it = attrs.iterator(); it.hasNext();) {
    			AttributeDef attr = it.next();
                if ( attr.isTransient() ) {
                    continue;
                }
    			writer.print("        fieldNames.add( _fieldNamesMap.get( \"");
    			writer.print(attr.getName());
    			writer.println("\" ) );");
    		}

    		for ( Iterator<RelationshipDef> it = relationships.iterator(); it.hasNext(); ) {
    			RelationshipDef rel = it.next();
    			writer.print("        fieldNames.add( _fieldNamesMap.get( \"");
    			writer.print(rel.getName());
    			writer.println("\" ) );");

    		}

    		for ( CollectionDef collection : collections ) {
    			writer.print("        fieldNames.add( _fieldNamesMap.get( \"");
    			writer.print(collection.getAttributeName());
    			writer.println("\" ) );");
    		}

    		// The name maps to its key, and the key's position in fieldNames picks the case.
    		// Example: fields-extensible, no plugin attributes, attributes [name, age]: fieldNames
    		// is [FIELD_NAME_fields, FIELD_NAME_name, FIELD_NAME_age], so unpopulate("age") hits
    		// case 2. An unknown name gives indexOf(null) = -1 and reaches default.
    		writer.println("        switch ( fieldNames.indexOf( _fieldNamesMap.get( fieldName ) ) ) {");
    		int fieldCount = 0;

    		for ( AttributeDef attr : attrsPlugin ) {
    			// fieldCount grows for each plugin attribute even when unpopulateFieldMap writes
    			// no case for a transient one, keeping case numbers aligned with positions in
    			// fieldNames, where every plugin attribute was added.
    			unpopulateFieldMap( writer, fieldCount, attr );
    			fieldCount++;
    		}

    		if ( def.isFieldExtensible() ) {
    			writer.print("            case ");
				// The post-increment prints the current number, then moves on to the next
				// position.
				writer.print( fieldCount++ );
				writer.println(":");
    			writer.println("                this.fields.clear();");
    			writer.println("                _populatedFieldMap.put( _fieldNamesMap.get( \""
    				+ "fields" + "\" ), Boolean.FALSE );");
    			writer.println("                break;");
    		}

    		for ( Iterator<AttributeDef> it = attrs.iterator(); it.hasNext();) {
    			AttributeDef attr = it.next();
                if ( attr.isTransient() ) {
                    continue;
                }
    			unpopulateFieldMap( writer, fieldCount, attr );
    			fieldCount++;
    		}

    		for ( Iterator<RelationshipDef> it = relationships.iterator(); it.hasNext(); ) {
    			RelationshipDef rel = it.next();
    			writer.print("            case ");
				writer.print( fieldCount );
				writer.println(":");
				// Collection relationships are cleared in place, with a null check. Single
				// references are set to null.
				if ( rel.getCollectionType() != null ) {
		            writer.println("                if (this." + rel.getName() + " != null) {");
					writer.print("                    this.");
					writer.print(rel.getName());
					writer.println(".clear();  // collection type");
					writer.println("                }");
				}
				else {
					writer.print("                this.");
					writer.print(rel.getName());
					writer.println(" = null;  // non-collection type");
				}
    			writer.print("                _populatedFieldMap.put( _fieldNamesMap.get( \"");
    			writer.print(rel.getName());
    			writer.println("\" ), Boolean.FALSE );");
    			writer.println("                break;");
				fieldCount++;
    		}

    		for ( CollectionDef collection : collections ) {
    			writer.print("            case ");
				writer.print( fieldCount );
    			writer.println(":");
       			writer.print("                this.");
    			writer.print(collection.getAttributeName());
    			// Collection attributes are cleared without a null check, relying on their
    			// initializer from generateMiscAttributes.
    			writer.println(".clear();  // collection type");
    			writer.print("                _populatedFieldMap.put( _fieldNamesMap.get( \"");
    			writer.print(collection.getAttributeName());
    			writer.println("\" ), Boolean.FALSE );");
    			writer.println("                break;");
				fieldCount++;
    		}

    		// Roots reject unknown names; subclasses pass them to the parent's unpopulate.
    		if ( superclass == null ) {
    			writer.println("            default:");
    			writer.println("                throw new java.lang.IllegalArgumentException( \"invalid fieldName: \" + fieldName );");
    		}
    		else {
    			writer.println("            default:");
				writer.println("                super.unpopulate( fieldName );");
			}
    		writer.println("        }");
		}
		writer.println("    }");
	}

    /**
     * Writes one switch case that resets an attribute to its Java default by exact type name: long
     * gives 0l, boolean gives false, and any other name, including wrappers such as
     * java.lang.Integer, gives null. Transient attributes get no case.
     */
    protected void unpopulateFieldMap(PrintWriter writer, int fieldCount, AttributeDef attr) {
        if(attr.isTransient()) {
            return;
        }
        writer.print("            case ");
        writer.print(fieldCount);
        writer.println(":");
        writer.print("                this.");
        writer.print(attr.getName());

        if ( "long".equals(attr.getJavaType()) ) {
            writer.println(" = 0l;");
        }
        else if ( "int".equals(attr.getJavaType()) ) {
            writer.println(" = 0;");
        }
        else if ( "short".equals(attr.getJavaType()) ) {
            writer.println(" = (short) 0;");
        }
        else if ( "char".equals(attr.getJavaType()) ) {
            writer.println(" = (char) 0;");
        }
        else if ( "byte".equals(attr.getJavaType()) ) {
            writer.println(" = (byte) 0;");
        }
        else if ( "double".equals(attr.getJavaType()) ) {
            writer.println(" = 0.0;");
        }
        else if ( "float".equals(attr.getJavaType()) ) {
            writer.println(" = 0.0f;");
        }
        else if ( "boolean".equals(attr.getJavaType()) ) {
            writer.println(" = false;");
        }
        else {
			writer.println(" = null;  // non-primitive type");
		}
        writer.print("                _populatedFieldMap.put( _fieldNamesMap.get( \"");
        writer.print(attr.getName());
        writer.println("\" ), Boolean.FALSE );");
        writer.println("                break;");
    }

	/**
	 * Generate constructor
	 */

	protected void generateConstructors() {
		writer.println();
		// Only a no-argument constructor is written. A root with the map configured calls
		// initFieldMaps, and a persistent root calls populateAttributes so plugin pre-store code
		// runs at construction.
		writer.println("    public " + className + "() {");
		if ( superclass != null ) {
			// Subclasses leave map setup and populateAttributes to the parent constructor, which
			// runs through this super() call.
			writer.println("        super();");
		}

        if ( superclass == null && Configuration.generatePopulatedFieldMap ) {
            writer.println("        initFieldMaps(); ");
        }

        if ( ! def.isTransient() && superclass == null ) {
            writer.println("        populateAttributes(); ");
        }
        writer.println("    }");
	}

    /**
     * Generate equals() and hashCode() methods
     *
     * <p>Both are generated only for root entities that are not transient;
     * they compare and hash by oid.</p>
     *
     * @see #generateJavaClass
     */

	protected void generateEqualsMethods() {
        // Transient entities keep the inherited equals and hashCode.
        if(def.isTransient()) {
            return;
        }
        // Only the root defines equals, testing instanceof the root class, so instances of any
        // subclass compare by oid string. Without an oid on either side it falls back to
        // super.equals.
        if ( def.getSuperclass() == null ) {
            writer.println();
            writer.println("    public boolean equals( Object obj ) {");
            writer.print("        if( obj instanceof ");
            writer.print(className);
            writer.println(" ) {");
            writer.println("            oracle.communications.platform.persistence.Persistent persistent = (oracle.communications.platform.persistence.Persistent) obj;");
            writer.println("            if (this.getOid() == null || persistent.getOid() == null)");
            writer.println("                return super.equals( obj );");
            writer.println("            return this.getOid().toString().equals( persistent.getOid().toString() );");
            writer.println("        }");
            writer.println("        return false;");
            writer.println("    }");
		}

        // hashCode is 0 without an oid. With the default getOid the oid appears once the primary
        // key is non-zero, so the hash changes when the key is assigned.
        if(def.getSuperclass() == null) {
            writer.println();
            writer.println("    public int hashCode() {");
            writer.println("        if (this.getOid() == null) {");
            writer.println("            return 0;");
            writer.println("        }");
            writer.println("        else {");
            writer.println("            return this.getOid().hashCode();");
            writer.println("        }");
            writer.println("    }");
        }
    }

    /**
     * Generate clone() method
     *
     * <p>A clone() method is generated only when the entity implements Cloneable;
     * abstract entities get an abstract clone() declaration.</p>
     *
     * @see #generateJavaClass
     */

	protected void generateCloneMethod() {

		// clone is written only when the definition lists Cloneable or java.lang.Cloneable among
		// its superinterfaces. Abstract classes declare it abstract, and concrete ones build a new
		// instance of their own class and fill it via copyTo.
		if ( def.getSuperinterfaces().contains("Cloneable")
                || def.getSuperinterfaces().contains("java.lang.Cloneable") ) {
			writer.println();
			if ( def.isAbstract() ) {
				writer.println("    public abstract Object clone();");
			}
			else {
				writer.println("    public Object clone() {");
				writer.print("        ");
				writer.print(className);
				writer.print(" obj = new ");
				writer.print(className);
				writer.println("();");
				writer.println("        this.copyTo( obj );");
				writer.println("        return obj;");
				writer.println("    }");
			}
		}
	}

    /**
     * Generate a series copyTo methods
     *
     * <p>This method generates the copyTo methods, which copy attributes, collections
     * and fields from "this" to a target object, plus copyPrimitiveTypesTo and
     * copyFKRelationsTo for non-embeddable entities.</p>
     *
     * @see #generateJavaClass
     */

	protected void generateCopyToMethods() {
		Iterator<AttributeDef> it;

		writer.println();
		// The one-argument copyTo is a full copy through the two-argument form.
		writer.println("    public void copyTo( " + className + " obj ) {");
		writer.println("        copyTo(obj, false);");
		writer.println("    }" );

		writer.println();
		writer.print("    public void copyTo( ");
		writer.print(className);
		writer.println(" obj, boolean dirtyFieldOnly ) {");
		// A null target is ignored.
		writer.println("        if ( obj == null ) return;");

		// For persistent, non-embeddable entities, dirty-only mode skips the copy when nothing is
		// dirty; otherwise dirtyMap serves as a set of dirty attribute names for the per-field
		// checks below.
		if(!def.isTransient() && !def.isEmbeddable()) {
			writer.println("        if (dirtyFieldOnly && !this.isDirty()) return;");
			writer.println();
			writer.println("        java.util.Set<String> dirtySet = null;");
			writer.println("        java.util.HashMap<String, String> dirtyMap = new java.util.HashMap<String, String>();");
			writer.println("        if (dirtyFieldOnly) {");
			writer.println("            dirtySet = this.getDirtyAttributeNames(this);");
			writer.println("            for (String dirtyAttribute: dirtySet) {");
			writer.println("                dirtyMap.put(dirtyAttribute, dirtyAttribute);");
			writer.println("            }");
			writer.println("        }");
		}
		writer.println();

		if ( def.getSuperclass() != null ) {
			// The parent part is copied with the one-argument form, so it is copied in full
			// whatever dirtyFieldOnly says.
			writer.println("        super.copyTo( obj );");
		}
		// Plugins insert their own copy statements after the parent copy and before the attribute
		// copies.
		capabilityManager.pluginClone(writer, def);

		it = attrs.iterator();
		while (it.hasNext()) {
			AttributeDef attr = it.next();
            if(attr.isTransient()) {
                continue;
            }
			// Each non-transient attribute is copied inside a guard. With dirtyFieldOnly true and
			// dirty names {name}, only the block for "name" runs.
			if(!def.isTransient() && !def.isEmbeddable()) {
                writer.println("        if (!dirtyFieldOnly || " +
                                       "(dirtyFieldOnly && dirtyMap.get(\""+ attr.getName() +"\") != null)) {");
                generateCloneStatement(writer, attr, "    ");
                writer.println("        }");
			} else {
				generateCloneStatement(writer, attr);
			}
		}

        // Collections follow the same per-name dirty guard on persistent entities and are copied
        // unconditionally on transient ones.
        for(CollectionDef collection : collections) {
            if(!def.isTransient()) {
                writer.println("        if (!dirtyFieldOnly || " +
                                       "(dirtyFieldOnly && dirtyMap.get(\""+ collection.getAttributeName() +"\") != null)) {");
                generateCloneStatement(writer, collection, "    ");
                writer.println("        }");
            } else {
                generateCloneStatement(writer, collection);
            }
        }

        // The target gets a new HashMap copy of fields, so source and target never share one map.
        // On persistent entities a null source map yields an empty map instead.
        if ( def.isFieldExtensible() ) {
			if(!def.isTransient() && !def.isEmbeddable()) {
                writer.println("        if (!dirtyFieldOnly || " +
                                       "(dirtyFieldOnly && dirtyMap.get(\""+ "fields" +"\") != null)) {");
                writer.println("            if (getFields() != null) {");
			    writer.println("                obj.setFields(new java.util.HashMap<String, String>(getFields()));");
                writer.println("            }");
                writer.println("            else {");
                writer.println("                obj.setFields(new java.util.HashMap<String, String>());");
                writer.println("            }");
                writer.println("        }");
			} else {
				writer.println("        obj.setFields(new java.util.HashMap<String, String>(getFields()));");
			}
		}

        // Extended attributes are replaced wholesale, clear then putAll, with no dirty filtering.
        if(!def.isTransient() && !def.isEmbeddable()) {
            writer.println("        obj.getExtendedAttributes().clear();");
            writer.println("        obj.getExtendedAttributes().putAll(getExtendedAttributes());");
		}
		writer.println("    }");

		writer.println();
		Set<AttributeDef> attrsPlugin = capabilityManager.pluginFieldMap(def);

		// copyPrimitiveTypesTo accepts the interface and casts to this class, so a target of
		// another implementation class throws ClassCastException. It copies the parent part first,
		// then own non-transient attributes and primitive plugin attributes. copyFKRelationsTo is
		// written with an empty body.
		if ( !def.isEmbeddable() ) {
			writer.print("    public void copyPrimitiveTypesTo( ");
			writer.print(javaInterface);
			writer.println(" target ) {");
			writer.println("        if ( target == null ) return;");
            writer.println("        " + className + " obj = (" + className + ")target;");
			if ( def.getSuperclass() != null ) {
	    		writer.println("        super.copyPrimitiveTypesTo( obj );");
	    	}
			it = attrs.iterator();
			while (it.hasNext()) {
				AttributeDef attr = it.next();
				if(attr.isTransient()) {
					continue;
				}
				generateCloneStatement(writer, attr);
			}
			for(AttributeDef attr : attrsPlugin) {
				if(!attr.isTransient() && attr.isPrimitiveType()) {
					generateCloneStatement(writer, attr);
				}
			}
			writer.println("    }");
			writer.println();
			writer.print("    public void copyFKRelationsTo( ");
			writer.print(javaInterface);
			writer.println(" target ) {");
			writer.println("    }");
		}
	}

    /**
     * Generate miscellaneous methods
     *
     * <p>The generated miscellaneous methods include getEntityType,
     * and setter/getter methods for collection and field-extensible.</p>
     *
     * @throws SemanticError if any error
     *
     * @see #generateJavaClass
     * @see  #generateAdditionalPluginMethods
     */

    protected void generateMiscMethods() throws SemanticError {
		writer.println();
        String getterType;
        String setterType;
		// getEntityType returns the interface's class, not the generated implementation class.
		writer.println("    public Class getEntityType() {");
		writer.print("        return ");
		writer.print(javaInterface);
		writer.println(".class;");
		writer.println("    }");

        // Each collection gets a plain public getter and setter typed with the collection
        // interface.
        for(CollectionDef collection : collections) {
            getterType = collection.getCollectionInterface() + "<" + collection.getElementType() + ">";
            setterType = collection.getCollectionInterface() + "<" + collection.getElementType() + ">";
            writeSimpleGetterSetterImpl(writer,
                                        new String[] {getterType, setterType},
                                        collection.getAttributeName(),
                                        "public");
        }

        // Only the root gets getFieldName, which prefixes "FIELD_NAME_": "age" becomes
        // "FIELD_NAME_age".
        if ( superclass == null ) {
            writer.println();
            writer.println("    protected String getFieldName( String fieldName ) {");
			writer.println("        StringBuilder sb = new StringBuilder(\"FIELD_NAME_\");");
            writer.println("        sb.append( fieldName );");
            writer.println("        return sb.toString();");
            writer.println("    }");
        }

        // Version accessors exist only on persistent roots, where the entityVersion field is
        // declared.
        if ( def.getSuperclass() == null && !def.isTransient() ) {
			writer.println();
			writer.println("    public int getEntityVersion() {");
			writer.println("        return this.entityVersion;");
			writer.println("    }");
			writer.println();
			writer.println("    public void setEntityVersion(int entityVersion) {");
			writer.println("        this.entityVersion = entityVersion;");
			writer.println("    }");
			writer.println();
        }

        writer.println();
		// makeTransient is written with an empty body, and transient entities also get an empty
		// makeDirty.
		writer.println("    public void makeTransient() {");
        writer.println("    }");

        if(def.isTransient()) {
            writer.println();
            writer.println("    public void makeDirty() {");
            writer.println("    }");
        }

        // attrs is re-read from the definition, including any synthetic attribute added in
        // generatePrimitiveAttributes.
        attrs = def.getAttributes();

        // setFields replaces the map reference itself, while setField writes into whichever map is
        // current.
        if ( def.isFieldExtensible() ) {
			writer.println();
			writer.println("    public java.util.Map<String, String> getFields() {");
			writer.println("        return fields;");
			writer.println("    }");

			writer.println();
			writer.println("    public void setFields( java.util.Map<String, String> fields ) {");
			writer.println("         this.fields = fields;");
			writer.println("    }");

			writer.println();
			writer.println("    public void setField( String field, String value ) {");
			writer.println("        fields.put( field, value );");
			writer.println("    }");
        }

        if(superclass == null && !def.isTransient()) {
            writer.println();
            // All three accessors create the map on first use. getExtendedAttribute casts to
            // whatever type the caller expects, and setExtendedAttribute returns the previous
            // value as Map.put does.
            writer.println("    public java.util.Map getExtendedAttributes() {");
            writer.println("        if (extendedAttributes == null) {");
            writer.println("            extendedAttributes = new java.util.HashMap<String, Object> ();");
            writer.println("        }");
            writer.println("        return extendedAttributes;");
            writer.println("    }");
            writer.println();
            writer.println("    public <T> T getExtendedAttribute(String name) {");
            writer.println("        if (extendedAttributes == null) {");
            writer.println("            extendedAttributes = new java.util.HashMap<String, Object> ();");
            writer.println("        }");
            writer.println("        return (T) extendedAttributes.get(name);");
            writer.println("    }");
            writer.println();
            writer.println("    public Object setExtendedAttribute(String name, Object value) {");
            writer.println("        if (extendedAttributes == null) {");
            writer.println("            extendedAttributes = new java.util.HashMap<String, Object> ();");
            writer.println("        }");
            writer.println("        return extendedAttributes.put(name, value);");
            writer.println("    }");
		}
	}

    /**
     * Generate getter/setter methods for primitive type attributes
     *
     * @see #generateJavaClass
     * @see  #generateAdditionalPluginMethods
     */

	protected void generatePrimitiveTypeMethods() {

        // attrs must already be set by generatePrimitiveAttributes, which runs before this in both
        // generation paths.
        Iterator<AttributeDef> it = attrs.iterator();
		while (it.hasNext()) {

			AttributeDef attr = it.next();


            // Transient attributes get accessors only when flagged for it, as the synthetic
            // searchPolicy attribute is.
            if(attr.isTransient() && !attr.shouldHaveAccessorForTransientVariable()) {
                continue;
            }

            // Enum attributes without a capability listener get the plain getter and the
            // attribute-based setter. With a listener, each accessor may be replaced by the
            // listener, and the fallback setter is the name-based overload. continue keeps them
            // out of the general handling below.
            if ( attr.isEnumAttr() ) {
                CapabilityListener cListener = attr.getCapabilityListener();
                String capability = attr.getCapability();
                if(cListener == null) {
                    writeSimpleGetterImpl(writer, attr.getJavaType(), attr.getName(), "public");
                    writer.println();
                    writeSimpleSetterImpl(writer, attr.getJavaType(), attr, "public", true, def.isEmbeddable());
                } else {
                    if ( !cListener.overwriteGetter(this, writer, def, attr, capability) ) {
                        writeSimpleGetterImpl(writer, attr.getJavaType(), attr.getName(), "public");
                    }
                    writer.println();
                    if ( !cListener.overwriteSetter(this, writer, def, attr, capability) ) {
                        writeSimpleSetterImpl(writer, attr.getJavaType(), attr.getName(), "public");
                    }
                }
                continue;
            }

			CapabilityListener cListener = attr.getCapabilityListener();
			String capability = attr.getCapability();

            // The weak-reference getter returns Persistent. It creates the reference object on
            // demand, reloads class and id from the companion fields when the id is positive, and
            // resolves the target through getObject with the attribute's configured arguments.
            if(attr.isWeakReference()) {
				String persistentIntf = "oracle.communications.platform.persistence.Persistent";
                writer.println();
                writer.println("    public " + persistentIntf + " " + getterName(attr.getName()) + "()");
	            writer.println("    {");
                writer.println("        if (this." + attr.getName() + " == null) {");
                writer.println("            this." + attr.getName() + " = new " + attr.getWeakReferenceImpl() + "();");
                writer.println("        }");
                writer.println("        if ( this." + attr.getName() + "Class != null && this." + attr.getName() + "Ref > 0 ) {");
                writer.println("            this." + attr.getName() + ".setKlass( this." + attr.getName() + "Class );");
                writer.println("            this." + attr.getName() + ".setRef( this." + attr.getName() + "Ref );");
                writer.println("        }");
                writer.println("        return ((" + attr.getWeakReferenceImpl() + ")" + attr.getName() + ").getObject("+ attr.getWeakReferenceGetterParams() +");");
	            writer.println("    }");

                writer.println();
                // After setObject, the setter copies the reference's class and id back into the
                // companion fields, which hold the stored form of the reference.
                writer.println("    public void " + setterName(attr.getName()) + "( " + persistentIntf + " obj )");
	            writer.println("    {");
                writer.println("        if (this." + attr.getName() + " == null) {");
                writer.println("            this." + attr.getName() + " = new " + attr.getWeakReferenceImpl() + "();");
                writer.println("        }");
                writer.println("        " + attr.getName() + ".setObject( obj );");
                writer.println("        this." + attr.getName() + "Class = " + attr.getName() + ".getKlass();");
                writer.println("        this." + attr.getName() + "Ref = " + attr.getName() + ".getRef();");
	            writer.println("    }");

                writer.println();
                // <name>References repeats the getter's restore step, then delegates to
                // references(obj) on the rebuilt reference object.
                writer.println("    public boolean " + attr.getName() + "References ( " + persistentIntf + " obj )");
	            writer.println("    {");
                writer.println("        if (this." + attr.getName() + " == null) {");
                writer.println("            this." + attr.getName() + " = new " + attr.getWeakReferenceImpl() + "();");
                writer.println("        }");
                writer.println("        if ( this." + attr.getName() + "Class != null && this." + attr.getName() + "Ref > 0 ) {");
                writer.println("            this." + attr.getName() + ".setKlass( this." + attr.getName() + "Class );");
                writer.println("            this." + attr.getName() + ".setRef( this." + attr.getName() + "Ref );");
                writer.println("        }");
                writer.println("        return " + attr.getName() + ".references( obj );");
	            writer.println("    }");
                writer.println();
            } else if (attr.isSpatial()) {
                writer.println();
                writer.println("    public oracle.spatial.geometry.JGeometry " + getterName(attr.getName()) + "()");
	            writer.println("    {");
                writer.println("        return this." + attr.getName() + ";");
	            writer.println("    }");

                writer.println();
                writer.println("    public void " + setterName(attr.getName()) +
                               "(oracle.spatial.geometry.JGeometry g)");
	            writer.println("    {");
                writer.println("        this." + attr.getName() + " = g;");
	            writer.println("    }");
                writer.println();
            } else {

				// A capability listener may replace the getter or the setter for non-embeddable
				// entities; whichever it does not replace falls back to the simple name-based
				// implementation.
				if ( capability != null
					 && cListener != null
					 && !def.isEmbeddable() ) {
					if ( !cListener.overwriteGetter(this, writer, def, attr, capability) ) {
		                writeSimpleGetterImpl(writer, attr.getJavaType(), attr.getName(), "public");
					}
					if ( !cListener.overwriteSetter(this, writer, def, attr, capability) ) {
		                writeSimpleSetterImpl(writer, attr.getJavaType(), attr.getName(), "public");
					}
	            }
				else {
		            writeSimpleGetterImpl(writer, attr.getJavaType(), attr.getName(), "public");
		            writer.println();
		            writeSimpleSetterImpl(writer, attr.getJavaType(), attr, "public", true, def.isEmbeddable());
				}
	        }
		}
	}

	/**
	 * Generate get/set methods, including a wrapper method if needed
	 * for relationship type attributes
	 *
	 * @throws SemanticError raised in particular when the relationship
	 * does not have a defined inverse
	 */

	protected void generateRelationshipMethods() throws SemanticError {
		// Reloaded from the definition so this step does not depend on
		// generateRelationshipAttributes having set the field.
		relationships = def.getRelationships();

		Iterator<RelationshipDef> it = relationships.iterator();
		while (it.hasNext()) {
			RelationshipDef rel = it.next();

			// Relationships marked as providing their own accessors are skipped entirely.
			if ( rel.isSelfGeneratedAccessors() ) continue;

			// Without the external interface, the getter returns relPropertyType with no cast and
			// the setter parameter uses that same type.
			String relPropertyType = getRelPropertyType(rel);
			String relPropertyTypeImpl = getRelPropertyTypeForImpl(rel);
			String returnType = getReturnRelPropertyType(rel);
            String castReturnType = getCastReturnRelPropertyType(rel);
			// Note: castReturnType must be explicitly set to empty
			//       when external interface is off
			if ( !config.getGenerateExternalInterface() ) {
				castReturnType = "";
			}
			String setterType = getSetterRelPropertyType(rel);
			if ( !config.getGenerateExternalInterface() ) {
				setterType = relPropertyType;
			}

			writer.println();

			// define the getter method

			if ( config.getGenerateExternalInterface() ) {
				writer.println("    public " + returnType + ' ' + getterName(rel.getName()) + "() {");
			}
			else {
				writer.println("    public " + relPropertyType + ' ' + getterName(rel.getName()) + "() {");
			}

			String wrapperName = null;
			String wrapperClass = null;
			String cltnInterface = null;
			String otherInterface = null;
			String otherClass = null;

			RelationshipDef otherSide = rel.getOtherSide();

			EntityDef otherEntity = rel.getOtherEntity();

			// getOtherEntity must be non-null here; its implementation package names the other
			// side's class in wrapper arguments and casts.
			String otherPackage = otherEntity.getImplPackage();

			// Collection getters build wrapper objects; single references return the field
			// directly.
			if ( rel.getCollectionType() != null ) {

				// create wrapper object appropriate for the
				// relationship's cardinality

				otherInterface = rel.getOtherEntity().getJavaInterface();

				otherClass = calcClassName(rel.getOtherEntity());

				wrapperName = rel.getName() + "Wrapper";

				cltnInterface = rel.getCollectionInterface();

				// Note: wrapper class is initially created based on
				// the relationship's cardinality supported by .mdf

				wrapperClass = "PomsHashSet"; // Default if cltnInterface not List or Set.

				String additionalParams = "";

                boolean isManyToMany = otherSide != null && otherSide.getCollectionType() != null;

                boolean isDependent = rel.isDependent();

				if ( "java.util.List".equals(cltnInterface) ) {
					wrapperClass = getListImplementation(def, rel);
	            	additionalParams += ", \"" + rel.getOrderBy() + "\"";
                    additionalParams += ", \"" + rel.getName() + "\"";
					additionalParams += ", " + getExternalInterface(def.getJavaInterface()) + ".class";
					additionalParams += ", " + otherPackage + '.' + otherClass + ".class";
                    if(otherSide != null) {
                        additionalParams += ", \"" + rel.getOtherSide().getName() + "\"";
                        additionalParams += ", " + isManyToMany;
                    } else {
                        additionalParams += ", null, false";
                    }
                    additionalParams += ", " + isDependent;
				}
				else if ( "java.util.Set".equals(cltnInterface) ) {
					wrapperClass = getSetImplementation(def, rel);
					additionalParams += ", \"" + rel.getName() + "\"";
					additionalParams += ", " + getExternalInterface(def.getJavaInterface()) + ".class";
					additionalParams += ", " + otherPackage + '.' + otherClass + ".class";
                    if(otherSide != null) {
                        additionalParams += ", \"" + rel.getOtherSide().getName() + "\"";
                        additionalParams += ", " + isManyToMany;
                    } else {
                        additionalParams += ", null, false";
                    }
                    additionalParams += ", " + isDependent;
				}

				// Transient entities return the field directly, without wrapping.
				if ( def.isTransient() ) {
					writer.println("        return " + castReturnType  + rel.getName() + ";");
				}
				else {
					// generate the method body of getter if wrapper is set

					writer.println("        if (" + rel.getName() + " == null) {");
					writer.println("            " + rel.getName() + " = new " + wrapperClass +
						"<" + otherInterface + ">(null, this" + additionalParams + ");");
					writer.println("        }");

					writer.println("        if (!useWrapper || (" + rel.getName() + " instanceof " + wrapperClass + ")) {");
					writer.println("            return " + castReturnType + rel.getName() + ";");
					writer.println("        }");

					writer.println("        if (" + wrapperName + " == null) {");
					writer.println("            " + wrapperName + " = new " + wrapperClass +
								"<" + otherInterface + ">(" + rel.getName() + ", this" + additionalParams + ");");
					writer.println("        }");

					writer.println("        else {");
                    // The wrapper is retargeted only when the field now holds a different
                    // collection object than the one it wraps.
                    writer.println("            if (" + rel.getName() + " != " + wrapperName + ".getProxy()" + ") {");
					writer.println("                " + wrapperName + ".setProxy(" + rel.getName() + ");");
                    writer.println("            }");
					writer.println("        }");

					writer.println("        return " + castReturnType + wrapperName + ";");
				}
			}
			else {
               writer.println("        return " + castReturnType + rel.getName() + ";");
            }

            writer.println("    }");
			// For a two-sided 1:1, a set<Name>Only method is written that assigns the field
			// without touching the other side; the full setter below calls the other side's Only
			// variant to drop the old link without recursing.
			writer.println();


			// generate a method for setting reference without updating
			// object on the other side

            if ( rel.isOne2One() && otherSide != null ) {

				// generate a method for updating the reference of 1:1

				writer.println("    public void " + setterName(rel.getName()) + "Only( " + setterType +
								                             ' ' + rel.getName() + " ) {");
				// update the reference without setting the inverse using
				// the inverse setter

				writer.println("        this." + rel.getName() + "  = ( " + relPropertyTypeImpl +
								                         " ) " + rel.getName() + ";");

				writer.println("    }");

            }

			// generate a setter method and add common business logic

			EntityDef otherDef = rel.getOtherEntity();

			// When the other side is an inverse collection and this side is single-valued, the
			// one-argument setter calls set(x, true), and the flag decides whether the other
			// side's collections are updated.
			if ( otherSide != null
				 && otherSide.getCollectionType() != null
				 && otherSide.isInverse()
				 && rel.getCollectionType() == null	) {

				writer.println("    public void " + setterName(rel.getName()) + "( " + setterType +
								                               ' ' + rel.getName() + " ) {");
				writer.println("        " + setterName(rel.getName()) + "( " + rel.getName() + ", true );");
				writer.println("    }");

                writer.println();

				writer.println("    public void " + setterName(rel.getName()) + "( " + setterType +
								                               ' ' + rel.getName() + "x, boolean updateCollection ) {");
				// The parameter is named <name>x and cast into a local named like the field, so
				// the generated body uses this.<name> for the field and <name> for the new value.
				writer.println("        " + relPropertyTypeImpl + " " + rel.getName() + " = (" +
							                            relPropertyTypeImpl + ")" + rel.getName() + "x;");
			}
			else { // end of if ( otherSide ....

				// 1:1 setters cast to the implementation type, all others to the property type.
				String relType = relPropertyTypeImpl;

				if ( !rel.isOne2One() ) {
					relType = relPropertyType;
				}

				writer.println("    public void " + setterName(rel.getName()) + "( " + setterType +
								                               ' ' + rel.getName() + "x ) {");
				writer.println("        " + relType + " " + rel.getName() + " = (" + relType +	")" + rel.getName() + "x;");

			}

            // Any call to the setter marks the relationship as populated when the field map is
            // configured.
            if(Configuration.generatePopulatedFieldMap) {
    			writer.print("        _populatedFieldMap.put( _fieldNamesMap.get( \"");
    			writer.print(rel.getName());
    			writer.println("\" ), Boolean.TRUE );");
            }

			if ( otherSide != null && otherSide.getCollectionType() != null ) {

				// Many-to-one with an inverse collection. Example: order.setCustomer(c2) while
				// linked to c1 runs c1.getOrders().remove(order), assigns c2, then
				// c2.getOrders().add(order). Deleted objects are not touched on persistent other
				// sides. If the reference is unchanged, order is added back only when missing.
				if ( rel.getCollectionType() == null && otherSide.isInverse() ) {

					// update the other side if reference has changed

					writer.println("        // managed update of inverse relationship (1)");

					writer.println("        if( " + rel.getName() + " != this." + rel.getName() + " ) {");

                    if ( !otherDef.isTransient() ) {
				        writer.println("            if( updateCollection && this." + rel.getName() +
																	" != null && !(this." + rel.getName() + ".isDeleted()) ) {");

                    } else {
				        writer.println("            if( updateCollection && this." + rel.getName() + " != null ) {");
                    }

					writer.println("                if ( this." + rel.getName() + "." +
							               getterName(otherSide.getName()) + "() != null ) {");
					writer.println("                    this." + rel.getName() + "." +
								                   getterName(otherSide.getName()) + "().remove( this );");
					writer.println("                }");

					writer.println("            }");

					writer.println();

					writer.println("            this." + rel.getName() + " = ( " +
								            relPropertyTypeImpl + " ) " + rel.getName() + ";");

                    if ( !otherDef.isTransient() ) {
					    writer.println("            if( updateCollection && " + rel.getName() + " != null && !(" + rel.getName() + ".isDeleted()) ) {");
                    } else {
					    writer.println("            if( updateCollection && " + rel.getName() + " != null ) {");
                    }


					writer.println("                if (" + rel.getName() + "." + getterName(otherSide.getName()) + "() != null) {");
					writer.println("                    " + rel.getName() + "." +
								                   getterName(otherSide.getName()) + "().add (this);");
					writer.println("                }");

					writer.println("            }");

					writer.println("        }");

					writer.println("        else {");
					writer.println("            if (" + rel.getName() + " != null) {");
					writer.println("                if (updateCollection && this." + rel.getName() + "." +
						                        getterName(otherSide.getName()) + "() != null) {");
					writer.println("                    if (!this." + rel.getName() + "." +
										                   getterName(otherSide.getName()) + "().contains(this)) {");
					writer.println("                        this." + rel.getName() + "." +
										                   getterName(otherSide.getName()) + "().add(this);");
					writer.println("                    }");
					writer.println("                }");
					writer.println("            }");
					writer.println("        }");
				}
				else if ( rel.getCollectionType() != null	) {

					// Both sides are collections. The field is first initialised through the
					// getter. If a different collection is passed, this is removed from every old
					// element's collection, iterating over a copy of the old field, then the field
					// is replaced and this is added to each new element's collection.
					writer.println("        // managed update of inverse relationship (2)");
					writer.println("        if (this." + rel.getName() + " == null) {");
					writer.println("            " + getterName(rel.getName()) + "();");
					writer.println("        }");

					writer.print("        if ( ");
					writer.print(rel.getName());
					writer.print(" != this.");
					writer.print(rel.getName());
					writer.println(" ) {");

					otherClass = calcClassName(otherEntity);

					writer.println("            if( this." + rel.getName() + " != null ) {");
					// relPropertyTypeImpl is used as a concrete collection class with a copy
					// constructor taking the current collection.
					writer.println("                " + relPropertyTypeImpl + " target = new " + relPropertyTypeImpl + "(this." +
						                rel.getName() +	");");
					writer.println("                for ( " + otherEntity.getJavaInterface() + " p: target ) {");
					writer.println("                    " + otherPackage + '.' + otherClass + " pImpl = ("
							                + otherPackage + '.' + otherClass + ")p;");

                    if ( !otherEntity.isTransient() ) {
                        writer.println("                    if( !(pImpl.isDeleted()) && pImpl."
                                + getterName(otherSide.getName()) + "() != null ) {");
                    } else {
                        writer.println("                    if( pImpl."
                                + getterName(otherSide.getName()) + "() != null ) {");
                    }

					writer.println("                            pImpl." + getterName(otherSide.getName()) +
							                "().remove( this );");
					writer.println("                    }");
					writer.println("                }");
					writer.println("            }");
					writer.println();

					writer.print("            this.");
					writer.print(rel.getName());
					writer.print(" = ( ");
					writer.print(relPropertyType);
					writer.print(" ) ");
					writer.print(rel.getName());
					writer.println(";");

					writer.println("            if( " + rel.getName() + " != null ) {");
					writer.println("                for ( " + otherEntity.getJavaInterface() + " p: this." +
							                    rel.getName() + " ) {");
					writer.println("                    " + otherPackage + '.' + otherClass +
								                    " pImpl = (" + otherPackage + '.' + otherClass + ")p;");

                    if ( !otherEntity.isTransient() ) {
                        writer.println("                    if( !(pImpl.isDeleted()) && pImpl."
                                + getterName(otherSide.getName()) + "() != null ) {");
                    } else {
                        writer.println("                    if( pImpl."
                                + getterName(otherSide.getName()) + "() != null ) {");
                    }

					writer.println("                        pImpl." + getterName(otherSide.getName()) +
								                            "().add( this );");
					writer.println("                    }");
					writer.println("                }");
					writer.println("            }");
					writer.println("        }");
				}
				else {
					// if other side has inverse specified then dont update it
					// here because the other side container must hold the
					// reference to this container

					writer.println("        this." + rel.getName() + " = ( " + relPropertyTypeImpl + " ) " + rel.getName() + ";");
				}

			}
			else if ( rel.isOne2One() && otherSide != null ) {

				// Two-sided 1:1. Example: a.setB(b2) while linked to b1 clears a.b and calls
				// b1.setAOnly(null), then assigns b2 and calls b2.setA(a). Inside b2.setA the old
				// value differs, so it assigns a and calls a.setB(b2) again, which now finds b2
				// equal to a.b and stops.
				writer.println("        this." + getterName(rel.getName()) + "();");
				writer.println("        " + relPropertyType + " existingObj = this." + rel.getName() + ";");
				writer.println("        if (" + rel.getName() + " != existingObj" + ") {");
				writer.println("            this." + rel.getName() + "  = null;");
				writer.println("            if (existingObj != null && !existingObj.isDeleted()) {");
                writer.println("                ((" + relPropertyTypeImpl + ")existingObj)." +
				setterName(otherSide.getName()) +	"Only(null);");
				writer.println("            }");

                // The new target is persisted here only when both entities are persistent types.
                if ( !def.isTransient() && !otherDef.isTransient() ) {
                    generatePersistRelationship(rel.getName());
                }

				writer.println("            this." + rel.getName() + "  = ( " + relPropertyTypeImpl + " ) " + rel.getName() + ";");
                if ( !def.isTransient() ) {
				    writer.println("            if (" + rel.getName() + " != null && !" + rel.getName() + ".isDeleted()) {");
                } else {
				    writer.println("            if (" + rel.getName() + " != null) {");
                }
				writer.println("                " + rel.getName() + "." + setterName(otherSide.getName()) + "(this);");
				writer.println("            }");
				writer.println("        }");
			}
			else if ( !rel.isSingleEnded()
					    && (rel.isCardinalityMany() && rel.getCollectionType() != null)
					    && rel.getJoinTable() == null ) {

				// One-to-many without a join table. The current collection, read through the
				// getter, is cleared, and each element of the new collection gets this as its
				// back-reference via the other side's setter. Passing the same collection object
				// changes nothing.
				otherClass = calcClassName(otherEntity);

				writer.println("        " + relPropertyType + " current = " + getterName(rel.getName()) + "();");
				writer.println("        if (current != " + rel.getName() + ") {");
				writer.println("            if (current != null) {");
				writer.println("                current.clear();");
				writer.println("            }");

				writer.println();

				writer.println("            if (" + rel.getName() + " != null) {");

                // With external interfaces, the parameter is cast to the collection interface of
                // the other interface type so the loop is typed.
                if ( config.getGenerateExternalInterface() ) {
				    writer.println("                for (" + otherInterface + " element: " +
								               "(" + rel.getCollectionInterface() + "<" + otherInterface + ">)" + rel.getName() + ") {");

                } else {
				    writer.println("                for (" + otherInterface + " element: " + rel.getName() + ") {");
                }

				writer.println("                    (("+ otherPackage + '.' + otherClass + ")element)."
									+ setterName(otherSide.getName()) + "(this);");
				writer.println("                }");
				writer.println("            }");

				writer.println("        }");
			}
			else {
				if ( !def.isTransient() ) {
                    // A unidirectional 1:1 on a persistent entity may persist the new target first
                    // (see generatePersistRelationship).
                    if ( rel.isOne2One() && otherSide == null ) {
                        generatePersistRelationship(rel.getName());
                    }
					// A unidirectional collection without a join table keeps its existing
					// collection object: it is initialised through the getter, cleared and
					// refilled with addAll instead of replacing the field.
					if ( !def.isTransient()
									&& otherSide == null
									&& rel.isCardinalityMany() && rel.getCollectionType() != null
									&& rel.getJoinTable() == null ) {
						writer.println("         if (this." + rel.getName() + " == null) {");
						writer.println("            " + getterName(rel.getName()) + "();");
						writer.println("        }");
						writer.println("        this." + rel.getName() + ".clear();");
						writer.println("        if (" + rel.getName() + " != null) {");
						writer.println("            this." + rel.getName() + ".addAll(" + rel.getName() + ");");
						writer.println("        }");
					}
					else {
						writer.print("        this.");
						writer.print(rel.getName());
						writer.print(" = ( ");
						writer.print(relPropertyTypeImpl);
						writer.print(" ) ");
						writer.print(rel.getName());
						writer.println(";");
					}
				}
				else {
					writer.print("        this.");
					writer.print(rel.getName());
					writer.print(" = ( ");
					writer.print(relPropertyTypeImpl);
					writer.print(" ) ");
					writer.print(rel.getName());
					writer.println(";");
				}
			}

			writer.println("    }");
		}

        // Order-by accessors come after all relationship accessors.
        generateOrderByMethod();
    }

    /**
     * The generated block persists a newly linked object through this entity's persistence
     * manager, and only inside an active transaction, when the object is non-null, not deleted and
     * still transient while this entity is persistent.
     */
    private void generatePersistRelationship(String relName) {
        writer.println("            if (this.isTransactionActive()) {");
        writer.println("                if (" + relName + " != null && !" + relName + ".isDeleted()) {");
        writer.println("                    if (this.isPersistent() && " + relName + ".isTransient()) {");
        writer.println("                        this.getPersistenceManager().persist(" + relName + ");");
        writer.println("                    }");
        writer.println("                }");
        writer.println("            }");
    }

    /**
     * Generate methods for accessor to oid and primary key field if in a class hierarchy
     * that is not entirely transient
     *
     * @see #generateJavaClass
     */

	protected void generateOidMethods() {
        // Transient entities have no key, so no oid methods are written.
        if(def.isTransient()) {
            return;
        }
		if ( superclass == null ) {
			writer.println();
            writer.println("    public String getOid() {");
            // A plugin may supply the whole getOid body. By default the oid is cached as "<runtime
            // class name>-<key>", for example "com.x.impl.AccountDAO-42", and stays null while the
            // key is 0. Using the runtime class gives subclass instances their own class name.
            if(!capabilityManager.pluginGetOid(writer, def)) {
                writer.println("        if (this.oid != null) {");
                writer.println("            return oid;");
                writer.println("        }");
                writer.println("        else {");
                writer.println("            if (" + def.getPrimaryKey() + " == 0) {");
                writer.println("                return null;");
                writer.println("            }");
                writer.println("            this.oid = this.getClass().getName() + \"-\" + " + def.getPrimaryKey() + ";");
                writer.println("            return this.oid;");
                writer.println("        }");
            }
            writer.println("    }");

			writer.println();
			// Key accessors are named after the key field with its first letter upper-cased, so
			// entityId gives getEntityId and setEntityId.
			writer.println("    public long get" + upperCaseFirstLetter(def.getPrimaryKey()) + "() {");
			writer.println("        return " + def.getPrimaryKey() + ";");
			writer.println("    }");

			writer.println();
			writer.println("    public void set" + upperCaseFirstLetter(def.getPrimaryKey()) + "(long " + def.getPrimaryKey() + ") {");
			writer.println("        this." + def.getPrimaryKey() + " = " + def.getPrimaryKey() + ";");
			writer.println("    }");


			writer.println();
			writer.println("    public Object getPrimaryKey() {");
			writer.println("        return " + def.getPrimaryKey() + ";");
			writer.println("    }");

			writer.println();
			// setPrimaryKey ignores null and any value that is not a Long.
			writer.println("    public void setPrimaryKey(Object pk) {");
			writer.println("        if (pk != null && (pk instanceof Long)) {");
			writer.println("            this." + def.getPrimaryKey() + " = (Long)pk;");
			writer.println("        }");
			writer.println("    }");

			writer.println();
			// Discriminator accessors are named after the discriminator field in the same way.
			writer.println("    public String get" + upperCaseFirstLetter(def.getDiscriminatorName()) + "() {");
			writer.println("        return " + def.getDiscriminatorName() + ";");
			writer.println("    }");

			writer.println();
			writer.println("    public void set" + upperCaseFirstLetter(def.getDiscriminatorName()) + "(String " + def.getDiscriminatorName() + ") {");
			writer.println("        this." + def.getDiscriminatorName() + " = " + def.getDiscriminatorName() + ";");
			writer.println("    }");

            writer.println();
            writer.println("    public boolean isEntityIdValid() {");
            writer.println("        return (entityId > 0);");
            writer.println("    }");
        }
    }

	protected void generateLifeCycleMethods() {
        if(def.isTransient()) {
            return;
        }
		writer.println();

		// JPA callback annotations appear only on the root. Subclasses override the same methods
		// and call super, so the single annotated method dispatches to the most specific override.
		if ( superclass == null ) {
			writer.println("    @PostLoad");
		}
		writer.println("    public void postLoad() {");

        // The default discriminator matches generateClassHeader's choice, the class name. postLoad
        // fills it when a loaded row has none.
        String discriminator = def.getDiscriminator();
        if(discriminator == null) {
            discriminator = className;
        }
        writer.println("        if (get" + upperCaseFirstLetter(def.getDiscriminatorName()) + "() == null) {");
        writer.println("            set" + upperCaseFirstLetter(def.getDiscriminatorName()) + "(" + "\"" + discriminator + "\"" + ");");
        writer.println("        }");

		if ( superclass != null ) {
			writer.println("        super.postLoad();");
		}
		else {

			// After a load the populated flags are recreated and reset, so nothing counts as
			// populated.
			if(Configuration.generatePopulatedFieldMap) {
    			writer.println("        _populatedFieldMap = new java.util.HashMap< String, Boolean >();");
    			writer.println("        initFieldMaps();");
            }

            // A loaded object is managed, so wrapping is on and it is not transient.
            writer.println("        useWrapper = true;");
            writer.println("        isTransient = false;");
		}

		// Each weak reference is rebuilt from its stored class and id, as generateEmbeddable does
		// for embeddable types.
		if(wfList != null && wfList.size() > 0) {
            for(AttributeDef attr : wfList) {
				writer.println("        this." + attr.getName() + " = new " + attr.getWeakReferenceImpl() + "();");
				writer.println("        if ( this." + attr.getName() + "Class != null && this." + attr.getName() + "Ref > 0 ) {");
				writer.println("            this." + attr.getName() + ".setKlass( this." + attr.getName() + "Class );");
				writer.println("            this." + attr.getName() + ".setRef( this." + attr.getName() + "Ref );");
				writer.println("        }");
            }
        }

        // Each non-null embedded object gets its own postLoad, which for generated Bean classes
        // rebuilds their weak references.
        if(eoList != null && eoList.size() > 0) {
            for(AttributeDef attr : eoList) {
                writer.println("        if (this." + attr.getName() + " != null) { ");
                writer.println("            this." + attr.getName() + ".postLoad(); ");
                writer.println("        } ");
            }
        }

        // Derived attributes are filled after all loaded state is restored; plugin post-load code
        // runs last.
        populateDerivedAttributes(writer, def.getAttributes());

        capabilityManager.pluginPostLoad(writer, def);

		writer.println("    }");

        writer.println();
        if ( superclass == null ) {
            writer.println("    @PreRemove");
        }
        writer.println("    public void preRemove() {");

        if ( superclass != null ) {
            writer.println("        super.preRemove();");
            writer.println();
        }
		else {
            writer.println("        isTransient = false;");
		}

		// Before deletion, each relationship flagged resetForDelete is set to null through its
		// setter, so the setter logic also updates the other side. Collections without a join
		// table are left as they are.
		relationships = def.getRelationships();
        if(relationships != null && relationships.size() > 0) {
            writer.println("        // resetting the references to null before deleting the entity");
        }
        for(RelationshipDef rel : relationships) {
            if(rel.getCollectionType() != null && rel.getCollectionType() != null && rel.getJoinTable() == null) {
                // collections without a join table are not reset
            } else if(rel.getOtherEntity() != null && rel.isResetForDelete()) {
                writer.println("        this." + setterName(rel.getName()) + "( null );");
            }
        }

        capabilityManager.pluginDefaultPreRemove(writer, def);

        writer.println("    }");

        writer.println();
        if ( superclass == null ) {
            writer.println("    @PrePersist");
		}
        // Roots mark the entity as no longer transient and run populateAttributes before JPA
        // inserts it.
        writer.println("    public void prePersist() {");
        if ( superclass != null ) {
            writer.println("        super.prePersist();");
		}
		else {
			writer.println("        isTransient = false; ");
			writer.println("        populateAttributes(); ");
        }

        capabilityManager.pluginDefaultPrePersist(writer, def);

        writer.println("    }");

        writer.println();
        if ( superclass == null ) {
            writer.println("    @PreUpdate");
		}
        writer.println("    public void preUpdate() {");
        if ( superclass != null ) {
            writer.println("        super.preUpdate();");
		}
		else {
            writer.println("        isTransient = false; ");
            writer.println("        populateAttributes(); ");
        }

        capabilityManager.pluginDefaultPreUpdate(writer, def);

        writer.println("    }");

        writer.println();
        // Plugin pre-store code runs before the parent's populateAttributes, so a subclass's own
        // statements come first.
        writer.println("    protected void populateAttributes() {");
        capabilityManager.pluginPreStore(writer, def);
        if ( def.getSuperclass() != null  ) {
            writer.println("        super.populateAttributes(); ");
		}
        writer.println("    }");

		if ( superclass == null ) {

			writer.println();
            // An object is transient while its flag is set, and also when it is detached with
            // version 0, meaning it was never stored.
            writer.println("    public boolean isTransient() {");
            writer.println("        if (this.isTransient) {");
            writer.println("            return true;");
            writer.println("        }");
            writer.println("        else {");
            writer.println("            if (isDetached() && this.entityVersion == 0) {");
            writer.println("                return true;");
            writer.println("            }");
            writer.println("            else {");
            writer.println("                return false;");
            writer.println("            }");
            writer.println("        }");
            writer.println("    }");

			writer.println();
            // Persistent means neither transient nor detached.
            writer.println("    public boolean isPersistent() {");
			writer.println("        if (isTransient() || isDetached()) {");
            writer.println("            return false;");
            writer.println("        }");
            writer.println("        return true;");
			writer.println("    }");

			writer.println();
            // An object flagged transient is never reported as detached; otherwise JpaEntityHelper
            // decides using the entity's EntityManager.
            writer.println("    public boolean isDetached() {");
            writer.println("        if (isTransient) {");
            writer.println("            return false;");
            writer.println("        }");
            writer.println("        EntityManager em = ((oracle.communications.platform.persistence.impl.PersistentBaseImpl)this).getPersistenceManager();");
            writer.println("        return oracle.communications.platform.persistence.impl.JpaEntityHelper.isDetached(em, this);");
			writer.println("    }");

			writer.println();
			writer.println("    public void setUseWrapper(boolean useWrapper) {");
			writer.println("        this.useWrapper = useWrapper;");
			writer.println("    }");
        }

		writer.println();
		// EclipseLink descriptor events: roots turn wrapping off in prePersist, aboutToUpdate and
		// preDelete, and on again in postInsert, postUpdate and postDelete, so the persistence
		// layer sees raw collections while it writes.
		writer.println("    public void prePersist(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
        if ( superclass != null ) {
            writer.println("        super.prePersist(event);");
		}
		else {
		    writer.println("        useWrapper = false;");
        }

        capabilityManager.pluginPrePersist(writer, def);

		writer.println("    }");

		writer.println();
		// The discriminator is filled just before the insert if still null, for example with
		// "AccountDAO".
		writer.println("    public void aboutToInsert(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
        writer.println("        if (get" + upperCaseFirstLetter(def.getDiscriminatorName()) + "() == null) {");
        writer.println("            set" + upperCaseFirstLetter(def.getDiscriminatorName()) + "(" + "\"" + discriminator + "\"" + ");");
        writer.println("        }");
        if ( superclass != null ) {
            writer.println("        super.aboutToInsert(event);");
		}

        capabilityManager.pluginAboutToInsert(writer, def);

		writer.println("    }");

		writer.println();
		writer.println("    public void postInsert(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.postInsert(event);");
		}
		else {
			writer.println("        useWrapper = true;");
		}

        capabilityManager.pluginPostInsert(writer, def);

		writer.println("    }");

		writer.println();
		writer.println("    public void preUpdate(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.preUpdate(event);");
		}

        capabilityManager.pluginPreUpdate(writer, def);

		writer.println("    }");

		writer.println();
		writer.println("    public void aboutToUpdate(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.aboutToUpdate(event);");
		}
		else {
			writer.println("        useWrapper = false;");
		}

        capabilityManager.pluginAboutToUpdate(writer, def);

		writer.println("    }");

		writer.println();
		writer.println("    public void postUpdate(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.postUpdate(event);");
		}
		else {
			writer.println("        useWrapper = true;");
		}

        capabilityManager.pluginPostUpdate(writer, def);

		writer.println("    }");

		writer.println();
		writer.println("    public void preDelete(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.preDelete(event);");
		}
		else {
			writer.println("        useWrapper = false;");
		}
        capabilityManager.pluginPreDelete(writer, def);

		writer.println("    }");

		writer.println();
		writer.println("    public void postDelete(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.postDelete(event);");
		}
		else {
			writer.println("        useWrapper = true;");
			// After deletion the object counts as transient again.
			writer.println("        isTransient = true;");
		}

        capabilityManager.pluginPostDelete(writer, def);

		writer.println("    }");

		writer.println();
		// Merged, built and refreshed objects are all treated as managed: wrapper on, not
		// transient.
		writer.println("    public void postMerge(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.postMerge(event);");
		}
		else {
			writer.println("        useWrapper = true;");
			writer.println("        isTransient = false;");
		}
        capabilityManager.pluginPostMerge(writer, def);
		writer.println("    }");

		writer.println();
		writer.println("    public void postBuild(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.postBuild(event);");
		}
		else {
			writer.println("        useWrapper = true;");
			writer.println("        isTransient = false;");
		}
        capabilityManager.pluginPostBuild(writer, def);

		writer.println("    }");

		writer.println();
		writer.println("    public void postRefresh(org.eclipse.persistence.descriptors.DescriptorEvent event) {");
		if ( superclass != null ) {
			writer.println("        super.postRefresh(event);");
		}
		else {
			writer.println("        useWrapper = true;");
			writer.println("        isTransient = false;");
		}
        capabilityManager.pluginPostRefresh(writer, def);


		writer.println("    }");


	}

	/**
	 * Generate toString method
	 */

	protected void generateToString() {
		writer.println();

        if(!def.isTransient()) {
            // inToString guards against endless recursion through relationship cycles. On re-entry
            // toString returns "[ AccountDAO oid=... ]" and clears the flag.
            writer.println("    @Transient private boolean inToString = false;");
        }

		writer.println("    public String toString() {");
        if(def.isTransient()) {
		    writer.println("        StringBuilder builder = new StringBuilder();");
            writer.println("        builder.append(\"[\");");
            writer.println("        builder.append(\" \");");
            writer.println("        builder.append(this.getClass().getSimpleName());");
        } else {
            writer.println("        if (!inToString) {");
            writer.println("            inToString = true;");
            writer.println("        }");
            writer.println("        else {");
            writer.println("            inToString = false;");
            writer.println("            return \"[ \" + this.getClass().getSimpleName() + \" oid=\" + this.getOid() + \" ]\";");
            writer.println("        }");
            // The five letters follow the "!PTDND!" label: persistent, transactional, detached,
            // new and deleted, each T or F. A new object that is neither stored nor detached
            // prints FFFTF.
            writer.println("        char p = (isPersistent()) ? 'T' : 'F';");
            writer.println("        char t = (isTransactional()) ? 'T' : 'F';");
            writer.println("        char d = (isDetached()) ? 'T' : 'F';");
            writer.println("        char n = (isNew()) ? 'T' : 'F';");
            writer.println("        char dd = (isDeleted()) ? 'T' : 'F';");
            writer.println();
			
            writer.println("        StringBuilder builder = new StringBuilder();");
            writer.println("        builder.append(\"[\");");
            writer.println("        builder.append(\" \");");
            writer.println("        builder.append(this.getClass().getSimpleName());");
            writer.println("        builder.append(\" oid=\");");
            writer.println("        builder.append(this.getOid());");
            writer.println("        builder.append(\" !PTDND!=\");");
            writer.println("        builder.append(p);");
            writer.println("        builder.append(t);");
            writer.println("        builder.append(d);");
            writer.println("        builder.append(n);");
            writer.println("        builder.append(dd);");
            writer.println("        if ( isDeleted() ) return (builder.append(\" DELETED ]\")).toString();");
            writer.println("        builder.append(\" entityVersion=\");");
            writer.println("        builder.append(this.getEntityVersion());");
        }

		// getToString appends the attribute values before the closing bracket.
		writer.println("        this.getToString(builder);");
        writer.println("        builder.append(\" ]\");");
        if(!def.isTransient()) {
		    writer.println("        inToString = false;");
        }
		writer.println("        return builder.toString();");
		writer.println("    }");

		writer.println();
		// The parent's attributes come first. Weak references, transient and encrypted attributes
		// are left out, so encrypted values are never printed, as are hidden attributes whose
		// names start with "lastModified".
		writer.println("    protected String getToString(StringBuilder builder) {");
		if ( def.getSuperclass() != null ) {
			writer.println("        super.getToString(builder);");
		}

		attrs = def.getAttributes();
		Iterator<AttributeDef> it = attrs.iterator();
		while ( it.hasNext() ) {
			AttributeDef attr = it.next();
			if ( attr.isWeakReference() || attr.isTransient()
                    || (attr.getName().startsWith("lastModified") && attr.isHidden())
                    || attr.isEncrypted() ) continue;


			writer.println("        builder.append(\" " + attr.getName() + "=\");");
			writer.println("        builder.append(this." + getterName(attr.getName()) + "());");
		}
		writer.println("        return builder.toString();");
		writer.println("    }");
	}

    /**
     * Generate the methods declared in the entity definition
     *
     */

	protected void generateMetaMethods() {
		writer.println();

		// Methods declared in the definition are copied verbatim: each annotation on its own line,
		// then "public" plus the signature, then the body inside braces. The body is printed once,
		// so multi-line bodies keep their own line breaks.
		Collection<MethodDef> methods = def.getMethods();
		Iterator<MethodDef> it = methods.iterator();
		while ( it.hasNext() ) {
			MethodDef method = it.next();

			writer.println();
			List<String> annotations = method.getAnnotations();

			for ( String annotation : annotations ) {
				writer.println("    " + annotation);
			}
			writer.print("    public ");
			writer.println(method.getSignature());

			writer.println("    {");
			writer.print("        ");
			writer.println(method.getBody());
			writer.println("    }");
		}
	}

    /**
     * Plugins add their methods last, just before generateJavaClass closes the class.
     */
    protected void generateAdditionalPluginMethods() {
        capabilityManager.pluginMethods(writer, def);
    }

	/**
	 * Calculate the name of the generated DAO class for an entity
	 *
	 */

	public String calcClassName(EntityDef aDef) {
        // Applies the DAO naming rule from generateJavaClass: the customized name or the
        // interface's simple name, plus "DAO". Interface com.x.Contact with no customized name
        // gives ContactDAO.
        JavaClassName nHelper = new JavaClassName(aDef.getJavaInterface());
		String result = null;
        if ( aDef.getCustomizedName() != null) {
            result = aDef.getCustomizedName() + "DAO";
        } else {
            result = nHelper.getClassName() + "DAO";
        }
        return result;
    }
}
