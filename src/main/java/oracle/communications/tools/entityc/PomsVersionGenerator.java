/*
 * Writes a small version class, <prefix>Version in the configured version package. It holds
 * product, version, build number and JDK strings as static members with getters. The one-argument
 * generate repeats this for every output directory from the configuration's target file mapper,
 * placing the file under <directory>/src/<package path>. Version and JDK come from the
 * configuration, and the build number comes from the day of generation.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * This file generates a class that supplies a version string about the POMS
 */
public class PomsVersionGenerator
{
    /**
     * Generate the version class.
     */
    public void generate( Configuration config ) {
        // With no output directories, nothing is written.
        TargetFileMapper targetFileMapper = config.getTargetFileMapper();
        Collection<File> outputDirectories = targetFileMapper.getOutputDirectories();
        for (File outputDirectory:outputDirectories) {
            generate( config, outputDirectory );
        }
    }
    /**
     * Generate the version class.
     */
    public void generate( Configuration config, File outputDirectory ) {

        String packageName = config.getVersionPackage();
        String fullDir = outputDirectory.getPath();
        // Dots in the package become separator characters, so package a.b ends up at
        // <dir>/src/a/b.
        fullDir += File.separatorChar + "src"
            + File.separatorChar + packageName.replace('.', File.separatorChar);

        File parentDir = new File( fullDir );
        parentDir.mkdirs();
        String className = config.getVersionClassPrefix() + "Version";
        File out = new File( parentDir, className + ".java" );

        System.out.println("writing "+out.getPath());

        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream( out );
        }
        catch (FileNotFoundException x) {
            System.err.println( x.toString() );
            // A file that can't be opened is reported on stderr and skipped, and the caller's loop
            // goes on to the remaining directories.
            return;
        }

        PrintWriter writer = new PrintWriter( stream );

        try {
            // The build number is the current local date as eight digits, year then month then
            // day, so every file generated on the same day gets the same value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String buildNumber = sdf.format(new Date());

            writer.println("/*" );
            writer.print(" * ");
            writer.print( className );
            writer.println(".java" );
            writer.println(" * " );
            writer.println(" * [CODE-GENERATED]" );
            writer.println(" */" );

            writer.print( "package " );
            writer.print( packageName );
            writer.println(';');
            writer.println();

            writer.println("public class " + className);
            writer.println("{");
            writer.println("    public static final String CopyrightString = \"Copyright (c) 1998, 2008, Example Corp.  All rights reserved.\";");
            // product is the only non-final field, so the generated setProduct can replace it at
            // run time.
            writer.println("    public static String product = \" Persistent Object Modeling Services\";");
            // The configured version and JDK strings are embedded as literals, so the generated
            // class carries them as compile-time constants.
            writer.println("    public static final String version = \"" + config.pomsVersion + "\";");
            writer.println("    public static final String buildNumber = \"" + buildNumber + "\";");
            writer.println("    public static final String JDK_VERSION = \"" + config.jdk + "\";");
            
            writer.println();
            writer.println("    public " + className + "() {");
            writer.println("    }");
            writer.println();
            writer.println("    public static String getProduct() {");
            writer.println("        return product;");
            writer.println("    }");
            writer.println();
            writer.println("    public static void setProduct(String ProductName) {");
            writer.println("        product = ProductName;");
            writer.println("    }");
            writer.println();
            writer.println("    public static String getVersion() {");
            writer.println("        return version;");
            writer.println("    }");
            writer.println();
            writer.println("    public static String getBuildNumber() {");
            writer.println("        return buildNumber;");
            writer.println("    }");
            writer.println();
            writer.println("    public static String getJDKVersion() {");
            writer.println("        return JDK_VERSION;");
            writer.println("    }");
            writer.println("}");
        }
        finally {
            // Closing in finally flushes and releases the file even when formatting or writing
            // throws.
            writer.close();
        }
    }
}
