/*
 * Writes the Java source of a static helper class to dir/src/<configured
 * package>/<prefix>PersistenceHelper.java, using the manager and entity definitions taken from the
 * metadata at construction. The generated class fills a map from each entity's DAO class to its
 * manager implementation class in a static initializer. It creates entities through the type
 * registry, builds finders and persistence managers, and offers a factory method for each included
 * manager definition. Entities and managers are included only when the configuration's target file
 * mapper gives them at least one output directory. The CapabilityManager built in the constructor
 * decides the finder type, the finder creation expression and the extra maker methods appended at
 * the end of the class.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class generates a PersistenceHelper class for the entity definitions.
 */
public class PersistenceHelperGenerator
{
    /**
     * Manager definitions keyed by their Java interface name. getManagerImpl resolves an entity's
     * managedBy value through this key, and the factory-method loop uses the key as the returned
     * interface type.
     */
    private Map<String,ClassDef> managers = new HashMap<String,ClassDef>();
    /**
     * Entity definitions; only the values are read, to emit the managerMap entries.
     */
    private Map<String,EntityDef> entities = new HashMap<String,EntityDef>();
    /**
     * Plugin hook consulted during generate for finder customization and for additional maker
     * methods; it is given this generator as well as the configuration.
     */
    protected CapabilityManager capabilityManager;
    protected Configuration config;

    /** 
     * This class generates a PersistenceHelper class for the entity definitions.
     * <p> 
     * @param metadata the entity metadata
     * @param config the generator configuration
     */
    public PersistenceHelperGenerator(MetadataContainer metadata, Configuration config ) throws SemanticError
    {
        // With null metadata the managers and entities maps keep their empty initial values.
        if ( metadata != null ) {
            managers = metadata.getManagers();
            entities = metadata.getEntities();
        }
        this.config = config;
        // The capability manager is created after config is assigned, since it receives both the
        // configuration and this instance.
        capabilityManager = new CapabilityManager(config, this);
    }

    /**
     * Generate the PersistenceHelper class.
     */
    public void generate( String dir ) throws SyntaxError, SemanticError {
        // Passing null means the name of the generated class is not reported back to any
        // collection.
        generate( dir, null );
    }

    /**
     * Generate the PersistenceHelper class and add which PersistenceHelper classes are generated.
     */
    public void generate( String dir, Collection<String> persistenceHelperClasses )
        throws SyntaxError, SemanticError {

        // The package name drives both the output folder and the package declaration; for example
        // "a.b.helper" under dir "out" becomes out/src/a/b/helper where the separator is '/'.
        String packageName = config.getPersistenceHelperPackage();
        String fullDir = dir
            + File.separatorChar + "src"
            + File.separatorChar + packageName.replace('.', File.separatorChar);

        File parentDir = new File( fullDir );
        // mkdirs creates any missing folders; its result is not checked, so a failure shows up
        // when the output stream is opened.
        parentDir.mkdirs();
        String className = config.getPersistenceHelperClassPrefix() + "PersistenceHelper";
        File out = new File( parentDir, className + ".java" );

        System.out.println("writing "+out.getPath());

        Collection<EntityDef> defs = entities.values();

        if( persistenceHelperClasses != null ) {
            // The fully qualified name is added before the file is opened, so the caller receives
            // it even when opening fails and the method returns early.
            persistenceHelperClasses.add(packageName + '.' + className);
        }

        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream( out );
        }
        catch (FileNotFoundException x) {
            System.err.println( x.toString() );
            // When the file can't be opened, the error is printed and nothing is generated; no
            // exception reaches the caller.
            return;
        }

        // PrintWriter's print methods do not throw IOException, so write errors are not reported
        // from the code below.
        PrintWriter writer = new PrintWriter( stream );

        try {
            writer.println("/*" );
            writer.print(" * ");
            writer.print( className );
            writer.println(".java" );
            writer.println(" * " );
            writer.println(" * [CODE-GENERATED]" );
            writer.println(" */" );

            writer.print( "package " );
            writer.print( packageName );
            writer.println(';');
            writer.println();
            
            writer.println("import java.util.HashMap;");
            writer.println("import java.util.Map;");
            writer.println();
            
            writer.print("public class "); writer.println( className );
            writer.println("{");
            // The generated typeRegistry field is typed from the configured registry package and
            // prefix, e.g. package "p" and prefix "X" give p.XTypeRegistry. It stays null until
            // the generated getTypeRegistry fills it.
            writer.println("    public static "
                    + config.getTypeRegistryPackage() + '.'
                    + config.getTypeRegistryClassPrefix()
                    + "TypeRegistry typeRegistry = null;");
            writer.println("    private static Map<Class, Class> managerMap = null;");
            writer.println();
            // The generated static block fills managerMap first and then calls getTypeRegistry, so
            // the registry is loaded as soon as the helper class is initialized.
            writer.println("    static {");
            writer.println("        managerMap = new HashMap<Class, Class>();");
 
            TargetFileMapper targetFileMapper = config.getTargetFileMapper();
 
            // Each emitted entry maps an entity's DAO implementation class to its manager
            // implementation class, which the generated getManagerType returns later. For an
            // entity left out here, getManagerType returns null.
            for ( EntityDef def : defs ) {
                if (def.getManagedBy() == null
                    || targetFileMapper.getOutputDirectories(def).isEmpty()) {
                    // Skip entities without a manager or without output directories.
                    continue;
                }
                String javaInterface = def.getJavaInterface();
                // An unknown managedBy name gives null here. That produces a warning and leaves
                // the entity out of managerMap rather than aborting generation.
                String mgrImplClass = getManagerImpl(def.getManagedBy());
                if (mgrImplClass == null) {
                    System.err.println("WARNING: The managedBy " + def.getManagedBy() +
                                       " of entity " + def.getName() +
                                       " does not exist");
                    continue;
                }
                JavaClassName nameHelper = new JavaClassName(javaInterface);
                // The key class name joins the entity's impl package, the interface's simple class
                // name and the suffix "DAO"; interface a.Foo with impl package a.impl yields
                // a.impl.FooDAO.class.
                String implClass = def.getImplPackage() + "."
                    + nameHelper.getClassName() + "DAO.class";
                writer.println("        managerMap.put(" +
                               implClass + ", " +
                               mgrImplClass + ".class);");
            }
            writer.println("        getTypeRegistry();");
            writer.println("    }");
            writer.println();
            writer.println("    protected " + className + "() {");
            writer.println("    }");
            writer.println();
            // The generated makeEntity rejects a null class and asks the platform type registry
            // for the concrete class of the requested type. It then instantiates that class
            // through its no-argument constructor and turns each failure into an
            // IllegalArgumentException.
            writer.println( "    public static < E extends Object > E makeEntity( Class< E > entity ) {");
            writer.println( "        if ( entity == null )");
            writer.println( "            throw new java.lang.IllegalArgumentException( \"null entity\" );");
            writer.println();
            writer.println( "        Class concrete = oracle.communications.platform.persistence.impl.PomsTypeRegistryBean.getTypeRegistry().classFor( entity );" );
            writer.println( "        if ( concrete == null )");
            writer.println( "            throw new java.lang.IllegalArgumentException( \"invalid entity:\" + entity.getName() );");
            writer.println();
            writer.println( "        E entityImpl = null;");
            writer.println( "        try {");
            writer.println( "            entityImpl = (E) concrete.newInstance();");
            writer.println( "        }");
            writer.println( "        catch (IllegalAccessException iae) {");
            writer.println( "            throw new java.lang.IllegalArgumentException(\"Error making an entity from class \" + entity.getSimpleName() +");
            writer.println( "                    \", the class or its nullary constructor is not accessible: \" + iae.getMessage());");
            writer.println( "        }");
            writer.println( "        catch (InstantiationException ie) {");
            writer.println( "            throw new java.lang.IllegalArgumentException(\"Error making an entity from class \" + entity.getSimpleName() +");
            writer.println( "                    \", with instantiation error: \" + ie.getMessage());");
            writer.println( "        }");
            writer.println( "        return entityImpl;");
            writer.println( "    }" );
            writer.println( "    public static Class getManagerType(Class entityImplClass) {");
            writer.println( "        return managerMap.get(entityImplClass);");
            writer.println( "    }" );
            writer.println();

            // The finder return type defaults to the platform Finder interface unless the
            // capability manager supplies another interface name.
            String finderIntf = "oracle.communications.platform.persistence.Finder";
            String customFinderIntf = capabilityManager.pluginFinderInterface();
            if (customFinderIntf != null) {
              finderIntf = customFinderIntf;
            }
            writer.println( "    public static " + finderIntf + " makeFinder( ) {" );
            // A plugin factory expression, when present, is emitted verbatim as the return
            // expression and takes precedence over any plugin finder class. Otherwise the method
            // constructs the plugin implementation or, if there is none, FinderBean.
            String customFinderFactory = capabilityManager.pluginFinderFactory();
            if (customFinderFactory != null) {
              writer.println("        return "+customFinderFactory+";");
            }
            else {
              String finderImpl = "oracle.communications.platform.persistence.impl.FinderBean";
              String customFinderImpl = capabilityManager.pluginFinderImplementation();
              if (customFinderImpl != null) {
                finderImpl = customFinderImpl;
              }
              writer.println( "        return new " + finderImpl + "( );" );
            }
            writer.println( "    }" );
            writer.println();
            writer.println( "    public static oracle.communications.platform.persistence.PersistenceManager makePersistenceManager( ) {" );
            writer.println( "        return new oracle.communications.platform.persistence.impl.PersistenceManagerBean( );" );
            writer.println( "    }" );
            writer.println();

            // A make<Name> method is emitted for each manager definition that has output
            // directories, named from the simple class name of its interface key.
            Set<String> keys = managers.keySet();
            for (String javaInterface: keys) {
                ClassDef def = managers.get(javaInterface);
                if (targetFileMapper.getOutputDirectories(def).isEmpty()) {
                    continue;
                }
                JavaClassName nameHelper = new JavaClassName(javaInterface);
                writer.println("    /**");
                writer.print("     * Make a ");
                writer.print(nameHelper.getClassName());
                writer.println(". ");
                writer.print("     * @return ");
                writer.println(nameHelper.getClassName());
                writer.println("     */");
                writer.print("    public static ");
                writer.print(javaInterface);
                writer.print(" make");
                writer.print(nameHelper.getClassName());
                writer.print("(");
                // Constructor arguments appear both as parameters and as the arguments passed on.
                // With attributes String id and int n the output is "makeFoo( String id, int n )"
                // and "new FooImpl( id, n );", while a null list gives "()".
                List<AttributeDef> attrs = def.getCtorArgs();
                if (attrs != null) {
                    boolean first = true;
                    for (AttributeDef attr: attrs) {
                        if (!first) {
                            writer.print(", ");
                        }
                        else {
                            first = false;
                            writer.print(" ");
                        }
                        writer.print(attr.getJavaType());
                        writer.print(" ");
                        writer.print(attr.getName());
                    }
                    writer.print(" ");
                }
                writer.println(")");
                writer.println("    {");
                // EJB-backed managers are obtained by a JNDI lookup on the definition's JNDI name.
                // The generated method returns null when the lookup throws, and the constructor
                // parameters go unused on this path.
                if (def.isEJB()) {
                    writer.println("        try {");
                    writer.println("            javax.naming.InitialContext ctx = new javax.naming.InitialContext();");
                    writer.println("            return (" + def.getJavaInterface() + ")ctx.lookup(\"" + def.getEjbJndiName() + "\");");
                    writer.println("        }");
                    writer.println("        catch (Exception e) {");
                    writer.println("        }");
                    writer.println("        return null;");
                }
                else {
                    // Non-EJB managers are created directly from the definition's Java class,
                    // passing the argument names in declaration order.
                    writer.print("        return new ");
                    writer.print(def.getJavaClass());
                    writer.print("(");
                    if (attrs != null) {
                        boolean first = true;
                        for (AttributeDef attr: attrs) {
                            if (!first) {
                                writer.print(", ");
                            }
                            else {
                                first = false;
                                writer.print(" ");
                            }
                            writer.print(attr.getName());
                        }
                        writer.print(" ");
                    }
                    writer.println(");");
                }
                writer.println("    }");
                writer.println("");
            }
            // The generated getTypeRegistry obtains the instance from <implementation
            // package>.<prefix>TypeRegistryBean.getInstance() on first call and caches it in the
            // static field.
            writer.println("    public static "
                + config.getTypeRegistryPackage() + '.'
                + config.getTypeRegistryClassPrefix() + "TypeRegistry getTypeRegistry()");
            writer.println("    {");
            writer.println("        if( typeRegistry == null )");
            writer.print("            typeRegistry = ");
            writer.print(config.getTypeRegistryImplementationPackage());
            writer.println('.' + config.getTypeRegistryClassPrefix() + "TypeRegistryBean.getInstance();");
            writer.println("        return typeRegistry;");
            writer.println("    }");

            writer.println();
            writer.println("    /**");
            writer.println("     * @return date for Mon \"2038-01-18 22:14:07\" EST (end of UNIX time)");
            writer.println("     */");
            writer.println("    public static java.util.Date getMaxDate()");
            writer.println("    {");
            writer.println("        return oracle.communications.platform.util.Utils.getMaxDate();");
            writer.println("    }");
            
            writer.println();
            // Extra maker methods from the capability manager are written just before the closing
            // brace, so they become members of the generated class.
            capabilityManager.pluginMakers(writer);
            
            writer.println("}");
        }
        finally {
            // Closing in finally flushes the writer and releases the file even if a definition
            // accessor throws partway through generation.
            writer.close();
        }
    }

    /**
     * Resolves a manager interface name to its implementation class name. It returns null for a
     * null name or a name with no manager definition, and the caller treats that null as a
     * warning.
     */
    private String getManagerImpl(String mgrInterface) {
        if (mgrInterface == null) {
            return null;
        }
        ClassDef def = managers.get(mgrInterface);
        if (def == null) {
            return null;
        }
        return def.getJavaClass();
    }
}
