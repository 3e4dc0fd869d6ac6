/*
 * Builds the JPA configuration files in outputDirectory/src/META-INF from the compiler metadata.
 * generate stores the metadata and fills implMap with the DAO class name expected for each entity.
 * It then walks the generation directories for DAO sources, keeps those that match a known entity,
 * and records entities that need XML configuration in xmlConfigured. Depending on the target
 * output version, the class names either go to the module descriptor or into four persistence
 * descriptors, built from properties that are loaded once and cached statically. orm.xml is always
 * written; poms-orm.xml is written only when xmlConfigured is not empty, so the scan must run
 * before both.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import oracle.communications.platform.persistence.PomsModuleDescriptor;

/**
 * This class is responsible for generating the persistence.xml file and orm.xml file.
 */
public class ConfigurationGenerator implements FileFilter {
    /**
     * Static cache shared by every instance: loadProps fills it on the first successful call and
     * returns it unchanged after that.
     */
    private static Properties pomsProperties = null;

    /**
     * Configuration types passed to generatePersistence; only CONFIGURE_J2EE produces a JTA unit,
     * and the other three produce RESOURCE_LOCAL units.
     */
    protected static final int CONFIGURE_J2EE = 0;
    protected static final int CONFIGURE_J2SE = 1;
    protected static final int CONFIGURE_DROP_AND_CREATE = 2;
    protected static final int CONFIGURE_CREATE = 3;
    
    /**
     * Set by the four-argument generate; buildImplMap returns early when it is null, while the
     * scan and sequence code read it directly.
     */
    private MetadataContainer  metadata;
    /**
     * Maps a fully qualified DAO class name to its entity; one entity may appear under up to three
     * keys. Entries stay for later generate calls on the same instance.
     */
    private Map<String, EntityDef> implMap = new HashMap<String, EntityDef>();

    /**
     * Filled during the directory scan and read when writing the persistence descriptors and
     * poms-orm.xml; entries also persist across generate calls on one instance.
     */
    private Map<String, EntityDef> xmlConfigured = new HashMap<String, EntityDef>();

    /**
     * Generate the persistence.xml and the orm.xml file
     * @param dir where to put resulting configuration file
     * @param metadata metadata
     * @throws SemanticError error in the metadata
     */
    public void generate (String dir, MetadataContainer metadata) throws SemanticError {
        // Uses the output directory as the only scan directory and passes no module descriptor, so
        // POMS 1.2 output then records the class names nowhere.
        Collection<String> modelGenerationDirectories = new HashSet<String>();
        modelGenerationDirectories.add(dir);
        generate (dir, modelGenerationDirectories, metadata, null);
    }

    /**
     * Generate the persistence.xml and the orm.xml file
     * @param outputDirectory - the base output directory - the same as for code generation
     * @param modelGenerationDirectories - the directories where the code is generated
     *
     * @param metadata metadata
     * @param moduleDescriptor receives the persistence entity class names for POMS 1.2 output
     * @throws SemanticError error in the metadata
     */
    public void generate (String outputDirectory, Collection<String> modelGenerationDirectories, MetadataContainer metadata, PomsModuleDescriptor moduleDescriptor) throws SemanticError {
        // The metadata must be stored before buildImplMap and the scan, because both read it;
        // passing true leaves transient entities out of the class list.
        this.metadata = metadata;
        buildImplMap();
        List<String> classes = getGeneratedClasses (modelGenerationDirectories, true);

        // For example, outputDirectory "out" gives out/src/META-INF; mkdirs does nothing when the
        // directory already exists.
        String fullDir = outputDirectory + File.separatorChar + "src" + File.separatorChar + "META-INF";
        File parentDir = new File(fullDir);
        parentDir.mkdirs();

        // For POMS 1.2 output the class names are handed to the descriptor and no persistence
        // files are written; every other version writes the four descriptor files.
        switch (metadata.getCompilerConfiguration().getTargetOutputVersion()) {
        case POMS_1_2_ENTITYC_OUTPUT: {
            if (moduleDescriptor != null) {
                moduleDescriptor.addPersistenceEntityClassNames(classes);
            }
        } break;
        default: {
            generatePersistenceDescriptorFiles(parentDir, classes);
        } break;
        }

        // orm.xml is written for every output version.
        generateOrm(parentDir);
        
        // The same emptiness test decides whether generatePersistence adds the mapping-file
        // reference, so the descriptors and poms-orm.xml stay consistent.
        if (!xmlConfigured.isEmpty()) {
            generatePomsOrm (parentDir);
        }
    }

    /**
     * Generate persistence deployment descriptors
     * 
     * @param parentDir directory to save descriptors in
     * @param classes list of the classes 
     * @throws SemanticError fail to generate persistence descriptors 
     */
    private void generatePersistenceDescriptorFiles (File parentDir, List<String> classes) throws SemanticError {
        // Throws SemanticError when default-poms.properties cannot be found or read.
        Properties properties = loadProps();
        int applicationType = CONFIGURE_J2EE;

        // The comparison ignores case; an absent value or any value other than J2SE keeps the J2EE
        // type.
        String application = properties.getProperty("poms.application");
        if (application != null && application.toUpperCase().equals("J2SE")) {
            applicationType = CONFIGURE_J2SE;
        }

        // Only persistence.xml follows poms.application, and the other three files always use
        // fixed types; with J2SE, persistence.xml and jse-persistence.xml come out the same.
        generatePersistence(parentDir, properties, classes, applicationType, "persistence.xml");
        generatePersistence(parentDir, properties, classes, CONFIGURE_J2SE, "jse-persistence.xml");
        generatePersistence(parentDir, properties, classes, CONFIGURE_DROP_AND_CREATE, "drop-and-create-persistence.xml");
        generatePersistence(parentDir, properties, classes, CONFIGURE_CREATE, "create-persistence.xml");
    }
    
    /**
     * Generate the persistence.xml file
     * @param parentDir the directory to put the persistence.xml file in
     * @param classes classes entities mapping to the tables
     * @param configureType configuration type: j2ee, j2se, drop-and-create or create
     * @param fileName target file name (the same parent directory)
     * @throws SemanticError error in the metadata
     */ 
    public void generatePersistence(File parentDir, Properties properties, List<String> classes, int configureType, String fileName)
            throws SemanticError {

        PrintWriter writer = null;
        try {
            // The "default" unit name is kept for drop-and-create and create; the switch below
            // replaces it with poms.PersistenceUnit for J2EE and J2SE.
            String pu = "default";
            String ds = properties.getProperty("poms.DataSourceJNDI");
            String log = properties.getProperty("poms.LogLevel");
            String driver = properties.getProperty("poms.ConnectionDriverName");
            String user = properties.getProperty("poms.ConnectionUserName");
            String password = properties.getProperty("poms.ConnectionPassword");
            String url = properties.getProperty("poms.ConnectionURL");
            String ddlGenerationMode = properties.getProperty("poms.DDLGenerationMode");
            String sessionListener = properties.getProperty("poms.sessionEvenListener");
            String targetServer = properties.getProperty("poms.targetServer");

            String sessionCustomizerCache = properties.getProperty("eclipselink.session.customizer");

            // isOracle is false when no driver name is set or when it lacks the substring checked
            // below; the match is case-sensitive.
            boolean isOracle = true;
            if (driver == null || !driver.contains("oracle")) {
                isOracle = false;
            }

            // A missing or empty listener falls back to the default listener class; this value is
            // written only for J2EE.
            if (sessionListener == null || sessionListener.length() == 0) {
                sessionListener = "oracle.communications.platform.persistence.impl.PomsSessionEventListener";
            }

            File out = null;
            out = new File(parentDir, fileName);

            switch (configureType) {
            case CONFIGURE_J2EE:
            case CONFIGURE_J2SE:
                pu = properties.getProperty("poms.PersistenceUnit");
                break;
            }

            // FileOutputStream replaces any existing file; an open failure is caught below and
            // reported as SemanticError.
            FileOutputStream stream = new FileOutputStream(out);
            writer = new PrintWriter(stream);
            writer.println("<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" "
                    + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                    + "xsi:schemaLocation=\"http://java.sun.com/xml/ns/persistence persistence_2_0.xsd\" "
                    + "version=\"2.0\">");
            // A J2EE unit relies on a container data source and JTA transactions, while the other
            // types manage their own JDBC connection through the properties written below.
            if(configureType == CONFIGURE_J2EE){
                writer.println("    <persistence-unit name=\"" + pu + "\" transaction-type=\"JTA\">");
            }else{
                writer.println("        <persistence-unit name=\"" + pu + "\" transaction-type=\"RESOURCE_LOCAL\">");
            }
            

            writer.println("        <provider>");
            writer.println("            org.eclipse.persistence.jpa.PersistenceProvider");
            writer.println("        </provider>");

            if (configureType == CONFIGURE_J2EE) {
                writer.println("        <jta-data-source>" + ds + "</jta-data-source>");
            }
            
            // The reference is added only when the scan found entities needing XML configuration,
            // matching the condition under which generatePomsOrm runs.
            if (!xmlConfigured.isEmpty()) {
                writer.println("        <mapping-file>META-INF/poms-orm.xml</mapping-file>");
            }

            for (String clazz : classes) {
                writer.println("        <class>" + clazz + "</class>");
            }
            
            // Entities listed under poms.addExternalEntity.* keys are appended to the J2EE unit
            // only.
            if (configureType == CONFIGURE_J2EE) {
                List<String> externalEntities = addExternalEntities(properties);
                for (String entity : externalEntities) {
                    writer.println("        <class>" + entity + "</class>");
                }
            }

            // The properties are gathered in a Properties table, so the order of the property
            // elements follows hash iteration, not insertion. Hashtable.put rejects null values,
            // so an absent poms.LogLevel (or another absent value put without a check) raises
            // NullPointerException, which the catch turns into SemanticError.
            Properties jpaProperties = new Properties();

            writer.println("        <properties>");
            jpaProperties.put("eclipselink.logging.level", log);

            if(isOracle){
                jpaProperties.put("eclipselink.target-database", "oracle.communications.platform.persistence.impl.PomsOracle11Platform");                
            }

            // J2EE gets the target server, listener and customizer; every other type gets DDL and
            // JDBC settings instead.
            if (configureType == CONFIGURE_J2EE) {
                jpaProperties.put("eclipselink.target-server", targetServer);
                jpaProperties.put("eclipselink.session-event-listener", sessionListener);
                jpaProperties.put("eclipselink.session.customizer", sessionCustomizerCache);

            } else {
                // Create adds create-tables and drop-and-create adds drop-and-create-tables. J2SE
                // always gets the fixed listener class and ignores poms.sessionEvenListener.
                if (configureType == CONFIGURE_CREATE) {
                    jpaProperties.put("eclipselink.ddl-generation", "create-tables");
                } else if (configureType == CONFIGURE_DROP_AND_CREATE) {
                    jpaProperties.put("eclipselink.ddl-generation", "drop-and-create-tables");
                } else if (configureType == CONFIGURE_J2SE) {
                    jpaProperties.put("eclipselink.session-event-listener", "oracle.communications.platform.persistence.impl.PomsSessionEventListener");
                }
 
                // These two settings apply to all three non-J2EE types.
                jpaProperties.put("eclipselink.application-location", ".");
                jpaProperties.put("eclipselink.ddl-generation.output-mode", ddlGenerationMode);
                // Missing or empty JDBC settings are left out, not written as empty values.
                if (driver != null && driver.length() > 0) {
                    jpaProperties.put("javax.persistence.jdbc.driver", driver);
                }
                if (url != null && url.length() > 0) {
                    jpaProperties.put("javax.persistence.jdbc.url", url);
                }
                if (user != null && user.length() > 0) {
                    jpaProperties.put("javax.persistence.jdbc.user", user);
                }
                if (password != null && password.length() > 0) {
                    jpaProperties.put("javax.persistence.jdbc.password", password);
                }

            }

            // vendor.* entries are merged last, so they replace built-in keys; for example,
            // vendor.eclipselink.logging.level=FINE overrides poms.LogLevel.
            jpaProperties = addVendorProperties(properties, jpaProperties);
            Set<Entry<Object, Object>> entries = jpaProperties.entrySet();
            for (Entry<Object, Object> entry : entries) {
                // Values are escaped for use in an XML attribute, so a&b is written as a&amp;b;
                // keys are written as they are.
                writer.println("            <property name=\"" + entry.getKey() + "\" value=\"" + String.valueOf(entry.getValue())
                        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"/>");
            }
            writer.println("        </properties>");
            writer.println("    </persistence-unit>");
            writer.println("</persistence>");
        } catch (Throwable e) {
            // Any failure is printed and reported as one SemanticError; the finally block closes
            // the writer even after a failure.
            e.printStackTrace();
            throw new SemanticError("Failed to generate persistence.xml files");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

    }
    
    /**
     * Copies each vendor.* entry under its key with the 7-character "vendor." prefix removed, so
     * vendor.x.y becomes x.y. If either argument is null, jpaProperties is returned untouched.
     * Keys are cast to String.
     */
    protected Properties addVendorProperties (Properties loadedProperties, Properties jpaProperties) {
        if ((loadedProperties == null) || (jpaProperties == null)) {
            return jpaProperties;
        }
        Set<Entry<Object, Object>> entries = loadedProperties.entrySet();
        for (Entry<Object, Object> entry : entries) {
            String key = (String)entry.getKey();
            if (key.startsWith("vendor.")) {
                jpaProperties.put(key.substring(7), entry.getValue());
            }
        }
        return jpaProperties;
    }
    
    /**
     * Collects the values of all keys starting with poms.addExternalEntity.; the key suffix is
     * only a label. The order follows hash iteration, and null input gives an empty list.
     */
    protected List<String> addExternalEntities (Properties loadedProperties) {
        List<String> result = new ArrayList<String>();
        if (loadedProperties == null) {
            return result;
        }
        Set<Entry<Object, Object>> entries = loadedProperties.entrySet();
        for (Entry<Object, Object> entry : entries) {
            String key = (String)entry.getKey();
            if (key.startsWith("poms.addExternalEntity.")) {
                result.add((String)entry.getValue());
            }
        }
        return result;
    }

    /**
     * Returns the names of the generated classes
     * @param modelGenerationDirectories  the directory where the code generated
     * @param persistentOnly gets persistent classes only if true
     * @return array of the generated classes
     */
    protected List<String> getGeneratedClasses (Collection<String> modelGenerationDirectories, boolean persistentOnly) throws SemanticError {
        // Concatenates the per-directory results; each directory has its own duplicate check, so a
        // class found in two directories appears twice.
        List<String> generatedClasses = new ArrayList<String>();
        for (String modelGenerationDirectory : modelGenerationDirectories){
            generatedClasses.addAll(getGeneratedClasses(modelGenerationDirectory, persistentOnly));
        }
        return  generatedClasses;
    }

    /**
     * Returns the names of the generated classes
     * @param dir where the code generated
     * @return array of the generated classes
     */
    protected List<String> getGeneratedClasses (String dir, boolean persistentOnly) throws SemanticError {
        // Scans one generation root and returns, in discovery order, the DAO class of each
        // matching entity, followed by its custom implementation class and any plugin classes.
        ArrayList<String> result = new ArrayList<String>();

        File rootDir = new File(dir);
        
        List<File> files = new ArrayList<File>();
        // The accept filter makes listFiles collect only directories' contents that end in
        // DAO.java.
        listFiles(rootDir, files);
        
        /*
         * Process the concrete class that implements the entity interface.
         * Several class names may map to the same entity, so every class is added only once.
         */
        CapabilityManager cmgr = new CapabilityManager(null, (ClassGenerator) null);
        TargetFileMapper targetFileMapper = metadata.getCompilerConfiguration().getTargetFileMapper();
        // One set prevents duplicates among DAO names, custom classes and plugin classes within
        // this directory.
        Set<String> processedEntities = new HashSet<String>();
        for (File file : files) {
            String name = file.getName();
            // The DAO test here ignores case, unlike the case-sensitive suffix test in accept.
            if (name.toLowerCase().lastIndexOf(".java") != -1  && name.toUpperCase().indexOf("DAO") != -1) {

                // For example, dir "gen" and file gen/src/com/x/FooDAO.java give com.x.FooDAO.
                // Files whose name has no entry in implMap are skipped.
                String implName = calcClassname(dir, file);
                EntityDef entityDef = implMap.get(implName);
                if (entityDef == null) {
                    continue;
                }
                // Transient entities are dropped only when persistentOnly is true.
                if (persistentOnly && entityDef.isTransient()) {
                    continue;
                }
                // skip entities that have no output directories
                if (targetFileMapper.getOutputDirectories(entityDef).isEmpty()) {
                    continue;
                }
                // An entity reached through more than one file is listed once.
                if (processedEntities.contains(implName)) {
                    continue;
                }
                processedEntities.add(implName);
                result.add(implName);
                // Entities that need XML configuration are recorded here as a side effect of the
                // scan.
                if (entityDef.requiresXmlConfiguration()) {
                    xmlConfigured.put(implName, entityDef);
                }
                // The custom implementation class follows its DAO, unless it was already listed.
                String customClass = entityDef.getCustomImplementationClass();
                if (customClass != null && !processedEntities.contains(customClass)) {
                    processedEntities.add(customClass);
                    result.add(customClass);
                }

                // add plugin persistence unit classes
                Collection<String> additionalClasses = cmgr.pluginPersistenceUnitClasses(entityDef);
                // Plugin-supplied classes are appended after the entity, with the same duplicate
                // check.
                for (String cname : additionalClasses) {
                    if (processedEntities.contains(cname)) {
                        continue;
                    }
                    processedEntities.add(cname);
                    result.add(cname);
                }
            }
        }

        return result;
    }

    /**
     * Generates the map of the implementations
     */
    protected void buildImplMap () {
        
        // With no metadata the map stays empty, so every scanned file is skipped later.
        if (metadata == null) {
            return;
        }
        
        Iterator<EntityDef> it = metadata.getEntities().values().iterator();
        JavaClassName      nameHelper;
        
        while (it.hasNext()) {
            String classname;
            EntityDef target = it.next();
            
            // Builds up to three keys per entity, each of the form implPackage.<name>DAO: one from
            // the name, one from the customized name, and one from the interface's class name. For
            // example, package com.x and name Foo give com.x.FooDAO. A later entity with the same
            // key replaces an earlier one.
            String implPackage = target.getImplPackage();
            classname = target.getName();
            if (classname != null) {
                classname = implPackage + "." + classname + "DAO";
                implMap.put(classname, target);
            }
            classname = target.getCustomizedName();
            if (classname != null) {
                classname = implPackage + "." + classname + "DAO";
                implMap.put(classname, target);
            }
            if (target.getJavaInterface() != null) {
                nameHelper = new JavaClassName(target.getJavaInterface());
                classname = implPackage + "." + nameHelper.getClassName () + "DAO";
                implMap.put(classname, target);
            }
        }
        
    }
    
    /**
     * Calculates the classname for the implementation class
     * @param baseDirectory the output directory that includes files
     * @param file java class file
     * @return classname
     */
    protected String calcClassname (String baseDirectory, File file) {
        // Returns null for a null file or a directory.
        if ((file == null) || file.isDirectory()) {
            return null;
        }
        String path = file.getPath();
        // Splits the path at the last separator into a directory part and a file name.
        int    idx = path.lastIndexOf(File.separatorChar);
        String filename = null;
        if (idx == -1) {
            filename = path;
            path = null;
        }
        else {
            filename = path.substring(idx+1);
            path = path.substring(0, idx);
        }
        // The file name must contain ".java", otherwise substring throws; callers pass only .java
        // files.
        String classname = filename.substring(0, filename.lastIndexOf(".java"));
        String rootDir = baseDirectory + File.separatorChar + "src";

        // Strips baseDirectory/src plus one separator and turns the remaining separators into
        // dots. For example, base "gen" and path "gen/src/com/x" give "com/x", then "com.x". A
        // file directly in src keeps its bare class name.
        int rootDirLen = rootDir.length();
        if (path != null && path.length() > rootDirLen) {
            path = path.substring(rootDirLen + 1);
            path = path.replace(File.separatorChar, '.');
            classname = path + "." + classname;
        }
        return classname;
    }

    /**
     * Returns the cached properties after the first successful load.
     */
    private static Properties loadProps() throws SemanticError {
        if (pomsProperties != null) {
            return pomsProperties;
        }

        // Uses the thread's context class loader, falling back to the system loader when none is
        // set.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Properties result = null;
        InputStream in = null;
        try {
            if (loader == null) {
                loader = ClassLoader.getSystemClassLoader();
            }
            in = loader.getResourceAsStream("default-poms.properties");
            // default-poms.properties is required; its absence is reported as SemanticError.
            if (in == null) {
                throw new Exception("Can't find default-poms.properties");
            }
            result = new Properties();
            result.load(in);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SemanticError("Problem access default-poms.properties: " + e.toString());

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignore) {
                }
            }
        }

        // poms.properties is optional and is loaded into the same object, so its keys override the
        // defaults.
        try {
            in = loader.getResourceAsStream("poms.properties");
            if (in != null) {
                result.load(in);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new SemanticError("Problem access poms.properties: " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignore) {
                }
            }
        }

        // Once cached, later changes to either resource are not seen in this JVM.
        pomsProperties = result;
        return pomsProperties;

    }

    /**
     * Returns the shared cached object itself, so changes a caller makes also affect later
     * generation.
     */
    @Deprecated
    public static Properties loadProperties() throws SemanticError {
        return loadProps();
    }

    /**
     * Generate the orm.xml file
     * @param parentDir the directory to put the orm.xml file in
     * @throws SemanticError error in the metadata
     */
    protected void generateOrm(File parentDir) throws SemanticError {
        
        // Writes orm.xml, which holds only sequence or table generator definitions.
        PrintWriter writer = null;
        try {
            File out = new File (parentDir, "orm.xml");

            FileOutputStream stream = new FileOutputStream(out);
            writer = new PrintWriter(stream);
            
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.println("<entity-mappings xmlns=\"http://java.sun.com/xml/ns/persistence/orm\"");
            writer.println("    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            writer.println("    xsi:schemaLocation=\"http://java.sun.com/xml/ns/persistence/orm");
            writer.println("                        http://java.sun.com/xml/ns/persistence/orm_1_0.xsd\"");
            writer.println("    version=\"1.0\">");
            // The generators must be written between the opening and closing entity-mappings tags.
            generateSequences(writer);
            writer.println ("</entity-mappings>");
        }
        catch (Throwable e) {
            e.printStackTrace();
            throw new SemanticError ("Failed to generate orm.xml file");
        }
        finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Generates the sequence in the ORM file
     * @param writer sequence definition writer
     */
    protected void generateSequences (PrintWriter writer) throws SemanticError {
        // These defaults apply when the properties leave the values unset.
        long    initialValue = GeneratorDef.DEFAULT_GENERATOR_INITIAL_VALUE;
        long    allocationSize = GeneratorDef.DEFAULT_GENERATOR_ALLOCATION_SIZE;

        Properties properties = loadProps();
        String sequenceName = properties.getProperty ("poms.entityIdSequenceName");
        String initialValueStr = properties.getProperty ("poms.entitySequence.initialValue");
        String allocationSizeStr = properties.getProperty ("poms.entitySequence.allocationSize");
        
        try {
            // The value is trimmed before parsing, so " 100 " gives 100; a negative value becomes
            // 0, and text that is not a number becomes SemanticError naming that text.
            if (initialValueStr != null) {
                initialValue = Long.valueOf(initialValueStr.trim());
                if (initialValue < 0) {
                    initialValue = 0;
                }
            }
        }
        catch (Throwable e) {
            throw new SemanticError (
                        "Failed to generate orm.xml file, invalid poms.entitySequence.initialValue: " + 
                        initialValueStr +
                        " [" + e.toString() + "]");
        }
        try {
            // Zero or negative sizes fall back to the default allocation size.
            if (allocationSizeStr != null) {
                allocationSize = Long.valueOf(allocationSizeStr.trim());
                if (allocationSize <= 0) {
                    allocationSize = GeneratorDef.DEFAULT_GENERATOR_ALLOCATION_SIZE;
                }
            }
        }
        catch (Throwable e) {
            throw new SemanticError (
                        "Failed to generate orm.xml file, invalid poms.entitySequence.allocationSize: " + 
                        allocationSizeStr +
                         " [" + e.toString() + "]");
        }

        // A non-empty poms.entityIdSequenceName selects a database sequence with that name;
        // otherwise a table generator with row key entityId is used.
        boolean nativeSequence = true;
        if (sequenceName == null || sequenceName.length() == 0) {
            nativeSequence = false;
        }
        if (!nativeSequence) {
            // The default generator is always named PKGen.
            generateSequenceGenerator(writer, "PKGen", "entityId", initialValue, allocationSize, nativeSequence);
        } else {
            generateSequenceGenerator(writer, "PKGen", sequenceName, initialValue, allocationSize, nativeSequence);
        }

        // Add generators for entity Ids which override the default generator
        Map<String, GeneratorDef> generatorMap = metadata.getGenerators();
        // Generators from the metadata use the same sequence or table choice as PKGen; their
        // sequence value becomes the sequence name or the table row key.
        if(generatorMap != null && generatorMap.size() > 0){
            Collection<GeneratorDef> generators = generatorMap.values();
            for (GeneratorDef generator : generators) {
                generateSequenceGenerator(writer, generator.getName(), generator.getSequence(), generator.getInitialValue(), generator.getAllocationSize(), nativeSequence);
            }
            
        }        
    }
    
    /**
     * In table mode every generator shares the ENTITY_SEQUENCE table: rows are keyed by the ID
     * column, set to the sequence value, and counted in SEQUENCE_VALUE. In sequence mode one
     * sequence-generator element is written.
     */
    protected void generateSequenceGenerator (PrintWriter writer, String generator,
                    String sequence, long initialValue, long allocationSize, boolean nativeSequence) {
        if (!nativeSequence) {
            writer.println ("    <table-generator name=\"" + generator + "\"");
            writer.println ("                     table=\"ENTITY_SEQUENCE\"");
            writer.println ("                     pk-column-name=\"ID\"");
            writer.println ("                     pk-column-value=\"" + sequence + "\"");
            writer.println ("                     value-column-name=\"SEQUENCE_VALUE\"");
            writer.println ("                     initial-value=\"" + initialValue + 
                                          "\" allocation-size=\"" + allocationSize + "\" />");
        }
        else {
            writer.println ("    <sequence-generator name=\"" + generator + 
                            "\" sequence-name=\"" + sequence + 
                            "\" initial-value=\"" + initialValue + 
                            "\" allocation-size=\"" + allocationSize + "\" />");
        }
    }

    /**
     * Tree walk
     * @param currentDir directory to walk
     * @param entities collects the accepted files
     */
    protected void listFiles (File currentDir, List<File> entities) {
        // Walks the tree depth-first. currentDir must be an existing, readable directory, since
        // File.listFiles returns null otherwise.
        File [] files = currentDir.listFiles(this);
        for (File file : files) {
            if (file.isDirectory ()) {
                listFiles(file, entities);
            }
            else {
                entities.add(file);
            }
        }
    }

    @Override
    /*
     * Filter code.
     */
    public boolean accept(File file) {
        // Directories are accepted so that listFiles can descend into them; the DAO.java suffix
        // test is case-sensitive.
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        if (file.getName().endsWith("DAO.java")) {
            return true;
        }
        return false;
    }

    /**
     * Writes an EclipseLink-schema mapping file with one entity element for each recorded entity;
     * the entity order follows HashMap iteration.
     */
    protected void generatePomsOrm (File parentDir) throws SemanticError {
        PrintWriter writer = null;
        try {
            File out = new File (parentDir, "poms-orm.xml");

            FileOutputStream stream = new FileOutputStream(out);
            writer = new PrintWriter(stream);
            
            writer.println("<?xml version=\"1.0\" encoding=\"windows-1252\"?>");
            writer.println("<entity-mappings xmlns=\"http://www.eclipse.org/eclipselink/xsds/persistence/orm\"");
            writer.println("    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            writer.println("    xsi:schemaLocation=\"http://www.eclipse.org/eclipselink/xsds/persistence/orm");            
            writer.println("                        http://www.eclipse.org/eclipselink/xsds/eclipselink_orm_1_0.xsd\"");
            writer.println("    version=\"1.0\">");
            // An entity is skipped when it has no output directories, or when a plugin wrote its
            // element itself and returned true.
            CapabilityManager cmgr = new CapabilityManager (null, (ClassGenerator) null);
            TargetFileMapper targetFileMapper = metadata.getCompilerConfiguration().getTargetFileMapper();
            Set<String> classes = xmlConfigured.keySet();
            for (String klass : classes) {
                EntityDef def = xmlConfigured.get(klass);
                if ((targetFileMapper.getOutputDirectories(def).isEmpty() || 
                                cmgr.pluginPomsOrmEntity(writer, klass, def))) {
                    continue;
                }
                // Each entity element carries an optional customizer and an entity-listeners block
                // only when listeners exist; the listener list must not be null.
                writer.println("    <entity class=\"" + klass + "\">");
                String customizer = def.getCustomizer();
                if (customizer != null) {
                    writer.println("        <customizer class=\"" + customizer + "\" />");
                }
                List<String> listeners = def.getEntityListeners();
                if (listeners . size() > 0) {
                    writer.println("        <entity-listeners>");
                    for (String listener : listeners) {
                        writer.println("            <entity-listener class=\"" + listener + "\" />");
                    }
                    writer.println("        </entity-listeners>");
                }

                writer.println("    </entity>");
            }
            writer.println ("</entity-mappings>");
        }
        catch (Throwable e) {
            // Any failure becomes SemanticError, and the writer is still closed in the finally
            // block.
            e.printStackTrace();
            throw new SemanticError ("Failed to generate poms-orm.xml file");
        }
        finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
