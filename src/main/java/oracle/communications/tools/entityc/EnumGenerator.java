/*
 * Writes the Java source of one enum definition. The enum type name gives the package and class,
 * which fix the output path under dir/src. The file gets a generated header, the definition's
 * javadoc, one constant per schema value, and a final value field with a constructor and getter.
 * The same isStringType flag chooses both the field type and the form of each constant's argument.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * The EnumGenerator class generates the Java enum of an enum definition. Its constants are the
 * schema values in schema order; getValue() returns the value for string enums and the ordinal
 * otherwise, which is what the entity classes map.
 */
public class EnumGenerator
{
    /**
     * Writes dir/src/<package path>/<Class>.java for the enum type.
     */
    public void generate(EnumDef def, String dir) throws SemanticError
    {
        JavaClassName nameHelper = new JavaClassName(def.getEnumType());
        String packageName = nameHelper.getPackageName();
        String fullDir = dir + File.separatorChar + "src" + File.separatorChar
            + packageName.replace('.', File.separatorChar);
        File parentDir = new File(fullDir);
        parentDir.mkdirs();
        String className = nameHelper.getClassName();
        File out = new File(parentDir, className + ".java");
        System.out.println("writing " + out.getPath());
        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream(out);
        }
        catch (FileNotFoundException x)
        {
            // If the file cannot be opened, the error is printed and the method returns without
            // writing anything.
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

            String valueType = def.isStringType() ? "String" : "int";
            JavadocGenerator.writeJavadoc(writer, def.getJavadoc(), 0);
            writer.println("public enum " + className);
            writer.println("{");
            List<String> values = def.getValues();
            for (int i = 0; i < values.size(); i++)
            {
                String value = values.get(i);
                // Each schema value is written unchanged as the constant's identifier, so it must
                // be a valid Java identifier.
                writer.print("    " + value + "(");
                // Example: values [UP, DOWN] give UP(0), DOWN(1) for an int enum, or UP("UP"),
                // DOWN("DOWN") for a string enum.
                writer.print(def.isStringType() ? "\"" + value + "\"" : String.valueOf(i));
                // Only the last constant omits the comma. The separate ";" line that follows ends
                // the constant list even when there are no values, so an empty enum still
                // compiles.
                writer.println(i < values.size() - 1 ? ")," : ")");
            }
            writer.println("    ;");
            writer.println();
            writer.println("    private final " + valueType + " value;");
            writer.println();
            writer.println("    " + className + "(" + valueType + " value) {");
            writer.println("        this.value = value;");
            writer.println("    }");
            writer.println();
            writer.println("    public " + valueType + " getValue() {");
            writer.println("        return value;");
            writer.println("    }");
            writer.println("}");
        }
        finally
        {
            writer.close();
        }
    }
}
