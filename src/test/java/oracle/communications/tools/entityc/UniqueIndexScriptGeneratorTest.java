package oracle.communications.tools.entityc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UniqueIndexScriptGeneratorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static EntityDef entity(String javaInterface, String index, String... attributes)
    {
        EntityDef def = new EntityDef();
        def.setDeclared(true);
        def.setJavaInterface(javaInterface);
        if (index != null) {
            UniqueIndexDef uniqueIndex = new UniqueIndexDef();
            uniqueIndex.setName(index);
            uniqueIndex.getAttributes().addAll(Arrays.asList(attributes));
            def.setUniqueIndex(uniqueIndex);
        }
        return def;
    }

    @Test
    public void writesOneStatementPerUniqueIndexOnTheEntityTable() throws Exception
    {
        Map<String, EntityDef> entities = new LinkedHashMap<String, EntityDef>();
        entities.put("Device", entity("p.Device", "DEVICE_UK", "name", "site"));
        EntityDef port = entity("p.Port", "PORT_UK", "portNumber");
        port.setTableName("PORT_T");
        entities.put("Port", port);
        entities.put("Site", entity("p.Site", null));
        Configuration config = new Configuration();
        config.outputDir = tmp.getRoot().getPath();

        new UniqueIndexScriptGenerator(config, entities).generate(tmp.getRoot().getPath());

        File script = new File(tmp.getRoot(), "scripts/uniqueIndex.sql");
        assertEquals(Arrays.asList(
            "create unique index DEVICE_UK on Device (name, site);",
            "create unique index PORT_UK on PORT_T (portNumber);"),
            Files.readAllLines(script.toPath()));
    }
}
