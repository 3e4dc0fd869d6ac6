/*
 * Runs a command-line build that turns model libraries into generated code. Arguments, including
 * ones read from @files, are parsed into a POMSCompilerConfiguration. Model and capability
 * libraries are then found in plain files and jar archives, checked for missing dependencies,
 * copied into two temporary stage directories and handed to Main for compilation. Every step
 * returns an int exit code, and runCommandLine stops at the first nonzero one after a localized
 * message is posted through ProgressMonitor, with echoed text first passed through a length and
 * control-character policy. POMSCompilerTargetFileMapper sends each generated definition to the
 * output directory of the build target whose library it came from, and otherwise to the module
 * output directory.
 */
package oracle.communications.tools.entityc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Generates classes and other artifacts from one or more POMS definitions.
 * 
 */
public class POMSCompiler {

    /**
     * Bundle base names passed to ResourceBundle.getBundle through getMessage and to
     * monitor.postMessage. The first holds the error texts and the option spellings, and the
     * second holds the usage and version texts.
     */
    public static final String POMS_COMPILER_MESSAGES_BUNDLE_ID = "oracle.communications.tools.entityc.Messages";
    public static final String POMS_COMPILER_USAGE_MESSAGES_BUNDLE_ID = "oracle.communications.tools.entityc.UsageMessages";

    /**
     * Keys looked up in the usage bundle. runCommandLine formats the usage text with the line
     * separator and a two-space indent, and the version text with the line separator only.
     */
    public static final String POMS_COMPILER_USAGE_MESSAGE_ID = "POMS_COMPILER_USAGE";
    public static final String POMS_COMPILER_VERSION_MESSAGE_ID = "POMS_COMPILER_VERSION";

    /**
     * Keys whose localized values are the literal option tokens that parseArgs matches, so the
     * spelling of each option depends on the bundle chosen for the default locale.
     */
    public static final String HELP_OPTION_MESSAGE_ID = "HELP_OPTION";
    public static final String VERSION_OPTION_MESSAGE_ID = "VERSION_OPTION";
    public static final String MODULE_PACKAGE_OPTION_MESSAGE_ID = "MODULE_PACKAGE_OPTION";
    public static final String MODULE_CLASS_PREFIX_OPTION_MESSAGE_ID = "MODULE_CLASS_PREFIX_OPTION";
    public static final String ENTITY_IMPL_PACKAGE_OPTION_MESSAGE_ID = "ENTITY_IMPL_PACKAGE_OPTION";
    public static final String GENERATE_EXTERNAL_API_OPTION_MESSAGE_ID = "GENERATE_EXTERNAL_API_OPTION";
    public static final String ENTITY_GENERATOR_CLASS_OPTION_MESSAGE_ID = "ENTITY_GENERATOR_CLASS_OPTION";
    public static final String CAPABILITY_PROPERTY_FILE_OPTION_MESSAGE_ID = "CAPABILITY_PROPERTY_FILE_OPTION";
    public static final String TIMESTAMP_TYPE_OPTION_MESSAGE_ID = "TIMESTAMP_TYPE_OPTION";
    public static final String ENTITY_EVENT_LISTENER_OPTION_MESSAGE_ID = "ENTITY_EVENT_LISTENER_OPTION";
    public static final String ENTITY_CUSTOMIZER_OPTION_MESSAGE_ID = "ENTITY_CUSTOMIZER_OPTION";
    public static final String AUX_CLASSPATH_OPTION_MESSAGE_ID = "AUX_CLASSPATH_OPTION";
    public static final String CAPABILITY_LIBRARY_OPTION_MESSAGE_ID = "CAPABILITY_LIBRARY_OPTION";
    public static final String SUPPORTING_MODEL_OPTION_MESSAGE_ID = "SUPPORTING_MODEL_OPTION";
    public static final String BUILD_TARGET_OPTION_MESSAGE_ID = "BUILD_TARGET_OPTION";
    public static final String PROPERTY_FILE_OPTION_MESSAGE_ID = "PROPERTY_FILE_OPTION";
    public static final String OUTPUT_DIRECTORY_OPTION_MESSAGE_ID = "OUTPUT_DIRECTORY_OPTION";

    /**
     * Error message keys in the messages bundle. Each is posted with the offending option, file or
     * URI text as its arguments, after that text has passed through one of the apply...TextPolicy
     * methods.
     */
    public static final String SOLE_OPTION_ERROR_MESSAGE_ID = "SOLE_OPTION_ERROR";
    public static final String DUPLICATE_OPTION_ERROR_MESSAGE_ID = "DUPLICATE_OPTION_ERROR";
    public static final String MISSING_OPTION_VALUE_ERROR_MESSAGE_ID = "MISSING_OPTION_VALUE_ERROR";
    public static final String MISSING_BUILD_TARGET_OUTPUT_VALUE_ERROR_MESSAGE_ID = "MISSING_BUILD_TARGET_OUTPUT_VALUE_ERROR";
    public static final String UNKNOWN_OPTION_ERROR_MESSAGE_ID = "UNKNOWN_OPTION_ERROR";
    public static final String UTF8_NOT_SUPPORTED_ERROR_MESSAGE_ID = "UTF8_NOT_SUPPORTED_ERROR";
    public static final String FILE_NAME_ERROR_MESSAGE_ID = "FILE_NAME_ERROR";
    public static final String FILE_NOT_FOUND_ERROR_MESSAGE_ID = "FILE_NOT_FOUND_ERROR";
    public static final String FILE_READ_ERROR_MESSAGE_ID = "FILE_READ_ERROR";

    public static final String POMS_COMPILER_MISSING_DEPENDENCY_ERROR_MESSAGE_ID = "POMS_COMPILER_MISSING_DEPENDENCY_ERROR";
    public static final String POMS_COMPILER_STAGE_ERROR_MESSAGE_ID = "POMS_COMPILER_STAGE_ERROR";
    public static final String POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_MESSAGE_ID = "POMS_COMPILER_SOURCE_FILE_STAGE_ERROR";
    public static final String POMS_COMPILER_FILE_STAGE_ERROR_MESSAGE_ID = "POMS_COMPILER_FILE_STAGE_ERROR_";

    public static final String POMS_COMPILER_EXECUTION_ERROR_MESSAGE_ID = "POMS_COMPILER_EXECUTION_ERROR_";
    public static final String POMS_COMPILER_CONFIGURATION_ERROR_MESSAGE_ID = "POMS_COMPILER_CONFIGURATION_ERROR";

    /**
     * Posted right after another message whenever a text policy altered the text shown in it, so
     * the reader knows the echoed value is not verbatim.
     */
    public static final String MODIFIED_TEXT_MESSAGE_ID = "MODIFIED_TEXT";

    /**
     * Every exit code constant is 1, so the process status only separates success (0) from
     * failure. The message posted just before returning is what names the cause.
     */
    public static final int UNKNOWN_OPTION_ERROR_EXIT_CODE = 1;

    public static final int SOLE_HELP_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_HELP_ERROR_EXIT_CODE = 1;

    public static final int SOLE_VERSION_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_VERSION_ERROR_EXIT_CODE = 1;

    public static final int DUPLICATE_MODULE_PACKAGE_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_MODULE_CLASS_PREFIX_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_ENTITY_IMPL_PACKAGE_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_GENERATE_EXTERNAL_API_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_ENTITY_GENERATOR_CLASS_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_CAPABILITY_PROPERTY_FILE_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_TIMESTAMP_TYPE_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_ENTITY_CUSTOMIZER_ERROR_EXIT_CODE = 1;
    public static final int DUPLICATE_OUTPUT_DIRECTORY_ERROR_EXIT_CODE = 1;

    public static final int MISSING_MODULE_PACKAGE_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_MODULE_CLASS_PREFIX_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_ENTITY_IMPL_PACKAGE_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_ENTITY_GENERATOR_CLASS_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_CAPABILITY_PROPERTY_FILE_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_TIMESTAMP_TYPE_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_ENTITY_EVENT_LISTENER_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_ENTITY_CUSTOMIZER_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_BUILD_TARGET_OUTPUT_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_PROPERTY_FILE_VALUE_ERROR_EXIT_CODE = 1;
    public static final int MISSING_OUTPUT_DIRECTORY_VALUE_ERROR_EXIT_CODE = 1;

    public static final int UTF8_NOT_SUPPORTED_ERROR_EXIT_CODE = 1;
    public static final int FILE_NAME_ERROR_EXIT_CODE = 1;
    public static final int FILE_NOT_FOUND_ERROR_EXIT_CODE = 1;
    public static final int FILE_READ_ERROR_EXIT_CODE = 1;

    public static final int POMS_COMPILER_MISSING_DEPENDENCY_ERROR_EXIT_CODE = 1;
    public static final int POMS_COMPILER_STAGE_ERROR_EXIT_CODE = 1;
    public static final int POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_EXIT_CODE = 1;
    public static final int POMS_COMPILER_FILE_STAGE_ERROR_EXIT_CODE = 1;

    public static final int POMS_COMPILER_EXECUTION_ERROR_EXIT_CODE = 1;
    public static final int POMS_COMPILER_CONFIGURATION_ERROR_EXIT_CODE = 1;

    /**
     * Manifest main-attribute names read by parseLibraryArchive. The value is a comma-separated
     * list of jar entry names that hold library metadata: the first key applies to capability
     * archives and the second to model archives.
     */
    public static final String CAPABILITY_ARCHIVE_DIRECTORY_MANIFEST_KEY = "oracle-communication-platform-poms-caps";
    public static final String MODEL_ARCHIVE_DIRECTORY_MANIFEST_KEY = "oracle-communication-platform-poms-mods";

    /**
     * System.exit ends the JVM with the computed code even on success, whatever other threads are
     * still running.
     */
    public static void main(String[] args) {
        int exitCode = runCommandLine(args);
        
        System.exit(exitCode);
    }
    
    /**
     * Runs the whole build in a fixed order: options, then the auxiliary classpath, capability
     * libraries, supporting models and build targets, then the dependency check, staging and
     * compilation. Each parse step fills local collections that later steps read, so reordering
     * them would pass empty lists onward. Returns 0, or normally the first nonzero code met,
     * although a cleanup failure in the finally block replaces it.
     */
    private static int runCommandLine(String[] args) {
        Locale locale = Locale.getDefault();
        
        ProgressMonitor monitor = new ProgressMonitor();

        // Starts with every scalar option null and every list empty, and parseArgs fills it in
        // place.
        POMSCompilerConfiguration config = new POMSCompilerConfiguration();
        
        // When the code is nonzero, parseArgs has already posted its message, so the code is only
        // passed up.
        Integer exitCode = parseArgs(locale, monitor, config, args);
        if (exitCode.intValue() != 0) {
            return exitCode;
        }
        
        // parseArgs accepts help only as the sole argument and turns an empty argument list into
        // help, so reaching this branch means nothing else was given.
        if (config.help != null && config.help.booleanValue()) {
            monitor.postMessage(POMS_COMPILER_USAGE_MESSAGES_BUNDLE_ID, POMS_COMPILER_USAGE_MESSAGE_ID, 
                                new Object[] {System.getProperty("line.separator"), "  "});

            return 0;
        }

        // Follows the same sole-argument rule as help. Version prints and returns before any file
        // is touched.
        if (config.version != null && config.version.booleanValue()) {
            monitor.postMessage(POMS_COMPILER_USAGE_MESSAGES_BUNDLE_ID, POMS_COMPILER_VERSION_MESSAGE_ID, 
                                new Object[] {System.getProperty("line.separator")});
            return 0;
        }
        
        // URLs collected from the auxiliary classpath and from the capability archives. They later
        // become the URLClassLoader that loads capability classes and is handed to the compiler.
        List<URL> classpath = new ArrayList<URL>();

        List<CapabilityLibraryDescription> capLibDescs = new ArrayList<CapabilityLibraryDescription>();
        List<ModelLibraryDescription> supportingModelLibDescs = new ArrayList<ModelLibraryDescription>();
        // Keyed by canonical output directory, so two spellings of one directory share a single
        // list. The same map is later given to POMSCompilerTargetFileMapper.
        Map<File, List<ModelLibraryDescription>> targetModelLibDescs = new HashMap<File, List<ModelLibraryDescription>>();

        // The auxiliary classpath is parsed before the capability libraries, so its entries come
        // first in classpath. URLClassLoader searches its URLs in that order.
        Integer auxClasspathExitCode = parseAuxillaryClasspath(monitor, config.auxillaryClasspath, classpath);
        if (auxClasspathExitCode.intValue() != 0) {
            return auxClasspathExitCode;
        }

        Integer capLibExitCode = parseCapabilityLibraries(monitor, config.capabilityLibs, classpath, capLibDescs);
        if (capLibExitCode.intValue() != 0) {
            return capLibExitCode;
        }

        Integer supportingModelExitCode = parseModelLibraries(monitor, config.supportingModel, supportingModelLibDescs);
        if (supportingModelExitCode.intValue() != 0) {
            return supportingModelExitCode;
        }

        Integer buildTargetExitCode = parseBuildTargets(monitor, config.buildTargets, targetModelLibDescs);
        if (buildTargetExitCode.intValue() != 0) {
            return buildTargetExitCode;
        }
        
        // libDescs gathers capability, supporting and target libraries for the dependency check
        // and classpath staging. modelLibDescs keeps only model libraries, in order, because only
        // their artifacts are staged as compiler input.
        Collection<LibraryDescription> libDescs = new HashSet<LibraryDescription>();
        List<ModelLibraryDescription> modelLibDescs = new ArrayList<ModelLibraryDescription>();

        // Capability libraries enter only libDescs. Their schemas are staged separately below, one
        // per capability definition.
        libDescs.addAll(capLibDescs);

        libDescs.addAll(supportingModelLibDescs);
        modelLibDescs.addAll(supportingModelLibDescs);

        for (List<ModelLibraryDescription> targetLibDescs : targetModelLibDescs.values()) {
            libDescs.addAll(targetLibDescs);
            modelLibDescs.addAll(targetLibDescs);
        }

        // Filled by checkLibraryDependencies: each key is a library and its value the library ids
        // reported missing for it. An empty map after the call lets the run continue.
        Map<LibraryId, Collection<LibraryId>> missingLibsXLib = new HashMap<LibraryId, Collection<LibraryId>>();

        ModelCompilerUtil.checkLibraryDependencies(libDescs, missingLibsXLib);

        if (!missingLibsXLib.isEmpty()) {
            // One message is posted per missing pair, so a library with two missing dependencies
            // yields two messages. Both ids are capped at 128 characters by the library-id policy.
            for (Entry<LibraryId, Collection<LibraryId>> entry : missingLibsXLib.entrySet()) {
                LibraryId lid = entry.getKey();
                Collection<LibraryId> missingLibraryIds = entry.getValue();
                for (LibraryId missingLibraryId : missingLibraryIds) {
                    // Both sides of the pair are rendered the same way: name lib and version 1.0
                    // give "lib (1.0)".
                    String lidtext = lid.name + " (" + lid.version + ")";
                    String checkedLIDText = applyLibraryIdTextPolicy(lidtext);
                    String mlidtext = missingLibraryId.name + " (" + missingLibraryId.version + ")";
                    String checkedMLIDText = applyLibraryIdTextPolicy(mlidtext);
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_MISSING_DEPENDENCY_ERROR_MESSAGE_ID, 
                                        new Object[] {checkedLIDText, checkedMLIDText});

                    if (!checkedLIDText.equals(lidtext) || !checkedMLIDText.equals(mlidtext)) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                            new Object[] {});
                    }
                }
            }
            return POMS_COMPILER_MISSING_DEPENDENCY_ERROR_EXIT_CODE;
        }
        
        // Both stage directories start null so the finally block deletes only what was actually
        // created. An early return before creation leaves nothing to clean up.
        File materialsStageDir = null;
        File classpathStageDir = null;
        try {
            try {
                // createTempFile reserves a fresh unique name in the system temp directory. The
                // file is then deleted and a directory made under the same name, which gives a
                // unique stage directory. A failure in any of the three steps is a stage error.
                materialsStageDir = File.createTempFile("oracle_comms_pomsc_ms", "");
            } catch (IOException e) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
            }
        
            // The delete must succeed before mkdirs, because mkdirs returns false while a file
            // still occupies the path.
            if (!materialsStageDir.delete()) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
            }
        
            if (!materialsStageDir.mkdirs()) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
            }
        
            // Every artifact of every model library, supporting and target alike, is copied flat
            // into materialsStageDir and named by the last segment of its URI path. Which
            // directory receives each definition's output is decided later by the target file
            // mapper.
            for (ModelLibraryDescription libDesc : modelLibDescs) {
                for (URI uri : libDesc.artifacts) {
                    Integer stageExitCode = stageMaterialFile(monitor, materialsStageDir, uri);
                    if (stageExitCode.intValue() != 0) {
                        return stageExitCode;
                    }
                }
            }

            // Capability schemas go into the same flat directory as the model artifacts, each
            // under its own last path segment.
            for (CapabilityLibraryDescription libDesc : capLibDescs) {
                for (CapabilityLibraryDescription.CapabilityDefinition def : libDesc.capDefs) {
                    URI uri = def.schema;
                    Integer stageExitCode = stageMaterialFile(monitor, materialsStageDir, uri);
                    if (stageExitCode.intValue() != 0) {
                        return stageExitCode;
                    }
                }
            }

            // The package.xsd resource on the system class path is staged as well. The URL is
            // turned into a URI because stageMaterialFile takes URIs, and a URL whose text is not
            // a legal URI is reported as a source-file stage error showing the URL text.
            URL url = ClassLoader.getSystemResource("META-INF/package.xsd");
            URI uri;
            try {
                uri = url.toURI();
            } catch (URISyntaxException e) {
                String urltext = url.toString();
                String checkedURLText = applyURITextPolicy(urltext);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedURLText});
                if (!checkedURLText.equals(urltext)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_EXIT_CODE;
            }
            Integer stageExitCode = stageMaterialFile(monitor, materialsStageDir, uri);
            if (stageExitCode.intValue() != 0) {
                return stageExitCode;
            }

            // The classpath stage directory is made by the same create, delete and mkdirs sequence
            // as the materials directory.
            try {
                classpathStageDir = File.createTempFile("oracle_comms_pomsc_cp", "");
            } catch (IOException e) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
            }

            if (!classpathStageDir.delete()) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
            }

            if (!classpathStageDir.mkdirs()) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
            }

            try {
                // stageLibsFromDescs receives every library description and the classpath list,
                // passed as both of its last two arguments. The class loader below is built only
                // after this call, so it sees whatever classpath holds afterwards.
                ModelCompilerUtil.stageLibsFromDescs(libDescs, classpathStageDir, true, classpath, classpath);
            } catch (IOException e) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
            }
            
            // The context class loader is preferred as the parent. A thread may have none, and
            // then the loader that loaded this class is used.
            ClassLoader parentClassLoader = Thread.currentThread().getContextClassLoader();
            if (parentClassLoader == null) 
                parentClassLoader = POMSCompiler.class.getClassLoader();

            // Each capability definition in each capability library is registered by class name
            // through this loader. The first IOException stops the run with a configuration error.
            URLClassLoader loader = URLClassLoader.newInstance(classpath.toArray(new URL[classpath.size()]), parentClassLoader);
            for (CapabilityLibraryDescription libDesc : capLibDescs) {
                for (CapabilityLibraryDescription.CapabilityDefinition def : libDesc.capDefs) {
                    try {
                        CapabilityManager.registerCapability(def.className, loader);
                    } catch (IOException e) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_CONFIGURATION_ERROR_MESSAGE_ID, 
                                            new Object[] {});
                        return POMS_COMPILER_CONFIGURATION_ERROR_EXIT_CODE;
                    }
                }
            }
            
            Main compiler = null;
            try {
                // createConfiguration merges the command-line values with any property files. It
                // throws IOException for an unreadable property file or an invalid timestamp
                // property, and both are reported as a configuration error.
                Configuration entitycConfiguration = config.createConfiguration();

                File moduleOutputDirectory;
                // With no output directory option, new File("") resolves through getAbsoluteFile
                // to the working directory. For example, running from /work gives /work as the
                // module output directory.
                if (config.outputDirectory == null) {
                    moduleOutputDirectory = new File("");
                }
                else {
                    moduleOutputDirectory = new File(config.outputDirectory);
                }
                File absoluteOutputDirectory = moduleOutputDirectory.getAbsoluteFile();
    
                // The mapper is set on the configuration before Main is constructed from it. It
                // holds targetModelLibDescs by reference, so the map filled earlier decides the
                // per-target directories.
                entitycConfiguration.setTargetFileMapper(new POMSCompilerTargetFileMapper(absoluteOutputDirectory, targetModelLibDescs));
                compiler = new Main(entitycConfiguration);
                compiler.setSupportingClassLoader(loader);
            } catch (IOException e) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_CONFIGURATION_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_CONFIGURATION_ERROR_EXIT_CODE;
            }
        
            // Main receives a single argument: the materials stage directory path joined to the
            // pattern *entities.xml with '/'.
            String[] compilerArgs = new String [] {materialsStageDir + "/" + "*entities.xml"};

            compiler.parseArgs(compilerArgs);
        
            try {
                // Syntax errors and semantic errors from the compiler both map to the same
                // execution error code and message.
                compiler.compile();
            } catch (SyntaxError e) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_EXECUTION_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_EXECUTION_ERROR_EXIT_CODE;
            } catch (SemanticError e) {
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_EXECUTION_ERROR_MESSAGE_ID, 
                                    new Object[] {});
                return POMS_COMPILER_EXECUTION_ERROR_EXIT_CODE;
            }
        }
        finally  {
            // Runs on every exit from the try block, including early returns. Both deletions are
            // always attempted, and if either fails, the stage error code returned here replaces
            // whatever the try block returned, even 0.
            Integer cleanupExitCode = null;
            if (materialsStageDir != null) {
                try {
                    ModelCompilerUtil.deleteDir(materialsStageDir);
                }
                catch (IOException e) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                        new Object[] {});
                    cleanupExitCode = POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
                }
            }
            if (classpathStageDir != null) {
                try {
                    ModelCompilerUtil.deleteDir(classpathStageDir);
                }
                catch (IOException e) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_STAGE_ERROR_MESSAGE_ID, 
                                        new Object[] {});
                    cleanupExitCode = POMS_COMPILER_STAGE_ERROR_EXIT_CODE;
                }
            }
            if (cleanupExitCode != null) {
                return cleanupExitCode;
            }
        }
        
        // Reached only when compilation finished and both stage directories were deleted.
        return 0;
    }

    /**
     * Copies the resource at uri into materialsStageDir under the last segment of its URL path,
     * and returns 0 or a stage error code. For example, jar:file:/libs/m.jar!/defs/a-entities.xml
     * has the path file:/libs/m.jar!/defs/a-entities.xml and is staged as a-entities.xml. A later
     * resource with the same last segment is written over that file.
     */
    private static int stageMaterialFile(ProgressMonitor monitor, File materialsStageDir, URI uri) {
        InputStream in = null;
        OutputStream out = null;
        File file = null;

        try {
            URL url = null;

            try {
                // MalformedURLException is an IOException, so a URI with no URL handler and a
                // stream that cannot be opened both land in this catch. The finally block then
                // closes only what was opened.
                url = uri.toURL();
                in = url.openStream();
            } catch (IOException e) {
                String text = uri.toString();
                String checkedText = applyURITextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_EXIT_CODE;
            }

            // Everything up to the last '/' of the URL path is dropped, so directories and jar
            // prefixes do not appear in the staged name.
            String fileName = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            
            file = new File(materialsStageDir, fileName);
            
            try {
                // FileOutputStream creates or truncates the target, and pipe copies the stream
                // into it. Open and write failures name both the source URI and the staged file.
                out = new FileOutputStream(file);
            
                ModelCompilerUtil.pipe(in, out);
            } catch (IOException e) {
                String uritext = uri.toString();
                String checkedURIText = applyURITextPolicy(uritext);
                String filetext = file.getAbsolutePath();
                String checkedFileText = applyFileTextPolicy(filetext);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_FILE_STAGE_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedURIText, checkedFileText});
                if (!checkedURIText.equals(uritext) 
                    || !checkedFileText.equals(filetext)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return POMS_COMPILER_FILE_STAGE_ERROR_EXIT_CODE;
            }
        }
        finally {
            // The two streams are closed independently, so a failure closing one still closes the
            // other. A close failure returns its own code from finally and replaces the try
            // block's result. If both closes fail, the output stream's code is the one returned.
            Integer exitCode = null;
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    String text = uri.toString();
                    String checkedText = applyURITextPolicy(text);
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_MESSAGE_ID, 
                                        new Object[] {checkedText});
                    if (!checkedText.equals(text)) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                            new Object[] {});
                    }
                    exitCode = POMS_COMPILER_SOURCE_FILE_STAGE_ERROR_EXIT_CODE;
                }
            }

            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    String uritext = uri.toString();
                    String checkedURIText = applyURITextPolicy(uritext);
                    String filetext = file.getAbsolutePath();
                    String checkedFileText = applyFileTextPolicy(filetext);
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, POMS_COMPILER_FILE_STAGE_ERROR_MESSAGE_ID, 
                                        new Object[] {checkedURIText, checkedFileText});
                    if (!checkedURIText.equals(uritext) 
                        || !checkedFileText.equals(filetext)) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                            new Object[] {});
                    }
                    exitCode = POMS_COMPILER_FILE_STAGE_ERROR_EXIT_CODE;
                }
            }

            if (exitCode != null) {
                return exitCode;
            }
        }
        
        return 0;
    }

    /**
     * Resolves each build target's output directory to its canonical file and appends the
     * libraries found by its patterns to that directory's list in modelLibDescsXOutDir. Stops at
     * the first bad name or library error.
     */
    private static int parseBuildTargets(ProgressMonitor monitor, Map<String, List<String>> patternsXOutDir, Map<File, List<ModelLibraryDescription>> modelLibDescsXOutDir) {   
        for (Entry<String, List<String>> entry : patternsXOutDir.entrySet()) {
            String out = entry.getKey();
            List<String> patterns = entry.getValue();

            // Relative output directories resolve against the working directory. Canonicalizing
            // also removes "." and "..", so equal locations compare equal as map keys.
            File file = new File(out);
            try {
                file = file.getCanonicalFile();
            }
            catch (IOException e) {
                String text = file.getAbsolutePath();
                String checkedText = applyFileTextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_NAME_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return FILE_NAME_ERROR_EXIT_CODE;
            }

            // An existing list is reused, so patterns given under differing spellings of one
            // directory accumulate. parseModelLibraries appends to the list and does not replace
            // it.
            List<ModelLibraryDescription> modelLibDescs = modelLibDescsXOutDir.get(file);
            if (modelLibDescs == null) {
                modelLibDescs = new ArrayList<ModelLibraryDescription>();
                modelLibDescsXOutDir.put(file, modelLibDescs);
            }
            // A nonzero code means parseModelLibraries has already posted its message.
            int exitCode = parseModelLibraries(monitor, patterns, modelLibDescs);
            if (exitCode != 0) {
                return exitCode;
            }
        }
        return 0;
    }

    /**
     * Reads library metadata from a jar archive into modelLibDescs and capLibDescs. It prefers, in
     * order: entries listed in the manifest under manifestKey, then entries named
     * *-model-libs.xml, then a single anonymous model library built from the *-entities.xml and
     * *-types.xsd entries. The jar is closed in every case, and any IOException from opening,
     * reading or parsing goes to the caller.
     */
    private static void parseLibraryArchive(ProgressMonitor monitor, File file, String manifestKey, List<ModelLibraryDescription> modelLibDescs, List<CapabilityLibraryDescription> capLibDescs) throws IOException {
        JarFile jf = null;
        try {
            jf = new JarFile(file);

            Collection<String> modelLibEntries = null;
            
            Manifest mf = jf.getManifest();
            if (mf != null) {
                Attributes attrs = mf.getMainAttributes();
                
                // A present attribute makes modelLibEntries non-null even when none of its tokens
                // names a file entry, and that suppresses both later fallbacks. For example, the
                // value " a.xml , dir/" keeps only a.xml, and only if that entry exists.
                String val = attrs.getValue(manifestKey);
                if (val != null) {
                    modelLibEntries = new HashSet<String>();
                    
                    String[] tokens = val.split(",");
                    for (String token : tokens) {
                        token = token.trim();
                        
                        // getJarEntry returns null for names that are not in the archive. Such
                        // tokens, and directory entries, are skipped without a message.
                        JarEntry je = jf.getJarEntry(token);
                        if (je != null && !je.isDirectory()) {
                            modelLibEntries.add(je.getName());
                        }
                    }
                }
            }

            // Name matching is case-insensitive, so an entry named X-MODEL-LIBS.XML also counts.
            // The set stays null when nothing matches.
            if (modelLibEntries == null) {
                Enumeration<JarEntry> jes = jf.entries();
                while (jes.hasMoreElements()) {
                    JarEntry je = jes.nextElement();
                    if (!je.isDirectory() 
                        && je.getName().toLowerCase().endsWith("-model-libs.xml")) {
                        if (modelLibEntries == null) {
                            modelLibEntries = new HashSet<String>();
                        }
                        modelLibEntries.add(je.getName());
                    }
                } 
            }
           
            // Each metadata entry is parsed together with a jar: URI of the form jar:<archive
            // URL>!/<entry>, such as jar:file:/libs/m.jar!/META-INF/x-model-libs.xml. A HashSet
            // gives no fixed order between entries.
            if (modelLibEntries != null) {
                for (String modelLibEntry : modelLibEntries) {
                    JarEntry je = jf.getJarEntry(modelLibEntry);
                    InputStream in = null;
                    try {
                        in = jf.getInputStream(je);

                        StringBuilder sb = new StringBuilder();
                        sb.append("jar:").append(file.toURI().toURL().toString()).append("!/").append(je.getName());
                        LibraryDescription.parseLibraryMetadata(in, URI.create(sb.toString()), modelLibDescs, capLibDescs);
                    }
                    finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                }
            }
        
            // Reached only when neither the manifest nor the name scan found metadata. Artifacts
            // are addressed with the same jar: URI form.
            if (modelLibEntries == null) {
                ModelLibraryDescription anonymousModelLibDesc = new ModelLibraryDescription();
            
                Enumeration<JarEntry> jes = jf.entries();
                while (jes.hasMoreElements()) {
                    JarEntry je = jes.nextElement();
                    if (!je.isDirectory() 
                        && (je.getName().toLowerCase().endsWith("-entities.xml") 
                            || je.getName().toLowerCase().endsWith("-types.xsd"))) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("jar:").append(file.toURI().toURL().toString()).append("!/").append(je.getName());
                        anonymousModelLibDesc.artifacts.add(URI.create(sb.toString()));
                    }
                }
        
                // An archive with no recognized files adds no library.
                if (!anonymousModelLibDesc.artifacts.isEmpty()) {
                    modelLibDescs.add(anonymousModelLibDesc);
                }
            }
        }
        finally {
            if (jf != null) {
                jf.close();
            }
        }
    }

    /**
     * Expands the patterns to files, canonicalizes them and drops duplicates. Files whose names
     * end in .xml or .xsd, in any case, become artifacts of one anonymous library; any other file
     * is read as an archive under the model manifest key. Returns 0, or the first name or read
     * error code.
     */
    private static int parseModelLibraries(ProgressMonitor monitor, List<String> patterns, List<ModelLibraryDescription> modelLibDescs) {
        List<File> normalizedFiles = new ArrayList<File>();

        // Patterns that match nothing contribute no files and raise no error.
        List<File> files = POMSCompilerConfiguration.parseFiles(patterns);
        for (File file : files) {
            try {
                file = file.getCanonicalFile();
            }
            catch (IOException e) {
                String text = file.getAbsolutePath();
                String checkedText = applyFileTextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_NAME_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return FILE_NAME_ERROR_EXIT_CODE;
            }

            // List.contains keeps duplicates out while preserving the order in which files were
            // first matched. Canonical forms make a/../x.jar and x.jar equal.
            if (!normalizedFiles.contains(file)) {
                normalizedFiles.add(file);
            }
        }

        // Added before any archive libraries and even when no .xml or .xsd file matches, so every
        // call adds at least one entry to modelLibDescs.
        ModelLibraryDescription anonymousDesc = new ModelLibraryDescription();
        modelLibDescs.add(anonymousDesc);

        for (File file : normalizedFiles) {
            String name = file.getName();
            // Only the extension decides. A file named m.XML is an artifact, while any other file
            // is opened as a jar, and a file that is not a zip archive fails with a read error.
            if (name.toLowerCase().endsWith(".xml")
                || name.toLowerCase().endsWith(".xsd")) {
                anonymousDesc.artifacts.add(file.toURI());
            }
            else {
                try {
                    // Capability libraries found in a model archive go into a throwaway list; only
                    // model libraries reach modelLibDescs.
                    parseLibraryArchive(monitor, file, MODEL_ARCHIVE_DIRECTORY_MANIFEST_KEY, modelLibDescs, new ArrayList<CapabilityLibraryDescription>());
                }
                catch (IOException e) {
                    String text = file.getAbsolutePath();
                    String checkedText = applyFileTextPolicy(text);
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_READ_ERROR_MESSAGE_ID, 
                                        new Object[] {checkedText});
                    if (!checkedText.equals(text)) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                            new Object[] {});
                    }
                    return FILE_READ_ERROR_EXIT_CODE;
                }
            }
        }
        
        return 0;
    }

    /**
     * Adds the URL of each file the patterns match to classpath, skipping URLs already present.
     * Patterns that match nothing add nothing and raise no error.
     */
    private static int parseAuxillaryClasspath(ProgressMonitor monitor, List<String> patterns, List<URL> classpath) {
        List<File> files = POMSCompilerConfiguration.parseFiles(patterns);
        for (File file : files) { 
            try {
                file = file.getCanonicalFile();
            }
            catch (IOException e) {
                String text = file.getAbsolutePath();
                String checkedText = applyFileTextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_READ_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return FILE_READ_ERROR_EXIT_CODE;
            }

            try {
                // The canonical file's URL is compared, so two patterns matching the same jar add
                // it only once. For an existing directory, File.toURI ends the URL with '/'.
                if (!classpath.contains(file.toURI().toURL())) {
                    classpath.add(file.toURI().toURL());
                }
            }
            catch (MalformedURLException e) {
                String text = file.getAbsolutePath();
                String checkedText = applyFileTextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_NAME_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return FILE_NAME_ERROR_EXIT_CODE;
            }
        }
        
        return 0;
    }
    
    /**
     * Canonicalizes and deduplicates the matched files. For each one it adds the file's URL to
     * classpath and reads the file as an archive under the capability manifest key, appending to
     * capLibDescs. Model libraries found there are discarded. There is no .xml or .xsd branch
     * here, so every file is opened as a jar.
     */
    private static int parseCapabilityLibraries(ProgressMonitor monitor, List<String> patterns, List<URL> classpath, List<CapabilityLibraryDescription> capLibDescs) {
        List<File> normalizedFiles = new ArrayList<File>();

        List<File> files = POMSCompilerConfiguration.parseFiles(patterns);
        for (File file : files) { 
            try {
                file = file.getCanonicalFile();
            }
            catch (IOException e) {
                String text = file.getAbsolutePath();
                String checkedText = applyFileTextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_NAME_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return FILE_NAME_ERROR_EXIT_CODE;
            }
            
            if (!normalizedFiles.contains(file)) {
                normalizedFiles.add(file);
            }
        }

        for (File file : normalizedFiles) {
            try {
                if (!classpath.contains(file.toURI().toURL())) {
                    classpath.add(file.toURI().toURL());
                }
            }
            catch (MalformedURLException e) {
                String text = file.getAbsolutePath();
                String checkedText = applyFileTextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_NAME_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return FILE_NAME_ERROR_EXIT_CODE;
            }

            try {
                // A file that is not a readable jar becomes a read error naming that file.
                parseLibraryArchive(monitor, file, CAPABILITY_ARCHIVE_DIRECTORY_MANIFEST_KEY, new ArrayList<ModelLibraryDescription>(), capLibDescs);
            }
            catch (IOException e) {
                String text = file.getAbsolutePath();
                String checkedText = applyFileTextPolicy(text);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_READ_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedText});
                if (!checkedText.equals(text)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return FILE_READ_ERROR_EXIT_CODE;
            }
        }

        return 0;
    }

    private static int parseArgs(Locale locale, ProgressMonitor monitor, POMSCompilerConfiguration config, String[] args) {
        // Holds every option token. The multi-value loops below stop at any argument found here,
        // so such an argument can never be given to them as a value.
        Collection<String> optionTags = new HashSet<String>();

        String helpOptionToken = getMessage(locale, 
                                            POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                            HELP_OPTION_MESSAGE_ID, 
                                            new Object[] {});
        optionTags.add(helpOptionToken);
        
        String versionOptionToken = getMessage(locale, 
                                               POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                               VERSION_OPTION_MESSAGE_ID, 
                                               new Object[] {});
        optionTags.add(versionOptionToken);
        
        String modulePackageOptionToken = getMessage(locale, 
                                                     POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                     MODULE_PACKAGE_OPTION_MESSAGE_ID, 
                                                     new Object[] {});
        optionTags.add(modulePackageOptionToken);
        
        String moduleClassPrefixOptionToken = getMessage(locale, 
                                                         POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                         MODULE_CLASS_PREFIX_OPTION_MESSAGE_ID, 
                                                         new Object[] {});
        optionTags.add(moduleClassPrefixOptionToken);
        
        String entityImplementationPackageOptionToken = getMessage(locale, 
                                                                   POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                                   ENTITY_IMPL_PACKAGE_OPTION_MESSAGE_ID, 
                                                                   new Object[] {});
        optionTags.add(entityImplementationPackageOptionToken);
        
        String generateExternalAPIOptionToken = getMessage(locale, 
                                                           POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                           GENERATE_EXTERNAL_API_OPTION_MESSAGE_ID, 
                                                           new Object[] {});
        optionTags.add(generateExternalAPIOptionToken);
        
        String entityGeneratorClassOptionToken = getMessage(locale, 
                                                            POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                            ENTITY_GENERATOR_CLASS_OPTION_MESSAGE_ID, 
                                                            new Object[] {});
        optionTags.add(entityGeneratorClassOptionToken);
        
        String capabilityPropertyFileOptionToken = getMessage(locale, 
                                                              POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                              CAPABILITY_PROPERTY_FILE_OPTION_MESSAGE_ID, 
                                                              new Object[] {});
        optionTags.add(capabilityPropertyFileOptionToken);
        
        String timestampTypeOptionToken = getMessage(locale, 
                                                     POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                     TIMESTAMP_TYPE_OPTION_MESSAGE_ID, 
                                                     new Object[] {});
        optionTags.add(timestampTypeOptionToken);
        
        String entityEventListenerOptionToken = getMessage(locale, 
                                                           POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                           ENTITY_EVENT_LISTENER_OPTION_MESSAGE_ID, 
                                                           new Object[] {});
        optionTags.add(entityEventListenerOptionToken);
        
        String entityCustomizerOptionToken = getMessage(locale, 
                                                        POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                        ENTITY_CUSTOMIZER_OPTION_MESSAGE_ID, 
                                                        new Object[] {});
        optionTags.add(entityCustomizerOptionToken);
        
        String auxillaryClasspathOptionToken = getMessage(locale, 
                                                          POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                          AUX_CLASSPATH_OPTION_MESSAGE_ID, 
                                                          new Object[] {});
        optionTags.add(auxillaryClasspathOptionToken);
        
        String capabilityLibraryOptionToken = getMessage(locale, 
                                                         POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                         CAPABILITY_LIBRARY_OPTION_MESSAGE_ID, 
                                                         new Object[] {});
        optionTags.add(capabilityLibraryOptionToken);
        
        String supportingModelOptionToken = getMessage(locale, 
                                                       POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                       SUPPORTING_MODEL_OPTION_MESSAGE_ID, 
                                                       new Object[] {});
        optionTags.add(supportingModelOptionToken);
        
        String buildTargetOptionToken = getMessage(locale, 
                                                   POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                   BUILD_TARGET_OPTION_MESSAGE_ID, 
                                                   new Object[] {});
        optionTags.add(buildTargetOptionToken);
        
        String propertyFileOptionToken = getMessage(locale, 
                                                    POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                    PROPERTY_FILE_OPTION_MESSAGE_ID, 
                                                    new Object[] {});
        optionTags.add(propertyFileOptionToken);

        String outputDirectoryOptionToken = getMessage(locale, 
                                                       POMS_COMPILER_MESSAGES_BUNDLE_ID, 
                                                       OUTPUT_DIRECTORY_OPTION_MESSAGE_ID, 
                                                       new Object[] {});
        optionTags.add(outputDirectoryOptionToken);

        List<String> expandedArgs = new ArrayList<String>();
        // @file references are expanded before the empty check, so an @file with no lines still
        // leads to help.
        int exitCode = prepareArgs(monitor, Arrays.asList(args), new ArrayList<File>(), expandedArgs);
        if (exitCode != 0) {
            return exitCode;
        }
        
        args = expandedArgs.toArray(new String[expandedArgs.size()]);
        
        // No arguments at all behaves as the help option given alone.
        if (args.length == 0) {
            args = new String[] {helpOptionToken};
        }
        
        // Branches that take values advance i themselves, so the loop step only moves past the
        // last argument consumed.
        for (int i = 0; i < args.length; ++i) {
            String arg = args[i];
            if (helpOptionToken.equals(arg)) {
                // Help and version must each be the only argument. For example, help followed by
                // version fails at help with a sole-option error.
                if (args.length != 1) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, SOLE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {helpOptionToken});
                    return SOLE_HELP_ERROR_EXIT_CODE;
                }
                if (config.help != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {helpOptionToken});
                    return DUPLICATE_HELP_ERROR_EXIT_CODE;
                }
                config.help = Boolean.TRUE;
            }
            else if (versionOptionToken.equals(arg)) {
                if (args.length != 1) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, SOLE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {versionOptionToken});
                    return SOLE_VERSION_ERROR_EXIT_CODE;
                }
                if (config.version != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {versionOptionToken});
                    return DUPLICATE_VERSION_ERROR_EXIT_CODE;
                }
                config.version = Boolean.TRUE;
            }
            else if (modulePackageOptionToken.equals(arg)) {
                if (config.modulePackage != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {modulePackageOptionToken});
                    return DUPLICATE_MODULE_PACKAGE_ERROR_EXIT_CODE;
                }
                
                // The value is the next argument, whatever it is. An option token placed there,
                // such as the output-directory token right after the module package token, is
                // taken as the package name.
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {modulePackageOptionToken});
                    return MISSING_MODULE_PACKAGE_VALUE_ERROR_EXIT_CODE;
                }
                config.modulePackage = args[i];
            }
            else if (moduleClassPrefixOptionToken.equals(arg)) {
                if (config.moduleClassPrefix != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {moduleClassPrefixOptionToken});
                    return DUPLICATE_MODULE_CLASS_PREFIX_ERROR_EXIT_CODE;
                }
                
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {moduleClassPrefixOptionToken});
                    return MISSING_MODULE_CLASS_PREFIX_VALUE_ERROR_EXIT_CODE;
                }
                config.moduleClassPrefix = args[i];
            }
            else if (entityImplementationPackageOptionToken.equals(arg)) {
                if (config.entityImplementationPackage != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {entityImplementationPackageOptionToken});
                    return DUPLICATE_ENTITY_IMPL_PACKAGE_ERROR_EXIT_CODE;
                }
                
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {entityImplementationPackageOptionToken});
                    return MISSING_ENTITY_IMPL_PACKAGE_VALUE_ERROR_EXIT_CODE;
                }
                config.entityImplementationPackage = args[i];
            }
            else if (generateExternalAPIOptionToken.equals(arg)) {
                // Takes no value: its presence alone sets the flag to true.
                if (config.generateExternalAPI != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {generateExternalAPIOptionToken});
                    return DUPLICATE_GENERATE_EXTERNAL_API_ERROR_EXIT_CODE;
                }
                config.generateExternalAPI = Boolean.TRUE;
            }
            else if (entityGeneratorClassOptionToken.equals(arg)) {
                if (config.entityGeneratorClass != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {entityGeneratorClassOptionToken});
                    return DUPLICATE_ENTITY_GENERATOR_CLASS_ERROR_EXIT_CODE;
                }
                
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {entityGeneratorClassOptionToken});
                    return MISSING_ENTITY_GENERATOR_CLASS_VALUE_ERROR_EXIT_CODE;
                }
                config.entityGeneratorClass = args[i];
            }
            else if (capabilityPropertyFileOptionToken.equals(arg)) {
                if (config.capabilityPropertyFile != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {capabilityPropertyFileOptionToken});
                    return DUPLICATE_CAPABILITY_PROPERTY_FILE_ERROR_EXIT_CODE;
                }
                
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {capabilityPropertyFileOptionToken});
                    return MISSING_CAPABILITY_PROPERTY_FILE_VALUE_ERROR_EXIT_CODE;
                }
                config.capabilityPropertyFile = args[i];
            }
            else if (timestampTypeOptionToken.equals(arg)) {
                if (config.timestampType != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {timestampTypeOptionToken});
                    return DUPLICATE_TIMESTAMP_TYPE_ERROR_EXIT_CODE;
                }
                
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {timestampTypeOptionToken});
                    return MISSING_TIMESTAMP_TYPE_VALUE_ERROR_EXIT_CODE;
                }
                config.timestampType = args[i];
            }
            else if (entityEventListenerOptionToken.equals(arg)) {
                // May repeat, and each occurrence adds one listener in order. Listeners given on
                // the command line replace the property-file listeners entirely in
                // createConfiguration.
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {entityEventListenerOptionToken});
                    return MISSING_ENTITY_EVENT_LISTENER_VALUE_ERROR_EXIT_CODE;
                }
                config.addEntityEventListener(args[i]);
            }
            else if (entityCustomizerOptionToken.equals(arg)) {
                if (config.entityCustomizer != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {entityCustomizerOptionToken});
                    return DUPLICATE_ENTITY_CUSTOMIZER_ERROR_EXIT_CODE;
                }
                
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {entityCustomizerOptionToken});
                    return MISSING_ENTITY_CUSTOMIZER_VALUE_ERROR_EXIT_CODE;
                }
                config.entityCustomizer = args[i];
            }
            else if (auxillaryClasspathOptionToken.equals(arg)) {
                while (true) {
                    if ((i + 1 == args.length) || optionTags.contains(args[i + 1])) {
                        break;
                    }
                    
                    ++i;           
                    config.auxillaryClasspath.addAll(POMSCompilerConfiguration.parseFilePatterns(args[i]));
                }
            }
            else if (capabilityLibraryOptionToken.equals(arg)) {
                while (true) {
                    if ((i + 1 == args.length) || optionTags.contains(args[i + 1])) {
                        break;
                    }
                    
                    ++i;           
                    config.capabilityLibs.addAll(POMSCompilerConfiguration.parseFilePatterns(args[i]));
                }
            }
            else if (supportingModelOptionToken.equals(arg)) {
                while (true) {
                    if ((i + 1 == args.length) || optionTags.contains(args[i + 1])) {
                        break;
                    }
                    
                    ++i;           
                    config.supportingModel.addAll(POMSCompilerConfiguration.parseFilePatterns(args[i]));
                }
            }
            else if (buildTargetOptionToken.equals(arg)) {
                // The first following argument is always taken as the output directory, even when
                // it is an option token. The patterns run until the next option token. A build
                // target with no patterns records nothing, because addBuildTargets is never
                // called.
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_BUILD_TARGET_OUTPUT_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {buildTargetOptionToken});
                    return MISSING_BUILD_TARGET_OUTPUT_VALUE_ERROR_EXIT_CODE;
                }
                String outputDir = args[i];
                
                // Each pattern argument is split on the path separator and appended under the same
                // output directory text.
                while ((i + 1 != args.length) && !optionTags.contains(args[i + 1])) {
                    ++i;           
                    config.addBuildTargets(outputDir, POMSCompilerConfiguration.parseFilePatterns(args[i]));
                }
            }
            else if (propertyFileOptionToken.equals(arg)) {
                // May repeat; createConfiguration loads the files in the order given.
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {propertyFileOptionToken});
                    return MISSING_PROPERTY_FILE_VALUE_ERROR_EXIT_CODE;
                }
                config.addPropertyFile(args[i]);
            }
            else if (outputDirectoryOptionToken.equals(arg)) {
                if (config.outputDirectory != null) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, DUPLICATE_OPTION_ERROR_MESSAGE_ID, 
                                        new Object[] {outputDirectoryOptionToken});
                    return DUPLICATE_OUTPUT_DIRECTORY_ERROR_EXIT_CODE;
                }
                
                ++i;           
                if (i == args.length) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MISSING_OPTION_VALUE_ERROR_MESSAGE_ID, 
                                        new Object[] {outputDirectoryOptionToken});
                    return MISSING_OUTPUT_DIRECTORY_VALUE_ERROR_EXIT_CODE;
                }
                config.outputDirectory = args[i];
            }
            else {
                // The unknown argument is echoed capped at 64 characters, with control characters
                // starred.
                String checkedArg = applyArgTextPolicy(arg);
                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, UNKNOWN_OPTION_ERROR_MESSAGE_ID, 
                                    new Object[] {checkedArg});
                if (!checkedArg.equals(arg)) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                        new Object[] {});
                }
                return UNKNOWN_OPTION_ERROR_EXIT_CODE;
            }
        }
        
        return 0;
    }

    /**
     * Replaces each ISO control character with '*'. If the result is longer than maxLength, it
     * keeps the first maxLength characters and appends "...". With maxLength 64, a 70-character
     * argument becomes 64 characters plus "...", 67 in all, while a 64-character one is unchanged.
     * Callers compare the result with the input to decide whether to post the modified-text
     * notice.
     */
    private static String applyGeneralTextPolicy(String text, int maxLength) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isISOControl(c)) {
                sb.append('*');
            }
            else {
                sb.append(c);
            }
        }
        if (sb.length() > maxLength) {
            sb = new StringBuilder(sb.substring(0, maxLength));
            sb.append("...");
        }
        return sb.toString();
    }

    /**
     * Caps for text echoed in messages: 64 characters for arguments, 128 for library ids, 384 for
     * file paths and 512 for URIs.
     */
    private static String applyArgTextPolicy(String text) {
        return applyGeneralTextPolicy(text, 64);
    }

    private static String applyLibraryIdTextPolicy(String text) {
        return applyGeneralTextPolicy(text, 128);
    }

    private static String applyFileTextPolicy(String text) {
        return applyGeneralTextPolicy(text, 384);
    }

    private static String applyURITextPolicy(String text) {
        return applyGeneralTextPolicy(text, 512);
    }

    private static int prepareArgs(ProgressMonitor monitor, List<String> args, List<File> parsePath, List<String> xargs) {
        for (String arg : args) {
            // Only a leading '@' triggers expansion. The rest of the argument is a path resolved
            // against the working directory.
            if (arg.startsWith("@")) {
                File file = new File(arg.substring(1));
                try {
                    file = file.getCanonicalFile();
                }
                catch (IOException e) {
                    String text = file.getAbsolutePath();
                    String checkedText = applyFileTextPolicy(text);
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_NAME_ERROR_MESSAGE_ID, 
                                        new Object[] {checkedText});
                    if (!checkedText.equals(text)) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                            new Object[] {});
                    }
                    return FILE_NAME_ERROR_EXIT_CODE;
                }
                
                // A file already on the chain is skipped quietly, adding no arguments and posting
                // no message.
                if (parsePath.contains(file)) {
                    continue;
                }
                
                // A copy is extended, not parsePath itself, so sibling @files do not see each
                // other on the chain.
                List<File> nestedParsePath = new ArrayList<File>(parsePath);
                nestedParsePath.add(file);
                
                List<String> fileArgs = new ArrayList<String>();
                
                BufferedReader in = null;
                // The file is read completely into fileArgs and closed before any nested expansion
                // opens another file.
                try {
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                    String line;
                    // readLine strips line terminators, and blank lines become empty-string
                    // arguments.
                    while ((line = in.readLine()) != null) {
                        fileArgs.add(line);
                    }
                }
                catch (FileNotFoundException e) {
                    String text = file.getAbsolutePath();
                    String checkedText = applyFileTextPolicy(text);
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_NOT_FOUND_ERROR_MESSAGE_ID, 
                                        new Object[] {checkedText});
                    if (!checkedText.equals(text)) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                            new Object[] {});
                    }
                    return FILE_NOT_FOUND_ERROR_EXIT_CODE;
                }
                catch (UnsupportedEncodingException e) {
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, UTF8_NOT_SUPPORTED_ERROR_MESSAGE_ID, 
                                        new Object[] {});
                    return UTF8_NOT_SUPPORTED_ERROR_EXIT_CODE;
                }
                catch (IOException e) {
                    String text = file.getAbsolutePath();
                    String checkedText = applyFileTextPolicy(text);
                    monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_READ_ERROR_MESSAGE_ID, 
                                        new Object[] {checkedText});
                    if (!checkedText.equals(text)) {
                        monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                            new Object[] {});
                    }
                    return FILE_READ_ERROR_EXIT_CODE;
                }
                finally {
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (IOException e) {
                            String text = file.getAbsolutePath();
                            String checkedText = applyFileTextPolicy(text);
                            monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, FILE_READ_ERROR_MESSAGE_ID, 
                                                new Object[] {checkedText});
                            if (!checkedText.equals(text)) {
                                monitor.postMessage(POMS_COMPILER_MESSAGES_BUNDLE_ID, MODIFIED_TEXT_MESSAGE_ID, 
                                                    new Object[] {});
                            }
                            return FILE_READ_ERROR_EXIT_CODE;
                        }
                    }
                }

                // Nested expansion appends to the same xargs, so arguments keep the order in which
                // they appear across the files.
                int exitCode = prepareArgs(monitor, fileArgs, nestedParsePath, xargs);
                if (exitCode != 0) {
                    return exitCode;
                }
            }
            else {
                xargs.add(arg);
            }
        }

        return 0;
    }

    /**
     * Loads the bundle for the locale with ResourceBundle's usual fallback and formats the pattern
     * with MessageFormat. MessageFormat still processes quotes when there are no arguments, so a
     * single quote in a pattern must be doubled to appear.
     */
    private static String getMessage(Locale locale, String messageBundleId, String messageId, Object[] args) {
        ResourceBundle bundle = ResourceBundle.getBundle(messageBundleId, locale);
        // getString throws MissingResourceException for an absent key, and getBundle does the same
        // for an absent bundle.
        String pattern = bundle.getString(messageId);
        return MessageFormat.format(pattern, args);
    }

    /**
     * Holds the raw option values from parseArgs. Scalar fields stay null until given, which lets
     * parseArgs detect repeats and lets createConfiguration fall back to property-file values. The
     * pattern lists start empty and only grow.
     */
    private static class POMSCompilerConfiguration {
        public Boolean help = null;
        public Boolean version = null;

        public String modulePackage = null;
        public String moduleClassPrefix = null;
        public String entityImplementationPackage = null;
        public Boolean generateExternalAPI = null;
        public String entityGeneratorClass = null;
        public String capabilityPropertyFile = null;
        public String timestampType = null;
        /**
         * Stays null until the listener option is seen. Null, not an empty list, is what makes
         * createConfiguration read the listener property.
         */
        public List<String> entityEventListeners = null;
        public String entityCustomizer = null;
        
        public List<String> auxillaryClasspath = new ArrayList<String>();
        public List<String> capabilityLibs = new ArrayList<String>();
        public List<String> supportingModel = new ArrayList<String>();
        public String outputDirectory = null;
        
        /**
         * Maps the output directory text, as typed, to its file patterns. parseBuildTargets
         * canonicalizes the keys later.
         */
        public Map<String, List<String>> buildTargets = new HashMap<String, List<String>>();

        private List<String> propertyFiles = null;
        
        /**
         * Appends to any existing list, so two build target options with the same directory text
         * merge their patterns.
         */
        public void addBuildTargets(String outputDir, List<String> filePatterns) {
            List<String> existingPatterns = buildTargets.get(outputDir);
            if (existingPatterns == null) {
                existingPatterns = new ArrayList<String>();
                buildTargets.put(outputDir, existingPatterns);
            }
            existingPatterns.addAll(filePatterns);
        }
        
        public void addPropertyFile(String propertyFile) {
            if (propertyFiles == null) {
                propertyFiles = new ArrayList<String>();
            }
            
            propertyFiles.add(propertyFile);
        }
        
        public void addEntityEventListener(String entityEventListener) {
            if (entityEventListeners == null) {
                entityEventListeners = new ArrayList<String>();
            }
            
            entityEventListeners.add(entityEventListener);
        }
        
        /**
         * Builds the compiler Configuration. Property files are loaded in order into one
         * Properties object, so a key in a later file overrides the same key in an earlier one,
         * and relative paths resolve against the working directory. A command-line value, when
         * present, wins over its property; when both are absent, that setting is left untouched. A
         * missing property file throws FileNotFoundException, which is an IOException.
         */
        public Configuration createConfiguration() throws IOException {
            Configuration config = new Configuration();

            Properties properties = new Properties();
            List<String> propertyFileList;
            
            if (propertyFiles == null) {
                propertyFileList = new ArrayList<String>();
            }
            else {
                propertyFileList = propertyFiles;
            }
            
            for (String propertyFile : propertyFileList) {
                File file = new File(propertyFile);
                // try-with-resources closes each stream even when load fails.
                try (FileInputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
            }
            
            // The command-line entity implementation package wins; otherwise the
            // poms.entityImplPackage property is used when present.
            if (entityImplementationPackage == null) {
                String entityImplPackage = properties.getProperty("poms.entityImplPackage");
                if (entityImplPackage != null) {
                    config.setEntityImplPackage(entityImplPackage);
                }
            }
            else {
                config.setEntityImplPackage(entityImplementationPackage);
            }
            
            if (generateExternalAPI == null) {
                String generateExternalInterfaceString = properties.getProperty("poms.generateExternalInterface");
                if (generateExternalInterfaceString != null) {
                    // Only "true" or "yes", in any case, turn the interface on. Any other value
                    // that is present, such as "1", sets it to false.
                    boolean generateExternalInterface = "true".equalsIgnoreCase(generateExternalInterfaceString) || "yes".equalsIgnoreCase(generateExternalInterfaceString);
                    config.setGenerateExternalInterface(generateExternalInterface);
                }
            }
            else {
                config.setGenerateExternalInterface(generateExternalAPI);
            }
            
            // The property path checks its value. An empty or missing property defaults to
            // TIMESTAMP WITH LOCAL TIME ZONE, and a value outside the three accepted names,
            // compared in any case, throws IOException. A command-line value goes to
            // setTimestampType as given.
            if (timestampType == null) {
                String timestamp = properties.getProperty("poms.timestamp.type");
                if (timestamp == null || timestamp.isEmpty()) {
                    timestamp = "TIMESTAMP WITH LOCAL TIME ZONE";
                }
                if (!"TIMESTAMP WITH LOCAL TIME ZONE".equalsIgnoreCase(timestamp) &&
                        !"TIMESTAMP WITH TIME ZONE".equalsIgnoreCase(timestamp) &&
                        !"TIMESTAMP".equalsIgnoreCase(timestamp)) {
                    throw new IOException("poms.timestamp.type was defined with invalid value: " + timestamp);
                }
                config.setTimestampType(timestamp);
            }
            else {
                config.setTimestampType(timestampType);
            }
            
            if (entityGeneratorClass == null) {
                String generatorClass = properties.getProperty("poms.entityGenerator.class");
                if (generatorClass != null) {
                    config.setEntityGeneratorClass(generatorClass);
                }
            }
            else {
                config.setEntityGeneratorClass(entityGeneratorClass);
            }

            if (entityCustomizer == null) {
                String customizer = properties.getProperty("poms.entity.customizer");
                if (customizer != null) {
                    config.setEntityCustomizer(customizer);
                }
            }
            else {
                config.setEntityCustomizer(entityCustomizer);
            }

            if (entityEventListeners == null) {
                String listeners = properties.getProperty("poms.entity.eventListeners");
                if (listeners != null) {
                    // The property value is a single string normalized by Configuration, while
                    // command-line listeners already arrive as a list.
                    config.setEntityListeners(Configuration.normalizeEntityListeners(listeners));
                }
            }
            else {
                config.setEntityListeners(entityEventListeners);
            }

            if (capabilityPropertyFile == null) {
                String capPropertyFile = properties.getProperty("poms.capPropertyFile");
                if (capPropertyFile != null) {
                    config.setCapabilitiesPropertyFile(capPropertyFile);
                }
            }
            else {
                config.setCapabilitiesPropertyFile(capabilityPropertyFile);
            }

            // One module package sets the version, type registry, type registry implementation and
            // persistence helper packages together.
            if (modulePackage != null) {
                config.setVersionPackage(modulePackage);
                config.setTypeRegistryPackage(modulePackage);
                config.setTypeRegistryImplementationPackage(modulePackage);
                config.setPersistenceHelperPackage(modulePackage);
            }

            // The class prefix is applied to the version, type registry and persistence helper
            // classes.
            if (moduleClassPrefix != null) {
                config.setVersionClassPrefix(moduleClassPrefix);
                config.setTypeRegistryClassPrefix(moduleClassPrefix);
                config.setPersistenceHelperClassPrefix(moduleClassPrefix);
            }
            
            // Set last, whatever the options say.
            config.setTargetOutputVersion(Configuration.TargetOutputVersion.POMS_1_2_ENTITYC_OUTPUT);
            return config;
        }

        public static List<String> parseFilePatterns(String token) {
            StringBuilder sb = new StringBuilder();
            for (char c : File.pathSeparator.toCharArray()) {
                sb.append("\\u");
                String hex = Integer.toHexString(c);
                int pad = 4 - hex.length();
                for (int i = 0; i < pad; ++i) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            // A token with no separator comes back as a one-element list.
            String[] patterns = token.split(sb.toString());
            return Arrays.asList(patterns);
        }

        public static List<File> parseFiles(List<String> patterns) {
            List<File> files = new ArrayList<File>();
            
            for (String pattern : patterns) {
                // The directory split uses File.separator, the platform's name separator.
                // Wildcards in the directory part are not expanded.
                int i = pattern.lastIndexOf(File.separator);
                File dir;
                String namePattern;
                
                if (i == -1) {
                    dir = new File(".");
                    namePattern = pattern;
                }
                else {
                    dir = new File(pattern.substring(0, i));
                    namePattern = pattern.substring(i+1);
                }
                
                StringBuilder sb = new StringBuilder();
                for (char c : namePattern.toCharArray()) {
                    if (c == '*') {
                        sb.append(".*");
                    }
                    else {
                        sb.append("\\u");
                        String hex = Integer.toHexString(c);
                        int pad = 4 - hex.length();
                        for (int j = 0; j < pad; ++j) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    }
                }
                
                // Only entries directly inside dir are listed, with no recursion, and
                // subdirectories whose names match are returned too.
                File[] matched = dir.listFiles(new MyFileFilter(sb.toString()));
                // listFiles gives null when the directory cannot be listed, for example a missing
                // one. Such a pattern matches no file.
                if (matched == null) {
                    continue;
                }
                
                files.addAll(Arrays.asList(matched));
            }

            return files;
        }

        /**
         * Accepts a file when its whole name matches the regex built by parseFiles.
         */
        private static class MyFileFilter implements FileFilter {
            private String pattern;

            public MyFileFilter(String pattern) {
                this.pattern = pattern;
            }

            @Override
            public boolean accept(File file) {
                String name = file.getName();

                return name.matches(pattern);
            }
        }
    }

    /**
     * Decides the output directories for generated code. The no-argument form always yields the
     * module output directory, and the per-definition forms go through the definition's source
     * URI.
     */
    public static class POMSCompilerTargetFileMapper implements TargetFileMapper {
        private File moduleOutputDirectory;
        private Map<File, List<ModelLibraryDescription>> targetModelLibDescs;
        
        public POMSCompilerTargetFileMapper(File moduleOutputDirectory, Map<File, List<ModelLibraryDescription>> targetModelLibDescs) {
            this.moduleOutputDirectory = moduleOutputDirectory;
            this.targetModelLibDescs = targetModelLibDescs;
        }

        @Override
        public Collection<File> getOutputDirectories() {
            // A HashSet, so callers get each directory at most once.
            Collection<File> outputDirectories = new HashSet<File>();
            outputDirectories.add(moduleOutputDirectory);
            
            return outputDirectories;
        }

        @Override
        public Collection<File> getOutputDirectories(EnumDef def) {
            // Enum, entity and class definitions are all routed by their source URI alone.
            return getOutputDirectories(def.getSourceURI());
        }

        @Override
        public Collection<File> getOutputDirectories(EntityDef def) {
            return getOutputDirectories(def.getSourceURI());
        }

        @Override
        public Collection<File> getOutputDirectories(ClassDef def) {
            return getOutputDirectories(def.getSourceURI());
        }

        /**
         * A definition with no source URI goes to the module directory. Otherwise it goes to every
         * build-target directory whose libraries list an artifact staged as this source. The result
         * is empty when the source belongs to no build target, for example one that comes only from
         * a supporting model. Main parses the staged copies and staging is flat, so the source's
         * file name is matched against the last path segment of each artifact URI.
         */
        private Collection<File> getOutputDirectories(URI sourceURI) {
            Collection<File> outputDirectories = new HashSet<File>();
            
            // A definition with no source URI falls back to the module output directory.
            if (sourceURI == null) {
                outputDirectories.add(moduleOutputDirectory);
                
                return outputDirectories;
            }
            
            // new File(URI) accepts only absolute file: URIs and throws IllegalArgumentException
            // for others. The name taken here is the last path segment of the source.
            String sourceName = new File(sourceURI).getName();
            for (Entry<File, List<ModelLibraryDescription>> entry : targetModelLibDescs.entrySet()) {
                File outputDirectory = entry.getKey();
                
                List<ModelLibraryDescription> modelLibDescs = entry.getValue();
                for (ModelLibraryDescription modelLibDesc : modelLibDescs) {
                    for (URI artifact : modelLibDesc.artifacts) {
                        String text = artifact.toString();
                        // Compares last path segments only. For example, the artifact
                        // jar:file:/libs/m.jar!/defs/a-entities.xml gives a-entities.xml and
                        // matches a source staged under that name. An artifact listed under two
                        // build targets sends output to both directories.
                        if (text.substring(text.lastIndexOf('/') + 1).equals(sourceName)) {
                            outputDirectories.add(outputDirectory);
                        }
                    }
                }
            }
            
            return outputDirectories;
        }
    }
}
