/*
 * Generates a POF serializer source for each concrete entity in the JPA metamodel of the
 * platform's EntityManagerFactory. Each one is written to <dir>/pof/<entity package
 * path>/<EntityName>Serializer.java. For each entity, a PofEntity numbers the basic attributes 0,
 * 1, 2 in alphabetical order of name. The generated deserialize and serialize both walk that same
 * numbering, so a field is read from the index it was written to. Reflection over the entity class
 * and its superclasses finds the class that declares each field, and the attribute's Java type
 * picks the PofReader or PofWriter method name.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.EntityManagerFactory;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.EntityType;

import oracle.communications.platform.persistence.impl.PersistentBaseImpl;

import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;

public class PofGenerator
{
    /**
     * Suffix appended to the entity name to form the serializer class name, e.g. Account becomes
     * AccountSerializer.
     */
    private static String postFix = "Serializer";

    private String dir;

    /**
     * Takes the output root folder as the first argument; further arguments are ignored.
     */
    public static void main( String[] args ) throws Exception
    {
        if (args.length < 1) {
            throw new IllegalArgumentException("Missging folder path argument where the Pof Serializers are generated");
        }

        PofGenerator generator = new PofGenerator(args[0]);
        generator.generate();
    }

    public PofGenerator(String dir) throws  SemanticError
    {
        this.dir = dir;
    }

    /**
     * Generate the POF serializer classes
     */
    public void generate() throws SemanticError
    {
        // The metamodel comes from the persistence unit found on the classpath; without a factory
        // there is nothing to generate, so the run fails.
        EntityManagerFactory emf = PersistentBaseImpl.getPersistenceManagerFactory();
        if (emf == null) {
          throw new RuntimeException("Can't find EntityManagerFactory, make sure the entities.jar is in the classpath.");
        }

        // The factory is cast to the EclipseLink EntityManagerFactoryImpl to reach its metamodel.
        Set<EntityType<?>> entities = ((EntityManagerFactoryImpl)emf).getMetamodel().getEntities();
        for (EntityType et : entities) {
            //skip abstract entities
            if ( Modifier.isAbstract( et.getJavaType().getModifiers() ) )
            {
                // Abstract types are excluded because the generated deserialize creates the object
                // with new and a no-argument constructor.
                continue;
            }
            generate(et );
        }
    }

    /**
     * Generate POF serializer for an entity
     * @param entity the entity to generate the serializer for
     */
    protected void generate( EntityType entity )
    {
        PofEntity pofEntry = new PofEntity();
        pofEntry.entity = entity;
        Class entityJavaType = entity.getJavaType();
        // normalize must run before the loops below, since it fills the attribute map that fixes
        // the POF indexes.
        pofEntry.normalize();

        // The package comes from the entity's Java class, while the serializer class name uses the
        // metamodel entity name.
        String packageName = entity.getJavaType().getPackage().getName();
        String fullDir = dir
            + File.separatorChar + "pof"
            + File.separatorChar + packageName.replace('.', File.separatorChar);

        File parentDir = new File( fullDir );
        parentDir.mkdirs();
        String className = entity.getName() + postFix;
        File out = new File( parentDir, className + ".java" );

        System.out.println("writing POF Serializer " + out.getPath());

        FileOutputStream stream = null;
        try
        {
            stream = new FileOutputStream( out );
        }
        catch (FileNotFoundException x) {
            System.err.println( x.toString() );
            return;
        }

        Class javaClass = entity.getJavaType();
        PrintWriter writer = new PrintWriter( stream );

        writer.println("/*" );
        writer.println(" * " + className + ".java" );
        writer.println(" * " );
        writer.println(" * [CODE-GENERATED]" );
        writer.println(" */" );
        writer.println("package " + packageName + ';');
        writer.println();
        writer.println("import java.io.*;");
        writer.println();
        writer.println("import com.tangosol.io.pof.*;");
        writer.println();
        writer.println("public class " + className + " implements PofSerializer {");
        writer.println("    public Object deserialize(PofReader pofreader) throws IOException {");
        writer.println("        " + javaClass.getName()  + " obj = new " + javaClass.getName() +"();");
        // Iterating the TreeMap keys yields ascending indexes, the same order the serialize loop
        // uses.
        for (Integer integer : pofEntry.attributes.keySet()) {
            int index = integer;
            Attribute attr = pofEntry.attributes.get(index);
            String name = attr.getName();
            String attrType = getAttributeType(attr);
            String attrCastType = null;
            // Array types use the simple name for the cast, since Class.getName reports arrays in
            // descriptor form such as "[B" for byte[].
            if (attr.getJavaType().getSimpleName().endsWith("[]")) {
                attrCastType = attr.getJavaType().getSimpleName();
            } else {
                attrCastType = attr.getJavaType().getName();
            }
            // When the field is declared in a superclass, the generated setter call casts obj to
            // that superclass; a field declared on the entity itself uses obj directly.
            Class classCastType = getAttrOwner(entity.getJavaType(), name);
            if (classCastType == entityJavaType) {
                writer.print("        obj");
            } else {
                writer.print("        ((" + classCastType.getName() +")obj)");
            }
            // Example: an int attribute named count at index 2 produces
            // obj.setCount((int)pofreader.readInt(2));
            writer.println(".set" + uppercaseFirstChar(name)+"((" + attrCastType + ")pofreader.read"+attrType+"("+index+"));");
        }
        // The generated code consumes any remaining properties after the last numbered one, as the
        // PofReader contract expects; serialize mirrors this with writeRemainder.
        writer.println("        pofreader.readRemainder();");
        writer.println("        return obj;");
        writer.println("    }");

        writer.println();
        writer.println("    public void serialize(PofWriter pofwriter, Object o) throws IOException {");
        writer.println("        " + javaClass.getName()  + " obj = ("+javaClass.getName()+")o;");
        for (Integer integer : pofEntry.attributes.keySet()) {
            int index = integer;
            Attribute attr = pofEntry.attributes.get(index);
            String name = attr.getName();
            String attrType = getAttributeType(attr);
            // Values are written through the entity's getters with the same index and type suffix
            // used for reading.
            writer.println("        pofwriter.write" + attrType+"(" + index+ ", obj.get"+uppercaseFirstChar(name)+"());");
        }
        writer.println("        pofwriter.writeRemainder(null);");
        writer.println("    }");

        writer.println("}");

        // Closing flushes the generated source to the file.
        writer.close();
    }




    // ----------------------------------------------------- internal classes

    public class PofEntity
    {

        /**
         * Last index handed out; it starts at -1 so the first added attribute gets index 0.
         */
        protected int currentIndex = -1;

        /**
         * The entity this PofEntity is for
         */
        protected EntityType entity;

        /**
         * the entity's attributes, keyed by their POF index
         */
        protected TreeMap<Integer, Attribute> attributes = new TreeMap<Integer, Attribute>();

        /**
         * Adds an attribute to the Pof Entity
         * @param attribute the Attribute to add
         */
        public void addAttribute( Attribute attribute )
        {
            // Null attributes are ignored and an attribute already present keeps its index, so no
            // attribute takes two indexes.
            if ( attribute == null )
            {
                return;
            }
            if ( attributes == null )
            {
                attributes = new TreeMap<Integer, Attribute>();
            }
            if ( !attributes.values().contains( attribute ) )
            {
                attributes.put( ++currentIndex, attribute );
            }
        }


        /**
         * Adds the entity's basic attributes in the lexical order of their
         * names; other attributes are only logged.
         */
        public void normalize()
        {
            // Only BASIC attributes receive indexes; associations and other kinds are printed for
            // information and left out of the serializer.
            Set<Attribute> attrs = entity.getAttributes();
            // This local map shadows the field and sorts the basic attributes by name; attributes
            // name and id are added as id=0, then name=1.
            TreeMap<String, Attribute> attributes = new TreeMap<String, Attribute>();
            for (Attribute attr : attrs) {
                Attribute.PersistentAttributeType  persistentAttributeType = attr.getPersistentAttributeType();
                if (persistentAttributeType.equals(Attribute.PersistentAttributeType.BASIC)) {
                    attributes.put(attr.getName(), attr);
                } else {
                    System.out.println("**** " + entity.getName() + " attr: " +attr.getName() + " java: "
                        +attr.getJavaType() + " attrType: " + attr.getPersistentAttributeType());

                }
            }
            for (String key : attributes.keySet()) {
                addAttribute(attributes.get(key));
            }
        }

        /**
         * Lists each index and attribute name, one per line.
         */
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Entity " + entity.getName()).append("\n");
            Set<Integer> keys = attributes.keySet();
            for (Integer index : keys) {
                Attribute attr = attributes.get(index);
                sb.append("\t"+index + ": " +attr.getName()).append("\n");
            }

            return sb.toString();
        }
    }

    /**
     * getDeclaredField throws rather than returning null when the class lacks the field, so the
     * catch moves the search to the superclass. If no class up the chain declares the field, the
     * topmost class is returned.
     */
    protected Class getAttrOwner(Class javaType, String attrName) {
        try {
            if (javaType.getDeclaredField(attrName) != null) return javaType;
        } catch (Exception e) {
        }

        if (javaType.getSuperclass() != null) {
            return getAttrOwner(javaType.getSuperclass(), attrName);
        } else {
            return javaType;
        }
    }


    protected String getAttributeType(Attribute attr)
    {
        // Enums are read and written with the generic Object methods.
        if (attr.getJavaType().isEnum()) return "Object";

        // The simple name with its first letter raised becomes the method suffix: int gives Int,
        // String stays String, and byte[] becomes Byte[] and then ByteArray.
        String result = attr.getJavaType().getSimpleName();
        result = uppercaseFirstChar(result);
        int idx = result.indexOf("[]");
        if (idx != -1) {
            result = result.substring(0, idx)  + "Array";
        }
        return result;
    }

    /**
     * The name must have at least one character, since substring(0, 1) throws on an empty string.
     */
    protected String uppercaseFirstChar(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }



}
