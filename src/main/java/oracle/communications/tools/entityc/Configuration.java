package oracle.communications.tools.entityc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Generator settings. The static fields are shared by every instance and are overwritten on each
 * call to createClassicConfiguration.
 */
public class Configuration {
	/** target output version */
    public static enum TargetOutputVersion {POMS_CLASSIC_ENTITYC_OUTPUT, POMS_1_2_ENTITYC_OUTPUT}

    /** Constant for JDK version selection. JDK 1.4 */
    public static final String JDK_14 = "JDK 1.4";
    /** Constant for JDK version selection. JDK 1.5 */
    public static final String JDK_15 = "JDK 1.5";
    /** Constant for database system selection. */
    public static final String DATABASE_ORACLE = "Oracle";
    /** Constant for persistence method selection. */
    public static final String PERSISTENCE_KODO_JDO = "Kodo JDO";
    /** Constant for persistence method selection. */
    public static final String PERSISTENCE_ECLIPSELINK_JPA = "EclipseLink-JPA";

    public static final String DEFAULT_VERSION_PACKAGE = "oracle.communications.platform";
    
	/** package for versioning classes */
    @Deprecated
    // use DEFAULT_VERSION_PACKAGE instead
	public static final String VERSION_PACKAGE = DEFAULT_VERSION_PACKAGE;

	/** package for persistence-common classes */
	public static final String PERSISTENCE_PACKAGE = "oracle.communications.platform.persistence";

	/** base package for persistence-common implementation classes such as the type registry implementation */
	public static final String PERSISTENCE_IMPL_PACKAGE = "oracle.communications.platform.persistence.impl";

	public static final String PERSISTENCE_INVENTORY_PACKAGE = "oracle.communications.inventory.api";
	
    public static final String ENTITY_PACKAGE = "oracle.communications.platform.entity";
	
	/** default base package for entity implementation classes */
    public static final String DEFAULT_ENTITY_IMPL_PACKAGE = "oracle.communications.platform.entity.impl";

	/** default base package for entity implementation classes */
	@Deprecated
	public static final String ENTITY_IMPL_PACKAGE = DEFAULT_ENTITY_IMPL_PACKAGE;

	/** base package for manager classes */
	public static final String MANAGER_PACKAGE = "oracle.communications.platform.manager";
	
	/** base package for manager implementation classes */
	public static final String MANAGER_IMPL_PACKAGE = "oracle.communications.platform.manager.impl";

	/** option to generate refresh for all ref objects when using refresh method */
	public static boolean cascadeRefresh = false;
	
    /** option to generate the populated field map API */
    public static boolean generatePopulatedFieldMap = false;
    
    /**
     * Defaults to true, unlike the other static flags.
     */
    public static boolean enableTransitionManager = true;

    /** option for setting the encrypt flag of characteristic values */
    public static boolean encryptCharacteristicValue = false;
    
    /** property for merge into shared cache policy for cache coordination */
    public static String mergeIntoSharedCachePolicy = null;
    

	
    // -- Instance config data --
    /** option for target output version */
	private TargetOutputVersion targetOutputVersion = null;

	/** Property for generation of external interfaces */
	private boolean generateExternalInterface = false;

	/** Default Oracle timestamp type for ORACLE database. */
	private String timestampType = null;

	/** Property for generating the entity customizer code stub */
	private String entityCustomizer = null;

	/** List of user provided entity event listeners */
	private List<String> entityListeners = null;

    /** Output directory for the files we generate */
    public String outputDir;
    
    /** Optional version for poms file that we generate */
    public String pomsVersion;
    
    /** Database type to use.  For now must be DATABASE_ORACLE */
    public String database;
    
    /** JDK version to use.  Must be either: JDK_14 or JDK_15 */
    public String jdk;
    
    /** Persistence method to use.  Must be: PERSISTENCE_KODO_JDO or PERSISTENCE_ECLIPSELINK_JPA */
    public String persistence;

    /** optional parameter for allowing unidirectional one to many relationships */
    public boolean allowUnidirectionalOne2Many;
    
    /** capability properties file */
    private String capPropertyFile = "./capProperties.xml";
    
	/** name of the base package to generate entity impl objects into */
	private String entityImplPackage = null;

	/** name of a class to be instantiated to control entity generation */
	private String entityGeneratorClass = null;
	
	/** optional mapper from generated files to specific output directories */
	private TargetFileMapper targetFileMapper = null;

	/** the base package name for version classes */
	private String versionPackage = null;

	/** the prefix prepended to the default Version class name */
	private String versionClassPrefix = null;

	/** the type registry package name */
	private String typeRegistryPackage = null;

	/** the type registry implementation package name */
	private String typeRegistryImplPackage = null;

	/** the prefix prepended to the default TypeRegistry class name */
	private String typeRegistryClassPrefix = null;

	/** the persistence package name */
	private String persistenceHelperPackage = null;
	
	/** the persistence helper class name prefix */
	private String persistenceHelperClassPrefix = null;

	/**
	 * Only the instance fields start fresh here, with one exception. mergeIntoSharedCachePolicy is
	 * static, so building any Configuration clears that policy for all instances.
	 */
	public Configuration() {
		targetOutputVersion = null; // default classic
        outputDir  = ".";
        jdk = JDK_15;
        pomsVersion = "1.0";
        generateExternalInterface = false;
        timestampType  = null;
        entityCustomizer = null;
        entityListeners = null;
        database = DATABASE_ORACLE;
        persistence = PERSISTENCE_ECLIPSELINK_JPA;
        allowUnidirectionalOne2Many = false;
		capPropertyFile = "./capProperties.xml";
		targetFileMapper = null;
		versionPackage = null;
		versionClassPrefix = null;
		typeRegistryPackage = null;
		typeRegistryImplPackage = null;
		typeRegistryClassPrefix = null;
		persistenceHelperPackage = null;
		persistenceHelperClassPrefix = null;
		mergeIntoSharedCachePolicy = null;
	}

	/**
	 * A null value means classic output. It is stored on first read, so later calls return the
	 * same value.
	 */
	public TargetOutputVersion getTargetOutputVersion() {
		if (targetOutputVersion== null) {
			targetOutputVersion = TargetOutputVersion.POMS_CLASSIC_ENTITYC_OUTPUT;
		}
		return targetOutputVersion;
	}

	public void setTargetOutputVersion(TargetOutputVersion targetOutputVersion) {
		this.targetOutputVersion = targetOutputVersion;
	}
	
	public String getTimestampType() {
		return timestampType;
	}
	
	public void setTimestampType(String timestampType) {
		this.timestampType = timestampType;
	}

	public boolean isEclipseLinkJDO() {
	    if (persistence == null) {
	        return false;
	    }
	    return PERSISTENCE_ECLIPSELINK_JPA.equals(persistence);
	}

	public String getEntityImplPackage() {
	    return entityImplPackage;
	}

	public void setEntityImplPackage(String entityImplPackage) {
		this.entityImplPackage = entityImplPackage;
	}

	public boolean getGenerateExternalInterface() {
		return generateExternalInterface;
	}

	public void setGenerateExternalInterface(boolean generateExternalInterface) {
		this.generateExternalInterface = generateExternalInterface;
	}

	public String getEntityGeneratorClass() {
		return entityGeneratorClass;
	}

	public void setEntityGeneratorClass(String entityGeneratorClass) {
		this.entityGeneratorClass = entityGeneratorClass;
	}

	public String getEntityCustomizer()
	{
		return entityCustomizer;
	}

	public void setEntityCustomizer(String entityCustomizer)
	{
		this.entityCustomizer = entityCustomizer;
	}

	public List<String> getEntityListeners()
	{
		return entityListeners;
	}

	public void setEntityListeners(List<String> entityListeners)
	{
		this.entityListeners = entityListeners;
	}

	/**
	 * Gets configured versionPackage, or {@link #DEFAULT_VERSION_PACKAGE} if
	 * no package has been configured.
	 * @return version class package name
	 */
	public String getVersionPackage() {
		// The default is stored on first read. Setting null brings the default back on the next
		// get.
		if (versionPackage == null) {
			versionPackage = DEFAULT_VERSION_PACKAGE;
		}
		return versionPackage;
	}
	
	public void setVersionPackage(String versionPackage) {
		this.versionPackage = versionPackage;
	}

	public String getVersionClassPrefix() {
		// An empty prefix leaves the default class name unchanged.
		if (versionClassPrefix == null) {
			versionClassPrefix = "";
		}
		return versionClassPrefix;
	}
	
	public void setVersionClassPrefix(String versionClassPrefix) {
		this.versionClassPrefix = versionClassPrefix;
	}

	public String getTypeRegistryImplementationPackage() {
		if (typeRegistryImplPackage == null) {
			typeRegistryImplPackage = PERSISTENCE_IMPL_PACKAGE;
		}
		return typeRegistryImplPackage;
	}

	public void setTypeRegistryImplementationPackage(String typeRegistryImplPackage) {
		this.typeRegistryImplPackage = typeRegistryImplPackage;
	}
	
	public String getTypeRegistryPackage() {
		if (typeRegistryPackage == null) {
			typeRegistryPackage = PERSISTENCE_PACKAGE;
		}
		return typeRegistryPackage;
	}

	public void setTypeRegistryPackage(String typeRegistryPackage) {
		this.typeRegistryPackage = typeRegistryPackage;
	}

	public String getTypeRegistryClassPrefix() {
		if (typeRegistryClassPrefix == null) {
			typeRegistryClassPrefix = "";
		}
		return typeRegistryClassPrefix;
	}

	public void setTypeRegistryClassPrefix(String typeRegistryClassPrefix) {
		this.typeRegistryClassPrefix = typeRegistryClassPrefix;
	}

	public String getPersistenceHelperPackage() {
		if (persistenceHelperPackage == null) {
			persistenceHelperPackage = PERSISTENCE_PACKAGE;
		}
		return persistenceHelperPackage;
	}
	
	public void setPersistenceHelperPackage(String persistenceHelperPackage) {
		this.persistenceHelperPackage = persistenceHelperPackage;
	}

	public String getPersistenceHelperClassPrefix() {
		if (persistenceHelperClassPrefix == null) {
			persistenceHelperClassPrefix = "";
		}
		return persistenceHelperClassPrefix;
	}
	
	public void setPersistenceHelperClassPrefix(String persistenceHelperClassPrefix) {
		this.persistenceHelperClassPrefix = persistenceHelperClassPrefix;
	}
	
	/**
	 * Built from outputDir on first call and then kept. Changing outputDir afterwards has no
	 * effect unless the mapper is set back to null.
	 */
	public TargetFileMapper getTargetFileMapper()
	{
		if (targetFileMapper == null) {
			targetFileMapper = new ClassicTargetFileMapper(new File(outputDir));
		}
		return targetFileMapper;
	}
	
	public void setTargetFileMapper(TargetFileMapper targetFileMapper)
	{
		this.targetFileMapper = targetFileMapper;
	}

	public String getCapabilitiesPropertyFile() {
		return capPropertyFile;
	}
	
	public void setCapabilitiesPropertyFile(String capPropertyFile) {
		this.capPropertyFile = capPropertyFile;
	}
	
	@Deprecated
    // just call entityDef.getImplPackage() instead for clarity
	public static String getEntityImplPackage(EntityDef entityDef) {
		return entityDef.getImplPackage();
	}
	
	// Loads the named classpath resource into the given properties, if the resource exists.
	private static void loadProperties(final String resourceName, final Properties properties) throws IOException {
		// Prefers the thread's context loader. It falls back to this class's loader when no
		// context loader is set.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = Configuration.class.getClassLoader();
		}
		InputStream in = null;
		try {
			in = loader.getResourceAsStream(resourceName);
			// A missing resource is not an error; the properties are left as they are.
			if (in == null) return;
			// Keys already present are overwritten. A later resource therefore overrides an
			// earlier one.
			properties.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Normalizes provided input in comma separated list, with empty entries removed, accepting null input.
	 * @param listeners comma separated list of listener names, may be null
	 * @return list of trimmed, non-empty listener names
	 */
	public static List<String> normalizeEntityListeners(final String listeners) {
		final List<String> result = new ArrayList<String>();
		if (listeners == null) {
			return result;
		}
		// Items are trimmed, and blank ones are dropped. For example, " a, ,b ," gives [a, b], and
		// null gives an empty list.
		final StringTokenizer stk = new StringTokenizer(listeners, ",");
		while (stk.hasMoreTokens()) {
			String listener = stk.nextToken();
			if (listener.isEmpty()) {
				continue;
			}
			listener = listener.trim();
			if (listener.isEmpty()) {
				continue;
			}
			result.add(listener);
		}
		return result;
	}

	/**
	 * Creates a configuration from the default-poms.properties and poms.properties resources.
	 * @return the configuration
	 * @throws IOException if a resource cannot be read or poms.timestamp.type is invalid
	 */
	public static Configuration createClassicConfiguration() throws IOException
	{
		// The instance starts from constructor defaults. Only keys present in the properties
		// override them.
		final Configuration config = new Configuration();

		final Properties properties = new Properties();

		// first load our default properties
		loadProperties("default-poms.properties", properties);
		// secondly override from 'poms.properties', if file exists
		loadProperties("poms.properties", properties);
		
		final String entityImplPackage = properties.getProperty("poms.entityImplPackage");
		if (entityImplPackage != null) {
			config.setEntityImplPackage(entityImplPackage);
		}

        final String generateExternalInterfaceString = properties.getProperty("poms.generateExternalInterface");
        if (generateExternalInterfaceString != null) {
        	// Only "true" or "yes", in any case, give true. Any other value sets the flag to false
        	// rather than leaving it as it was.
        	final boolean generateExternalInterface = "true".equalsIgnoreCase(generateExternalInterfaceString) || "yes".equalsIgnoreCase(generateExternalInterfaceString);
			config.setGenerateExternalInterface(generateExternalInterface);
		}

        String timestampType = properties.getProperty("poms.timestamp.type");
        // A missing or empty value falls back to local time zone.
        if (timestampType == null || timestampType.isEmpty()) {
            timestampType = "TIMESTAMP WITH LOCAL TIME ZONE";
        }
        // The value is checked without regard to case but stored as written. Anything outside the
        // three allowed types aborts with IOException.
        if (!"TIMESTAMP WITH LOCAL TIME ZONE".equalsIgnoreCase(timestampType)
            && !"TIMESTAMP WITH TIME ZONE".equalsIgnoreCase(timestampType)
            && !"TIMESTAMP".equalsIgnoreCase(timestampType)) {
            throw new IOException("poms.timestamp.type was defined with invalid value: " + timestampType);
        }
        config.setTimestampType(timestampType);
		
		final String entityGeneratorClass = properties.getProperty("poms.entityGenerator.class");
		if (entityGeneratorClass != null) {
		    config.setEntityGeneratorClass(entityGeneratorClass);
        }

        final String entityCustomizer = properties.getProperty("poms.entity.customizer");
        if (entityCustomizer != null) {
            config.setEntityCustomizer(entityCustomizer);
        }

        final String entityListeners = properties.getProperty("poms.entity.eventListeners");
        if (entityListeners != null) {
            config.setEntityListeners(normalizeEntityListeners(entityListeners));
        }

        final String capPropertyFile = properties.getProperty("poms.capPropertyFile");
        if (capPropertyFile != null) {
            config.setCapabilitiesPropertyFile(capPropertyFile);
        }
        
        // Boolean.valueOf gives true only for "true", in any case. "yes" is false here, unlike
        // poms.generateExternalInterface. These assignments change static fields, so every
        // Configuration sees them.
        final String cascadeRefreshValue = properties.getProperty("poms.cascade.refresh", "false");
		cascadeRefresh = Boolean.valueOf(cascadeRefreshValue);

        final String generatePopulateFieldMapValue = properties.getProperty("poms.generate.populatedFieldMap", "false");
        generatePopulatedFieldMap = Boolean.valueOf(generatePopulateFieldMapValue);

        final String enableTransitionManagerValue = properties.getProperty("cap.lcm.enable.transition.manager", "true");
        enableTransitionManager = Boolean.valueOf(enableTransitionManagerValue);
        final String characteristicEncryptionValue = properties.getProperty("poms.enable.characteristic.encryption", "false");
        encryptCharacteristicValue = Boolean.valueOf(characteristicEncryptionValue);
        // The default is InstantiationCopyPolicy when the key is absent.
        mergeIntoSharedCachePolicy = properties.getProperty("poms.merge.into.shared.cache.policy", "InstantiationCopyPolicy");
        // CloneCopyPolicy is stored as null. Any unrecognized value quietly becomes
        // InstantiationCopyPolicy.
        if ("CloneCopyPolicy".equals(mergeIntoSharedCachePolicy)) {
            mergeIntoSharedCachePolicy = null; // CloneCopyPolicy default
        } else if (!"InstantiationCopyPolicy".equals(mergeIntoSharedCachePolicy)) {
            mergeIntoSharedCachePolicy = "InstantiationCopyPolicy";
        }
		
		return config;
	}


	/**
	 * Sends every kind of definition to the single output directory. Each call returns a new set,
	 * so a caller can change it without touching the mapper.
	 */
	public static class ClassicTargetFileMapper implements TargetFileMapper
	{
		private File outputDirectory;

		public ClassicTargetFileMapper(File outputDirectory) {
			this.outputDirectory = outputDirectory;
		}

		@Override
		public Collection<File> getOutputDirectories() {
			Collection<File> outputDirectories = new HashSet<File>();
			outputDirectories.add(outputDirectory);
			return outputDirectories;
		}

		@Override
		public Collection<File> getOutputDirectories(EnumDef def) {
			Collection<File> outputDirectories = new HashSet<File>();
			outputDirectories.add(outputDirectory);
			return outputDirectories;
		}

		@Override
		public Collection<File> getOutputDirectories(EntityDef def) {
			Collection<File> outputDirectories = new HashSet<File>();
			outputDirectories.add(outputDirectory);
			return outputDirectories;
		}

		@Override
		public Collection<File> getOutputDirectories(ClassDef def) {
			Collection<File> outputDirectories = new HashSet<File>();
			outputDirectories.add(outputDirectory);
			return outputDirectories;
		}

	}

	/**
	 * Reads the static flag, which is shared by all instances.
	 */
	public boolean isCascadeRefresh() {
		return cascadeRefresh;
	}
	
	public boolean isGeneratePopulatedFieldMap() {
		return generatePopulatedFieldMap;
	}

}
