package oracle.communications.tools.entityc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * {@code ModelCompiler} compiles model libraries (both model and capability
 * libraries). The command line takes the output directory followed by the
 * URLs of the libraries:
 * <pre>
 * oracle.communications.tools.entityc.ModelCompiler &lt;output-dir&gt; &lt;lib-url&gt; ...
 * </pre>
 */
public class ModelCompiler
{
    /** The output directory for generated entities and manager factories */
    public File outputDir = null;
    /** The set of URLs to input artifacts: library descriptions at
     *  <i>*.xml</i>, or lists of library URLs at <i>*.txt</i>. */
    public Collection<URL> libURLs = new HashSet<URL>();

    /**
     * Compiles the model libraries.
     * 
     * @throws IOException
     */
    public void compile()
        throws IOException
    {
        // Load the library descriptions
        Collection<ModelLibraryDescription> modelLibDescs = new HashSet<ModelLibraryDescription>();
        Collection<CapabilityLibraryDescription> capLibDescs = new HashSet<CapabilityLibraryDescription>();
        // Both sets are HashSets, so libraries and their artifacts are processed in no defined
        // order.
        getLibraries(libURLs, modelLibDescs, capLibDescs);
        
        // Validate all library dependencies
        Collection<LibraryDescription> libDescs = new HashSet<LibraryDescription>();
        libDescs.addAll(modelLibDescs);
        libDescs.addAll(capLibDescs);
        // Dependencies are checked before any temporary directory is created, so a missing
        // dependency fails without touching the disk.
        ModelCompilerUtil.validateLibraryDependencies(libDescs);

        File tempFile = null;
        File tempDir = null;
        try
        {
            // Copy the artifacts of each model library into a temporary directory
            tempFile = File.createTempFile("cgbu", null);
            if (!tempFile.delete())
                throw new IOException();
            if (!tempFile.mkdirs())
                throw new IOException();
            for (Iterator<ModelLibraryDescription> i = modelLibDescs.iterator();
                 i.hasNext();)
            {
                ModelLibraryDescription libDesc = i.next();
                for (Iterator<URI> j = libDesc.artifacts.iterator();
                     j.hasNext();)
                {
                    URI artifact = j.next();
                    URL url = artifact.toURL();
                    String suf =
                        url.getPath().substring(
                            url.getPath().lastIndexOf('/') + 1);
                    // Only the last path segment is kept, so two artifacts with the same file name
                    // overwrite each other here.
                    File file = new File(tempFile, suf);
                    try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(file))
                    {
                        ModelCompilerUtil.pipe(in, out);
                    }
                }
            }
            
            for (Iterator<CapabilityLibraryDescription> i = capLibDescs.iterator();
                 i.hasNext();)
            {
                CapabilityLibraryDescription libDesc = i.next();
                for (Iterator<CapabilityLibraryDescription.CapabilityDefinition> j = libDesc.capDefs.iterator();
                     j.hasNext();)
                {
                    CapabilityLibraryDescription.CapabilityDefinition def = j.next();
                    URI artifact = def.schema;
                    URL url = artifact.toURL();
                    String suf =
                        url.getPath().substring(
                            url.getPath().lastIndexOf('/') + 1);
                    // Capability schemas land in the same directory as the model artifacts.
                    File file = new File(tempFile, suf);
                    try (InputStream in = url.openStream(); OutputStream out = new FileOutputStream(file))
                    {
                        ModelCompilerUtil.pipe(in, out);
                    }
                }
            }

            // Create classloader for triggering plugin self-registration
            Collection<URL> urls = new HashSet<URL>();
            // A second temporary directory holds the resource libraries copied for the class
            // loader. The result of delete is not checked, so an existing directory is reused.
            tempDir = File.createTempFile("oracle_comms_poms_mc_cp", "");
            tempDir.delete();
            if (!tempDir.isDirectory() && !tempDir.mkdirs())
                throw new IOException();
            // With winnow set, file: libraries are used in place and the others are copied. Both
            // kinds go into the same urls set that feeds the class loader.
            ModelCompilerUtil.stageLibsFromDescs(libDescs, tempDir, true, urls, urls);
            URLClassLoader cl =
                URLClassLoader.newInstance(urls.toArray(new URL[0]),
                        getClass().getClassLoader());
            
            // Trigger all plugin self-registration
            for (Iterator<CapabilityLibraryDescription> i = capLibDescs.iterator();
                 i.hasNext();)
            {
                CapabilityLibraryDescription libDesc = i.next();
                for (Iterator<CapabilityLibraryDescription.CapabilityDefinition> j = libDesc.capDefs.iterator();
                     j.hasNext();)
                {
                    CapabilityLibraryDescription.CapabilityDefinition def = j.next();
                    // Registration runs before dentityc.compile() so every capability class has
                    // been loaded and registered by then.
                    CapabilityManager.registerCapability(def.className, cl);
                }
            }

            // Setup the compiler arguments and invoke the parameterless
            // compile() method.
            Main dentityc =
                new Main(Configuration.createClassicConfiguration());
            // The input patterns name only files in the temporary directory whose names end in
            // entities.xml or transitions.xml.
            String[] args =
                new String[] {"-out", outputDir.toString(), "-jdk", "1.5",
                              "-db", "oracle",
                              tempFile.toString() + "/" + "*entities.xml",
                              tempFile.toString() + "/" + "*transitions.xml" };
            dentityc.parseArgs(args);
            try
            {
                dentityc.compile();
            }
            catch (oracle.communications.tools.entityc.SyntaxError e)
            {
                // SyntaxError is wrapped so that compile() only has to declare IOException.
                IOException ex = new IOException();
                ex.initCause(e);
                throw ex;
            }
            catch (oracle.communications.tools.entityc.SemanticError e)
            {
                IOException ex = new IOException();
                ex.initCause(e);
                throw ex;
            }
        }
        finally
        {
            // Both temporary directories are removed whether or not the compile succeeded. The
            // output directory is left alone.
            if (tempFile != null)
                ModelCompilerUtil.deleteDir(tempFile);
            tempFile = null;
            if (tempDir != null)
                ModelCompilerUtil.deleteDir(tempDir);
            tempDir = null;
        }
    }

    /**
     * Loads the library descriptions from <i>*.xml</i> URLs and from the URLs
     * listed in <i>*.txt</i> files.
     * 
     * @param libURLs
     * @param modelLibDescs
     * @param capLibDescs
     * @throws IOException
     */
    public static void getLibraries(Collection<URL> libURLs,
                                    Collection<ModelLibraryDescription> modelLibDescs,
                                    Collection<CapabilityLibraryDescription> capLibDescs)
                                        throws IOException
    {
        for (Iterator<URL> i = libURLs.iterator(); i.hasNext();)
        {
            URL libURL = i.next();
            String path = libURL.getPath();
            // Dispatch is on the path suffix, and URLs ending in anything other than .xml or .txt
            // are skipped without notice.
            if (path.endsWith(".xml"))
            {
                getLibraries(libURL, modelLibDescs, capLibDescs);
            }
            else if (path.endsWith(".txt"))
            {
                try (BufferedReader bin =
                    new BufferedReader(new InputStreamReader(libURL.openStream())))
                {
                    while (true)
                    {
                        String line = bin.readLine();
                        if (line == null)
                            break;
                        line = line.trim();
                        // Blank lines and lines starting with '#' are skipped. Every other line must
                        // be a full URL, or MalformedURLException propagates.
                        if ((line.length() == 0) || line.startsWith("#"))
                            continue;

                        URL dlibURL = new URL(line);
                        // A listed URL goes straight to the single-URL parser whatever its suffix, so
                        // a .txt listed inside a .txt is not expanded.
                        getLibraries(dlibURL, modelLibDescs, capLibDescs);
                    }
                }
            }
        }
    }

    /**
     * Parses the library metadata at the given URL and adds it to the model
     * and capability library description collections.
     * @param libURL library URL
     * @param modelDescs model library descriptions
     * @param capDescs capability library descriptions
     * @throws IOException error
     */
    private static void getLibraries(URL libURL,
                                     Collection<ModelLibraryDescription> modelDescs,
                                     Collection<CapabilityLibraryDescription> capDescs)
        throws IOException
    {
        try
        {
            System.out.println("Loading Library: " + libURL.toString());
            try (InputStream in = libURL.openStream())
            {
                LibraryDescription.parseLibraryMetadata(in, libURL.toURI(), modelDescs, capDescs);
            }
        }
        catch (URISyntaxException e)
        {
            // A URL that cannot become a URI is reported as an IOException with the original as
            // cause.
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Parses the command-line arguments
     * @param args input arguments
     * @throws IllegalArgumentException error
     */
    private static void parseArgs(String[] args, ModelCompiler entityc)
            throws IllegalArgumentException
    {
        // Only the output directory is required. With no library URLs, compile runs on empty
        // library sets.
        if (args.length < 1)
            throw new IllegalArgumentException();
        int i = 0;
        entityc.outputDir = new File(args[i++]).getAbsoluteFile();
        while (i < args.length)
        {
            try
            {
                // libURLs is a set, so a URL given twice is loaded once.
                URL url = new URL(args[i++]);
                entityc.libURLs.add(url);
            }
            catch (MalformedURLException e)
            {
                IllegalArgumentException ex = new IllegalArgumentException();
                ex.initCause(e);
                throw ex;
            }
        }
    }

    /**
     * Main entry point for compiling model libraries.
     * @param args the format is:  <output-dir> <lib-url> <lib-url> ...
     * @throws Throwable 
     */
    public static void main(String[] args) throws Throwable
    {
        ModelCompiler mc = new ModelCompiler();
        parseArgs(args, mc);
        mc.compile();
    }
}
