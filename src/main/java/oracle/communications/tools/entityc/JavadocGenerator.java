package oracle.communications.tools.entityc;

import java.io.PrintWriter;

/**
 * Writes a javadoc comment block into generated source.
 */
public class JavadocGenerator
{
    /**
     * Writes text as a javadoc block indented by indent spaces, one " * " line for each trimmed
     * line of the text. Null or blank text writes nothing.
     */
    public static void writeJavadoc(PrintWriter writer, String javadoc, int indent)
    {
        if (javadoc == null || javadoc.trim().length() == 0)
            return;

        String prefix = " ".repeat(indent);
        writer.println(prefix + "/**");
        for (String line : javadoc.trim().split("\\r?\\n|\\r"))
        {
            writer.println((prefix + " * " + line.trim()).replaceAll("\\s+$", ""));
        }
        writer.println(prefix + " */");
    }
}
