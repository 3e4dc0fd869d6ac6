package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Generates Unique Index scripts for the specified entities.
 */
public class UniqueIndexScriptGenerator {

    /**
     * Constructs an UniqueIndexScriptGenerator.
     *
     * @param config the configuration
     */
    public UniqueIndexScriptGenerator(Configuration config,
                                      Map<String, EntityDef> entities) {
        this.config = config;
        this.entities = entities;
    }

    /**
     * Writes scripts/uniqueIndex.sql below the given directory, with a
     * "create unique index" statement for each declared entity that has a
     * Unique Index and at least one output directory.
     *
     * @param dir the base output directory
     */
    public void generate(String dir) {

        // For example, dir "out" gives out/scripts/uniqueIndex.sql. The file is overwritten on
        // each run.
        String fullDir = dir + File.separatorChar + "scripts" +
        			File.separatorChar;
        File parentDir = new File(fullDir);
        parentDir.mkdirs();

        String scriptName = "uniqueIndex";
        File out = new File(parentDir, scriptName + ".sql");
        System.out.println("writing " + out.getPath());

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(out);
        } catch (FileNotFoundException x) {
            System.err.println(x.toString());
            return;
        }
        PrintWriter writer = new PrintWriter(stream);

        try {					
            
            // The mapper is used only to skip entities that have no output directory.
            TargetFileMapper targetFileMapper = config.getTargetFileMapper();
            
            Collection<EntityDef> defs = entities.values();
            Iterator< EntityDef > it = defs.iterator();
            while (it.hasNext()) {
                EntityDef def = it.next();
                // Only declared entities that have a unique index and at least one output
                // directory produce a statement.
                if( def.isDeclared() ) {
    				if( def.getUniqueIndex() != null ) {
                        if( !targetFileMapper.getOutputDirectories(def).isEmpty() ) {
                            // The table the entity maps to, the one its @Table annotation names.
                            String tableName = def.getTableName();
                            UniqueIndexDef uniqueIndex = def.getUniqueIndex();
                            writer.print ("create unique index ");
                            writer.print (uniqueIndex.getName());
                            writer.print (" on ");
                            writer.print (tableName);
                            writer.print (" (");

                            // Commas go between attributes only, so attributes A and B give "(A,
                            // B)", and no attributes give "()".
                            boolean first = true;
                            Iterator<String> aname = uniqueIndex.getAttributes().iterator();
                            while( aname.hasNext() ) {
                                if( !first) 
                                    writer.print(", ");
                                else
                                    first = false;
                                writer.print(aname.next());
                            }

                            // One statement a line.
                            writer.println (");");
    				    }
    				}
                }
            } 
        } 
        finally {
            writer.close();
        }
    }

    private Configuration config;
    private Map<String, EntityDef> entities;
}
