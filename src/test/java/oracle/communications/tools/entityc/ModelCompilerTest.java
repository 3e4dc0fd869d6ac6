/*
 * These tests drive ModelCompiler through a libraries document that names a model library's
 * artifacts, its dependencies and capability libraries. The compile helper writes the model with
 * MainTest's helpers, fills the two %s slots of MODEL_LIB, sets outputDir and libURLs directly,
 * and returns the generated src folder. One test loads HistoryListener from a capability library.
 * The other lists libraries in a text file, checks that a missing dependency stops the compile
 * before any output exists, and stages resource libraries with ModelCompilerUtil.
 */
package oracle.communications.tools.entityc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModelCompilerTest
{
    /**
     * The first %s sits inside modelLibrary and takes dependency and resource library elements;
     * the second follows it and takes capability libraries. Artifact URIs are relative to the
     * libraries file.
     */
    static final String MODEL_LIB =
        "<libraries><modelLibrary name='shop' version='1'>%s\n"
        + " <artifact uri='shop-entities.xml'/><artifact uri='types.xsd'/><artifact uri='package.xsd'/>\n"
        + "</modelLibrary>%s</libraries>\n";

    /**
     * Declares the history element with a table attribute, and the keepHistory and historyTable
     * attributes with their defaults, which are the capabilities HistoryListener reads.
     */
    static final String PLUGIN =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='package'><xs:complexType>\n"
        + " <xs:choice minOccurs='0' maxOccurs='unbounded'><xs:element name='entity'><xs:complexType>\n"
        + "  <xs:choice minOccurs='0' maxOccurs='unbounded'><xs:element name='history'>\n"
        + "   <xs:complexType><xs:attribute name='table' type='xs:string'/></xs:complexType></xs:element></xs:choice>\n"
        + "  <xs:attribute name='keepHistory' type='xs:boolean' default='false'/>\n"
        + "  <xs:attribute name='historyTable' type='xs:string' default='HISTORY'/>\n"
        + " </xs:complexType></xs:element></xs:choice>\n"
        + "</xs:complexType></xs:element></xs:schema>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File compile(String entities, String deps, String capLibs) throws Exception
    {
        File dir = tmp.newFolder();
        MainTest.writeModel(dir, MainTest.TYPES, entities);
        File lib = new File(dir, "shop-model-libs.xml");
        MainTest.write(lib, String.format(MODEL_LIB, deps, capLibs));
        ModelCompiler mc = new ModelCompiler();
        // Output goes to a fixed path in the temporary root instead of a new folder, so a test can
        // tell whether it was ever created.
        mc.outputDir = new File(tmp.getRoot(), "out");
        mc.libURLs.add(lib.toURI().toURL());
        mc.compile();
        return new File(mc.outputDir, "src");
    }

    @Test
    public void capabilityLibraryPluginIsMergedRegisteredAndCalled() throws Exception
    {
        File dir = tmp.newFolder();
        MainTest.write(new File(dir, "history-plugin.xsd"), PLUGIN);
        // The location of the compiled test classes is given as the resource library, from which
        // HistoryListener is loaded by its class name.
        URL classes = HistoryListener.class.getProtectionDomain().getCodeSource().getLocation();
        String capLib = "<capabilityLibrary name='history' version='2'><resourceLibrary uri='" + classes + "'/>"
            + "<capability class='oracle.communications.tools.entityc.HistoryListener' schema='"
            + new File(dir, "history-plugin.xsd").toURI() + "'/></capabilityLibrary>";
        String entities = MainTest.ENTITIES.replace("table='SHOP'>", "table='SHOP' keepHistory='true'>")
            .replace("implementationPackage='stock.impl'>",
                "implementationPackage='stock.impl' keepHistory='true'><history table='ITEM_HISTORY'/>");

        File src = compile(entities, "<dependency name='history' version='2'/>", capLib);

        // HISTORY is the default of the plug-in's schema, so it reaches the plug-in only when merged.
        assertTrue(MainTest.read(new File(src, "shop/impl/ShopDAO.java")).contains("historyTable = \"HISTORY\";"));
        // Item's history element supplies ITEM_HISTORY, which replaces the schema default.
        assertTrue(MainTest.read(new File(src, "stock/impl/ItemDAO.java")).contains("historyTable = \"ITEM_HISTORY\";"));
        // Clerk has no keepHistory, so the listener writes no history field for it.
        assertFalse(MainTest.read(new File(src, "shop/impl/ClerkDAO.java")).contains("historyTable"));
    }

    @Test
    public void missingDependencyStopsBeforeStagingAndUtilStagesResourceLibraries() throws Exception
    {
        File dir = tmp.newFolder();
        MainTest.writeModel(dir, MainTest.TYPES, MainTest.ENTITIES);
        File jar = tmp.newFile("api.jar");
        // The jar's content is plain text, because only its copying is checked.
        MainTest.write(jar, "jar");
        File lib = new File(dir, "shop-model-libs.xml");
        MainTest.write(lib, String.format(MODEL_LIB,
            "<dependency name='base' version='1'/><resourceLibrary uri='" + jar.toURI() + "'/>", ""));
        File list = new File(dir, "libs.txt");
        // A list file of library URLs may carry # comment lines and blank lines.
        MainTest.write(list, "# the shop model\n\n" + lib.toURI() + "\n");

        ModelCompiler mc = new ModelCompiler();
        mc.outputDir = new File(tmp.getRoot(), "out");
        mc.libURLs.add(list.toURI().toURL());
        try
        {
            // The library depends on base 1, which nothing supplies.
            mc.compile();
            fail("compiled without the base library");
        }
        catch (IOException e)
        {
            // The dependency check fails before anything is written to the output folder.
            assertFalse(mc.outputDir.exists());
        }

        File staged = new File(tmp.getRoot(), "staged");
        // Staging copies the resource library even though the base dependency is missing; api.jar
        // is the only file staged.
        ModelCompilerUtil.main(new String[] {staged.getPath(), list.toURI().toString()});
        assertArrayEquals(new String[] {"api.jar"}, staged.list());
    }
}
