/*
 * Turns manager class definitions into stateless session bean source files. The public generate
 * walks the managers map and skips managers that are not flagged or that get no output directories
 * from the configuration's TargetFileMapper. It rejects a flagged manager with no EJB mapping by
 * throwing SyntaxError. Each remaining manager goes to the protected generate, which writes the
 * file.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Generates a stateless session bean for each manager marked generateEjbClass. The bean extends
 * the manager's class, implements its interface and is mapped to its ejbJndiName, the name that
 * the PersistenceHelper looks up.
 */
public class EjbGenerator
{
    /**
     * Keyed by manager Java interface name.
     */
    private Map<String, ClassDef> managers;
    protected Configuration config;

    public EjbGenerator(Configuration config, Map<String, ClassDef> managers)
    {
        this.config = config;
        this.managers = managers;
    }

    /**
     * Writes dir/src/<package path>/<Class>EJB.java beside each manager class.
     */
    public void generate(String dir) throws SyntaxError
    {
        TargetFileMapper targetFileMapper = config.getTargetFileMapper();
        for (ClassDef def : managers.values())
        {
            // An empty directory list from the mapper means the manager produces no output here,
            // so it is skipped before the EJB check.
            if (!def.isGenerateEjbClass()
                || targetFileMapper.getOutputDirectories(def).isEmpty())
            {
                continue;
            }
            // The check runs only for managers that will be written. An error ends the loop, and
            // files already written for earlier managers stay on disk.
            if (!def.isEJB())
            {
                throw new SyntaxError("manager " + def.getJavaClass()
                    + " has generateEjbClass but no ejbJndiName");
            }
            generate(def, dir);
        }
    }

    protected void generate(ClassDef def, String dir)
    {
        JavaClassName nameHelper = new JavaClassName(def.getJavaClass());
        String packageName = nameHelper.getPackageName();
        // Example: dir "out" and class a.b.Mgr give out/src/a/b on Unix, and the file written
        // there is MgrEJB.java.
        String fullDir = dir + File.separatorChar + "src" + File.separatorChar
            + packageName.replace('.', File.separatorChar);
        File parentDir = new File(fullDir);
        parentDir.mkdirs();
        String className = nameHelper.getClassName() + "EJB";
        File out = new File(parentDir, className + ".java");
        System.out.println("writing " + out.getPath());
        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream(out);
        }
        catch (FileNotFoundException x)
        {
            System.err.println(x.toString());
            return;
        }
        PrintWriter writer = new PrintWriter(stream);
        try
        {
            writer.println("/*");
            writer.print(" * ");
            writer.print(className);
            writer.println(".java");
            writer.println(" * ");
            writer.println(" * [CODE-GENERATED]");
            writer.println(" */");

            writer.print("package ");
            writer.print(packageName);
            writer.println(";");
            writer.println();

            writer.println("@javax.ejb.Stateless(mappedName = \"" + def.getEjbJndiName() + "\")");
            writer.println("public class " + className);
            // The generated class body is empty, so all its behaviour comes from the manager class
            // it extends.
            writer.println("    extends " + def.getJavaClass());
            writer.println("    implements " + def.getJavaInterface());
            writer.println("{");
            writer.println("}");
        }
        finally
        {
            // Closing the writer flushes its buffer and closes the underlying stream.
            writer.close();
        }
    }
}
