/*
 * These tests run the entity compiler end to end. Each test writes package.xsd from the class
 * path, a types schema and a package document into a temporary folder, runs Main with an -out
 * folder, and reads the generated Java, ORM and SQL files back as text to check fragments. The
 * static helpers TYPES and ENTITIES are reused by ModelCompilerTest and POMSCompilerTest. Invalid
 * models must raise SyntaxError or SemanticError with a given message prefix. One test sets the
 * static Configuration.generatePopulatedFieldMap and resets it in a finally block, because a
 * static value outlives the test.
 */
package oracle.communications.tools.entityc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest
{
    /**
     * Declares the string enumeration Status, with OPEN before SHUT. Shop has name, code and a
     * Status element, Item has a decimal price, and Clerk has no elements. Tests derive variants
     * with String.replace, so the replaced snippets must stay literally as written here.
     */
    static final String TYPES =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:t' targetNamespace='urn:t'>\n"
        + " <xs:simpleType name='Status'><xs:restriction base='xs:string'>\n"
        + "  <xs:enumeration value='OPEN'/><xs:enumeration value='SHUT'/></xs:restriction></xs:simpleType>\n"
        + " <xs:complexType name='Shop'><xs:sequence>\n"
        + "  <xs:element name='name' type='xs:string'/><xs:element name='code' type='xs:string'/>\n"
        + "  <xs:element name='status' type='t:Status'/></xs:sequence></xs:complexType>\n"
        + " <xs:complexType name='Item'><xs:sequence><xs:element name='price' type='xs:decimal'/>\n"
        + " </xs:sequence></xs:complexType>\n"
        + " <xs:complexType name='Clerk'><xs:sequence/></xs:complexType>\n"
        + "</xs:schema>\n";

    /**
     * Maps the urn:t types to Java: Status becomes the enum shop.Status with string values. Shop
     * maps to table SHOP, and its items and clerks collections pair by attribute name with the
     * shop relationship on Item and Clerk. Item's implementation package is stock.impl while Shop
     * and Clerk use shop.impl, which lets tests check cross-package class names.
     */
    static final String ENTITIES =
        "<package xmlns:t='urn:t' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'\n"
        + "  xsi:noNamespaceSchemaLocation='package.xsd' xsi:schemaLocation='urn:t types.xsd'>\n"
        + " <enum type='t:Status' enumType='shop.Status' valueType='string'/>\n"
        + " <entity type='t:Shop' interface='shop.Shop' implementationPackage='shop.impl' table='SHOP'>\n"
        + "  <attribute name='name' columnName='SHOP_NAME'/><attribute name='code'/>\n"
        + "  <relationship name='items'><thisSide collection='java.util.HashSet'/>\n"
        + "   <otherSide type='t:Item' attribute='shop'/></relationship>\n"
        + "  <relationship name='clerks'><thisSide collection='java.util.HashSet'/>\n"
        + "   <otherSide type='t:Clerk' attribute='shop'/></relationship>\n"
        + " </entity>\n"
        + " <entity type='t:Item' interface='shop.Item' implementationPackage='stock.impl'>\n"
        + "  <relationship name='shop'><otherSide type='t:Shop' attribute='items'/></relationship>\n"
        + " </entity>\n"
        + " <entity type='t:Clerk' interface='shop.Clerk' implementationPackage='shop.impl'>\n"
        + "  <relationship name='shop'><otherSide type='t:Shop' attribute='clerks'/></relationship>\n"
        + " </entity>\n"
        + "</package>\n";

    /**
     * Gives each test fresh folders that are deleted afterwards, so outputs of different tests
     * never meet.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes package.xsd from the class path, the types and the package document into dir. */
    static File writeModel(File dir, String types, String entities) throws IOException
    {
        // The package document names package.xsd through a relative noNamespaceSchemaLocation, so
        // the schema must sit beside it; REPLACE_EXISTING lets writeModel run again on a folder
        // that already holds one.
        try (InputStream in = Main.class.getResourceAsStream("/META-INF/package.xsd"))
        {
            Files.copy(in, new File(dir, "package.xsd").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        write(new File(dir, "types.xsd"), types);
        File doc = new File(dir, "shop-entities.xml");
        write(doc, entities);
        return doc;
    }

    /**
     * Both write and read use UTF-8 explicitly, so text round-trips whatever the platform's
     * default charset is.
     */
    static void write(File file, String text) throws IOException
    {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void compile(File doc, File out) throws Exception
    {
        // Uses the classic configuration unless a test passes its own.
        compile(doc, out, Configuration.createClassicConfiguration());
    }

    static void compile(File doc, File out, Configuration config) throws Exception
    {
        Main main = new Main(config);
        // Arguments are given exactly as on the command line: the -out folder, then the package
        // document path.
        main.parseArgs(new String[] {"-out", out.getPath(), doc.getPath()});
        main.compile();
    }

    File compile(String types, String entities) throws Exception
    {
        File out = tmp.newFolder();
        // The model and the output go to two separate new folders, so the output never lands
        // beside the model files.
        compile(writeModel(tmp.newFolder(), types, entities), out);
        return new File(out, "src");
    }

    @Test
    public void compilesModelIntoInterfacesDaosEnumsAndMappings() throws Exception
    {
        // An attribute without a prefix on the root, here a default namespace declaration, is let be.
        File src = compile(TYPES, ENTITIES.replace("<package ", "<package xmlns='' ")
            .replace("<attribute name='code'/>", "<attribute name='code'/>"
            + "<uniqueIndex name='SHOP_UK'><attribute>SHOP_NAME</attribute><attribute>code</attribute></uniqueIndex>"));

        // The status element takes the enum type named in the package document, and the items
        // relationship with a HashSet collection appears as a Set of the other side's interface.
        String shop = read(new File(src, "shop/Shop.java"));
        assertTrue(shop.contains("public interface Shop"));
        assertTrue(shop.contains("public shop.Status getStatus();"));
        assertTrue(shop.contains("public java.util.Set<shop.Item> getItems();"));

        String dao = read(new File(src, "shop/impl/ShopDAO.java"));
        assertTrue(dao.contains("@Table(name=\"SHOP\")"));
        assertTrue(dao.contains("implements shop.Shop"));
        assertTrue(dao.contains("@Column(name=\"SHOP_NAME\")"));
        assertTrue(dao.contains("@Enumerated(EnumType.STRING)"));
        // The relationship target is Item's DAO in stock.impl, not in Shop's own implementation
        // package.
        assertTrue(dao.contains("targetEntity=stock.impl.ItemDAO.class"));
        // The wrapper of a collection names the DAO class in the other entity's package.
        assertTrue(dao.contains("shop.Shop.class, stock.impl.ItemDAO.class"));

        String status = read(new File(src, "shop/Status.java"));
        assertTrue(status.contains("public enum Status"));
        // Enum constants keep the order of the schema enumeration, so OPEN must come before SHUT.
        assertTrue(status.indexOf("OPEN(\"OPEN\")") < status.indexOf("SHUT(\"SHUT\")"));
        assertTrue(status.contains("public String getValue()"));

        assertTrue(read(new File(src, "META-INF/orm.xml")).contains("<table-generator name=\"PKGen\""));
        String persistence = read(new File(src, "META-INF/persistence.xml"));
        assertTrue(persistence.contains("<persistence-unit name=\"poms\""));
        assertTrue(persistence.contains("<class>shop.impl.ShopDAO</class>"));
        // The unique index mixes a column name, SHOP_NAME, with an attribute name, code. Both are
        // written as given and in that order, to a script outside src.
        assertEquals("create unique index SHOP_UK on SHOP (SHOP_NAME, code);\n",
            read(new File(src.getParentFile(), "scripts/uniqueIndex.sql")));
    }

    @Test
    public void cacheGeneratorPriorityAndExtensionsReachTheDao() throws Exception
    {
        // The extension brings a time of day expiry, a listener and a relationship that Shop lacks.
        String entities = ENTITIES.replace("table='SHOP'>",
                "table='SHOP' entityIdSequenceGenerator='low' entityIdSequenceGeneratorPriority='1'>"
                + "<cache type='SOFT_WEAK'/>")
            .replace("</package>",
                "<entity type='t:Shop' extension='true' entityIdSequenceGenerator='high'"
                + " entityIdSequenceGeneratorPriority='5'><cache><expiryTimeOfDay hour='3'/></cache>"
                + "<entityListener class='shop.Audit'/>"
                + "<relationship name='owner'><otherSide type='t:Clerk'/></relationship></entity>"
                + "<entityIdSequenceGenerator name='low' sequence='LOW'/>"
                + "<entityIdSequenceGenerator name='high' sequence='HIGH' priority='2'/>"
                + "<entityIdSequenceGenerator name='high' sequence='HIGHER' priority='1'/>"
                + "</package>");
        // The entity asks for generator low with priority 1, and its extension asks for high with
        // priority 5. Two generators named high are defined, with priorities 2 and 1.
        File src = compile(TYPES, entities);

        String dao = read(new File(src, "shop/impl/ShopDAO.java"));
        assertTrue(dao.contains("type = CacheType.SOFT_WEAK,"));
        // The extension gives only the hour, so minute, second and millisecond come out as 0,
        // while the cache type set on the base entity is still written.
        assertTrue(dao.contains("expiryTimeOfDay = @TimeOfDay(hour=3, minute=0, second=0, millisecond=0)"));
        // The relationship added by the extension does not reach the DAO text at all.
        assertFalse(dao.contains("owner"));
        // The listener goes to poms-orm.xml rather than the DAO. The expected text fixes the exact
        // indentation and line break.
        assertTrue(read(new File(src, "META-INF/poms-orm.xml")).contains("<entity class=\"shop.impl.ShopDAO\">\n"
            + "        <entity-listeners>\n            <entity-listener class=\"shop.Audit\" />"));
        // The DAO takes the extension's generator, high, over the base entity's low.
        assertTrue(dao.contains("generator=\"high\""));
        String orm = read(new File(src, "META-INF/orm.xml"));
        // Of the two definitions of high, only the one with priority 2, sequence HIGH, reaches
        // orm.xml.
        assertTrue(orm.contains("pk-column-value=\"HIGH\""));
        assertFalse(orm.contains("pk-column-value=\"HIGHER\""));
    }

    @Test
    public void fieldMapSkipsTransientAttributesAndExternalTypesTakeTheOverrider() throws Exception
    {
        Configuration config = Configuration.createClassicConfiguration();
        config.setGenerateExternalInterface(true);
        Configuration.generatePopulatedFieldMap = true;
        File out = tmp.newFolder();
        try
        {
            // SearchPolicyEnabled gives Shop a transient searchPolicy attribute.
            compile(writeModel(tmp.newFolder(), TYPES.replace("</xs:schema>", "<xs:complexType name='BigShop'>"
                    + "<xs:complexContent><xs:extension base='t:Shop'/></xs:complexContent></xs:complexType></xs:schema>"),
                ENTITIES.replace("table='SHOP'>", "table='SHOP'>"
                    + "<implements interface='oracle.communications.platform.persistence.SearchPolicyEnabled'/>")
                    .replace("</package>", "<entity type='t:BigShop' interface='shop.BigShop'"
                    + " implementationPackage='shop.impl' override='true'/></package>")), out, config);
        }
        finally
        {
            Configuration.generatePopulatedFieldMap = false;
        }

        File src = new File(out, "src");
        // The items relationship sits at case 3 only while the transient searchPolicy attribute
        // takes no case of its own in the field map switch.
        assertTrue(read(new File(src, "shop/impl/ShopDAO.java"))
            .contains("            case 3:\n                if (this.items != null) {"));
        // BigShop extends Shop and is marked override='true', so the registry maps Shop's external
        // interface to BigShopDAO.
        assertTrue(read(new File(src, "oracle/communications/platform/persistence/impl/TypeRegistryBean.java"))
            .contains("externalTypeMap.put( shop.api.Shop.class, shop.impl.BigShopDAO.class );"));
    }

    @Test
    public void rejectsInvalidModels() throws Exception
    {
        // Removing the interface attribute leaves Item without a Java interface.
        assertFails(TYPES, ENTITIES.replace(" interface='shop.Item'", ""), "Item does not have Java Interface");
        assertFails(TYPES, ENTITIES.replace("table='SHOP'", "table='SHOP' access='write'"),
            "Access must be read or read_write for Shop");
        // Mapping code to SHOP_NAME clashes with the column already given to name.
        assertFails(TYPES, ENTITIES.replace("<attribute name='code'/>", "<attribute name='code' columnName='SHOP_NAME'/>"),
            "Entity Shop has duplicated column name SHOP_NAME");
        // Item is made to extend t:Goods, which TYPES never declares; the second replace closes
        // the added extension and complexContent elements so the schema stays well formed.
        assertFails(TYPES.replace("<xs:complexType name='Item'><xs:sequence>",
                "<xs:complexType name='Item'><xs:complexContent><xs:extension base='t:Goods'><xs:sequence>")
                .replace(" </xs:sequence></xs:complexType>\n <xs:complexType name='Clerk'>",
                    "</xs:sequence></xs:extension></xs:complexContent></xs:complexType><xs:complexType name='Clerk'>"),
            ENTITIES, "base type not found: t:Goods");
    }

    void assertFails(String types, String entities, String message) throws Exception
    {
        try
        {
            compile(types, entities);
            fail("compiled: " + message);
        }
        catch (SyntaxError | SemanticError e)
        {
            // Only the start of the message is compared, so extra detail after it is allowed; a
            // shorter message makes substring throw and the test fails.
            assertEquals(message, e.getMessage().substring(0, message.length()));
        }
    }

    /**
     * This plug-in schema adds an auditTrail element and an audited attribute to entity. The test
     * places it beside the package document as audit-plugin.xsd.
     */
    static final String PLUGIN =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='package'><xs:complexType>\n"
        + " <xs:choice minOccurs='0' maxOccurs='unbounded'><xs:element name='entity'><xs:complexType>\n"
        + "  <xs:choice minOccurs='0' maxOccurs='unbounded'><xs:element name='auditTrail'/></xs:choice>\n"
        + "  <xs:attribute name='audited' type='xs:boolean' default='false'/>\n"
        + " </xs:complexType></xs:element></xs:choice>\n"
        + "</xs:complexType></xs:element></xs:schema>\n";

    @Test
    public void mergesPluginSchemasOnceAndRejectsDuplicatedNames() throws Exception
    {
        File dir = tmp.newFolder();
        File doc = writeModel(dir, TYPES, ENTITIES.replace("table='SHOP'>", "table='SHOP' audited='true'><auditTrail/>"));
        write(new File(dir, "audit-plugin.xsd"), PLUGIN);
        // Compiling twice over the same model folder checks that a second merge adds nothing more.
        compile(doc, tmp.newFolder());
        compile(doc, tmp.newFolder());

        String merged = read(new File(dir, "package.xsd"));
        // Splitting on the text yields one piece more than its occurrences, so 1 means the
        // declaration appears exactly once; for example, one occurrence gives 2 pieces.
        assertEquals(1, merged.split("name=\"auditTrail\"").length - 1);
        assertEquals(1, merged.split("name=\"audited\"").length - 1);
        // package.xsd.orig keeps the schema as it was before any plug-in was merged.
        assertFalse(read(new File(dir, "package.xsd.orig")).contains("auditTrail"));

        // This second plug-in renames the element to tableTrail, so its only clash with
        // package.xsd is the table attribute.
        write(new File(dir, "table-plugin.xsd"), PLUGIN.replace("'audited'", "'table'").replace("auditTrail", "tableTrail"));
        try
        {
            compile(doc, tmp.newFolder());
            fail("merged a plug-in that redeclares table");
        }
        catch (SemanticError e)
        {
            assertEquals("Plugin table-plugin.xsd contains duplicated capabilities: table", e.getMessage());
        }
    }
}
