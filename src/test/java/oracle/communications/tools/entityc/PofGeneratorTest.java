/*
 * This test runs PofGenerator.main against the persistence unit under the pof-unit/ resource
 * folder and reads the serializers written under pof/ in the output folder. Only concrete entities
 * get one. Reader and writer calls are indexed over the basic attributes of the class and its
 * superclasses together, in alphabetical order.
 */
package oracle.communications.tools.entityc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PofGeneratorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesSerializersOfConcreteEntities() throws Exception
    {
        // The unit's persistence.xml is reached through the context class loader only, so that
        // it stays off the class path of the other tests.
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // The trailing slash makes the URL a folder, which URLClassLoader searches like a class
        // path directory.
        URL unit = getClass().getClassLoader().getResource("pof-unit/");
        thread.setContextClassLoader(new URLClassLoader(new URL[] {unit}, old));
        try {
            PofGenerator.main(new String[] {tmp.getRoot().getPath()});
        } finally {
            // Restoring the old loader in finally keeps the unit out of later tests even if
            // generation throws.
            thread.setContextClassLoader(old);
        }

        File dir = new File(tmp.getRoot(), "pof/oracle/communications/tools/entityc/pofunit");
        // Party is abstract, so it gets no serializer.
        assertFalse(new File(dir, "PartySerializer.java").exists());
        String pkg = "oracle.communications.tools.entityc.pofunit.";
        String person = new String(Files.readAllBytes(new File(dir, "PersonSerializer.java").toPath()));
        // Indexes run alphabetically over Person's and Party's attributes together: age 0, id 1,
        // kind 2, name 3. Inherited attributes are set through a cast to Party.
        assertTrue(person.contains("obj.setAge((int)pofreader.readInt(0));"));
        assertTrue(person.contains("((" + pkg + "Party)obj).setId((long)pofreader.readLong(1));"));
        assertTrue(person.contains("obj.setKind((" + pkg + "Kind)pofreader.readObject(2));"));
        assertTrue(person.contains("((" + pkg + "Party)obj).setName((java.lang.String)pofreader.readString(3));"));
        assertTrue(person.contains("pofwriter.writeInt(0, obj.getAge());"));
        assertTrue(person.contains("pofwriter.writeLong(1, obj.getId());"));
        assertTrue(person.contains("pofwriter.writeObject(2, obj.getKind());"));
        assertTrue(person.contains("pofwriter.writeString(3, obj.getName());"));
        // The many-to-one place is not serialized.
        assertFalse(person.contains("Place"));
        String place = new String(Files.readAllBytes(new File(dir, "PlaceSerializer.java").toPath()));
        assertTrue(place.contains("obj.setCity((java.lang.String)pofreader.readString(0));"));
        assertTrue(place.contains("pofwriter.writeLong(1, obj.getId());"));
        // Visit has no basic attribute, only its embedded id and a relationship.
        assertTrue(new File(dir, "VisitSerializer.java").isFile());
        // Exactly three serializers are written: Person, Place and Visit.
        assertEquals(3, dir.list().length);
    }
}
