/*
 * These tests exercise the POMSCompiler command line by calling runCommandLine reflectively, which
 * avoids the System.exit of main. System.out is captured so that both the exit code and the
 * printed text can be checked. One run compiles a model into a build target plus a module that
 * receives only its descriptor. The other runs cover malformed options, @ argument files, and a
 * model archive jar whose dependency is not given.
 */
package oracle.communications.tools.entityc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class POMSCompilerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the command line as main does, less System.exit, and returns its exit code and output. */
    static String run(int expectedExitCode, String... args) throws Exception
    {
        // setAccessible lets the test call the method whatever its declared access.
        Method run = POMSCompiler.class.getDeclaredMethod("runCommandLine", String[].class);
        run.setAccessible(true);
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try
        {
            // The cast to Object makes invoke pass the array as the single String[] argument
            // instead of spreading it as varargs.
            assertEquals(expectedExitCode, run.invoke(null, (Object) args));
        }
        finally
        {
            // Restoring the stream in finally keeps a failed assertion from leaving later output
            // in the buffer.
            System.setOut(out);
        }
        return bytes.toString("UTF-8");
    }

    @Test
    public void buildTargetGetsItsSourcesAndModuleGetsDescriptor() throws Exception
    {
        File model = tmp.newFolder();
        MainTest.writeModel(model, MainTest.TYPES, MainTest.ENTITIES);
        File target = new File(tmp.getRoot(), "target");
        File module = new File(tmp.getRoot(), "module");
        File props = tmp.newFile("poms.properties");
        MainTest.write(props, "poms.entityImplPackage=shop.impl\n");

        // A pattern without a folder is matched in the current folder, here to no file at all, and
        // one in a missing folder matches nothing.
        run(0, "-buildTarget", target.getPath(), model + "/*.xml", model + "/types.xsd",
            "-out", module.getPath(), "-propertyFile", props.getPath(), "-supportingModel", "no-such-*.jar",
            model + "/missing/*.jar");

        // Interfaces, DAOs and enums all go to the build target.
        assertTrue(MainTest.read(new File(target, "src/shop/Shop.java")).contains("public interface Shop"));
        assertTrue(new File(target, "src/shop/impl/ShopDAO.java").isFile());
        assertTrue(new File(target, "src/shop/Status.java").isFile());
        // The -out module receives no generated entity sources.
        assertFalse(new File(module, "src/shop").exists());
        // The module descriptor lists the DAOs from both implementation packages.
        String descriptor = MainTest.read(new File(module, "src/META-INF/poms-module.xml"));
        assertTrue(descriptor.contains("<class>shop.impl.ShopDAO</class>"));
        assertTrue(descriptor.contains("<class>stock.impl.ItemDAO</class>"));
    }

    @Test
    public void rejectsBadCommandLines() throws Exception
    {
        // Output goes to a temporary folder, so a run that should have failed writes nothing here.
        String x = new File(tmp.getRoot(), "x").getPath();
        assertTrue(run(0, "-version").startsWith("POMSCompiler version "));
        assertTrue(run(0).startsWith("Usage: POMSCompiler [options]"));
        // Each rejected command line prints a single error line and returns exit code 1.
        assertEquals("Error: unknown option -bogus", run(1, "-out", x, "-bogus").trim());
        assertEquals("Error: -out is given more than once.", run(1, "-out", x, "-out", x).trim());
        assertEquals("Error: -out needs a value.", run(1, "-out").trim());
        assertEquals("Error: -buildTarget needs an output directory.", run(1, "-buildTarget").trim());
        assertEquals("Error: -help must be the only argument.", run(1, "-help", "-out", x).trim());

        File args = tmp.newFile("args.txt");
        // An @ file supplies one argument per line; once expanded, -version stands beside other
        // options and is rejected.
        MainTest.write(args, "-version\n-out\n" + x + "\n");
        assertEquals("Error: -version must be the only argument.", run(1, "@" + args).trim());
        File missing = new File(tmp.getRoot(), "missing.txt");
        // A missing argument file is reported by its path.
        assertEquals("Error: file not found " + missing, run(1, "@" + missing).trim());

        File jar = tmp.newFile("lib.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The manifest key names the libraries document inside the jar, and that document declares
        // shop 2 depending on base 1.
        manifest.getMainAttributes().putValue(POMSCompiler.MODEL_ARCHIVE_DIRECTORY_MANIFEST_KEY, "libs.xml");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
        {
            out.putNextEntry(new JarEntry("libs.xml"));
            out.write(("<libraries><modelLibrary name='shop' version='2'>"
                + "<dependency name='base' version='1'/></modelLibrary></libraries>").getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(tmp.getRoot(), "target");
        assertEquals("Error: library shop (2) depends on base (1), which is not given.",
            run(1, "-buildTarget", target.getPath(), jar.getPath(), "-out", x).trim());
        // The dependency check fails before either the build target or the -out folder is created.
        assertFalse(target.exists() || new File(x).exists());
    }
}
