package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * {@code ModelCompilerUtil} has general utility methods for staging model
 * libraries (both model and capability libraries). The methods in this class
 * are stateless.
 */
public class ModelCompilerUtil
{
    /**
     * Stages the resource libraries of the given libraries into outDir.
     * 
     * @param libURLs 
     * @param outDir
     * @param winnow
     * @param stagedURLs
     * @param fixedURLs
     * @throws IOException
     */
    public static void stageLibs(Collection<URL> libURLs,
                                 File outDir,
                                 boolean winnow,
                                 Collection<URL> stagedURLs,
                                 Collection<URL> fixedURLs)
        throws IOException
    {
        // Loads the same way as ModelCompiler.compile but skips dependency validation.
        Collection<ModelLibraryDescription> modelLibDescs = new HashSet<ModelLibraryDescription>();
        Collection<CapabilityLibraryDescription> capLibDescs = new HashSet<CapabilityLibraryDescription>();
        ModelCompiler.getLibraries(libURLs, modelLibDescs, capLibDescs);
        Collection<LibraryDescription> libDescs = new HashSet<LibraryDescription>();
        libDescs.addAll(modelLibDescs);
        libDescs.addAll(capLibDescs);
        stageLibsFromDescs(libDescs, outDir, winnow, stagedURLs, fixedURLs);
    }
    
    /**
     * Copies the resource libraries of the given library descriptions into
     * outDir. When winnow is set, local file resources are not copied but
     * added to fixedURLs instead.
     * 
     * @param libDescs
     * @param outDir
     * @param winnow
     * @param stagedURLs
     * @param fixedURLs
     * @throws IOException
     */
    public static void stageLibsFromDescs(Collection<LibraryDescription> libDescs,
                                 File outDir,
                                 boolean winnow,
                                 Collection<URL> stagedURLs,
                                 Collection<URL> fixedURLs)
        throws IOException
    {
        for (Iterator<LibraryDescription> j = libDescs.iterator(); j.hasNext();)
        {
            LibraryDescription libDesc = j.next();
            Collection<URI> resLibs = libDesc.resLibs;
            for (Iterator<URI> k = resLibs.iterator(); k.hasNext();)
            {
                URL resLibURL = k.next().toURL();
                // With winnow set, file: libraries are not copied. They are recorded in fixedURLs
                // if that is non-null, and never in stagedURLs.
                if (winnow && resLibURL.getProtocol().equals("file"))
                {
                    if (fixedURLs != null)
                        fixedURLs.add(resLibURL);
                    continue;
                }
                String fileName =
                    resLibURL.getPath().substring(
                        resLibURL.getPath().lastIndexOf('/') + 1);
                // The copy is named after the last path segment, so libraries sharing a file name
                // overwrite each other.
                File file = new File(outDir, fileName);
                // outDir is created only once something is actually copied. If everything is
                // winnowed, no directory appears.
                if (!outDir.isDirectory() && !outDir.mkdirs())
                    throw new IOException();
                try (InputStream in = resLibURL.openStream(); OutputStream out = new FileOutputStream(file))
                {
                    pipe(in, out);
                }
                if (stagedURLs != null)
                    stagedURLs.add(file.toURI().toURL());
            }
        }
    }

    /**
     * Checks all the library dependencies and throws an IOException if missing
     * dependencies are discovered.
     * 
     * @param libDescs the library metadata
     * @throws IOException when missing dependencies discovered
     */
    public static void validateLibraryDependencies(Collection<LibraryDescription> libDescs)
        throws IOException
    {
        Map<LibraryId, Collection<LibraryId>> missingLibsXLib =
            new HashMap<LibraryId, Collection<LibraryId>>();
        // Any library with at least one unresolved dependency fails the whole set.
        checkLibraryDependencies(libDescs, missingLibsXLib);
        if (!missingLibsXLib.isEmpty())
            throw new IOException();
    }

    /**
     * Collects, for each library, the dependencies that are not among the
     * given libraries.
     * 
     * @param libDescs the library metadata
     * @param missingLibsXLib sets of missing libs by library 
     */
    public static void checkLibraryDependencies(Collection<LibraryDescription> libDescs,
                                                Map<LibraryId, Collection<LibraryId>> missingLibsXLib)
    {
        // Collect the ids of all libraries
        Collection<LibraryId> lids = new HashSet<LibraryId>();
        // All ids are gathered first, so a dependency on a library that appears later in iteration
        // still counts as present.
        for (Iterator<LibraryDescription> i = libDescs.iterator(); i.hasNext();)
        {
            LibraryDescription libDesc = i.next();
            lids.add(libDesc.id);
        }
           
        // Check all libraries for dependencies on missing libraries
        for (Iterator<LibraryDescription> i = libDescs.iterator(); i.hasNext();)
        {
            LibraryDescription libDesc = i.next();
            for (Iterator<LibraryId> j = libDesc.libDeps.iterator(); j.hasNext();)
            {
                LibraryId libDep  = j.next();
                if (!lids.contains(libDep))
                {
                    // Results are keyed by the dependent library. An entry exists only if that
                    // library has at least one missing dependency.
                    Collection<LibraryId> missingLibs = missingLibsXLib.get(libDesc.id);
                    if (missingLibs == null)
                    {
                        missingLibs = new HashSet<LibraryId>();
                        missingLibsXLib.put(libDesc.id, missingLibs);
                    }
                    missingLibs.add(libDep);
                }
            }
        }
    }
    
    /**
     * Deletes the temporary directory
     * @param dir
     * @throws IOException
     */
    public static void deleteDir(File dir)
        throws IOException
    {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and then only the delete
        // of dir itself is attempted.
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                if (file.isDirectory())
                    deleteDir(file);
                else
                    file.delete();
            }
        }
        // Children are removed first because a non-empty directory cannot be deleted.
        dir.delete();
    }

    /**
     * Pipes the bytes from the input stream to the output stream.
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    public static void pipe(InputStream in,
                            OutputStream out)
        throws IOException
    {
        // A 1 MiB buffer is used. Neither stream is closed or flushed here, which is left to the
        // caller.
        byte[] buffer = new byte[1048576];
        while (true)
        {
            int bytesRead = in.read(buffer);
            // Only -1 ends the copy, and a short read just writes fewer bytes.
            if (bytesRead == -1)
                break;
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The main entry point for testing staging via command-line arguments.
     * 
     * @param args the format is: <target-directory> <in-url> <in-url> ...
     * @throws IOException
     */
    public static void main(String[] args)
        throws IOException
    {
        // args[0] is required as the target directory, and the rest are library URLs.
        File outDir = new File(args[0]);
        Collection<URL> libURLs = new HashSet<URL>();
        for (int i = 1; i < args.length; i++)
            libURLs.add(new URL(args[i]));
        // Without winnowing, file: libraries are copied too.
        stageLibs(libURLs, outDir, false, null, null);
    }
}
