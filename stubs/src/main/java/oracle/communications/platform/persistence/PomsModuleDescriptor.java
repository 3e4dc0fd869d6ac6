/*
 * Stand-in for the platform class PomsModuleDescriptor, which no registry serves. It keeps the
 * class names that the entity compiler hands it and writes them as a plain XML module descriptor.
 */
package oracle.communications.platform.persistence;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PomsModuleDescriptor
{
    private Set<String> persistenceEntityClassNames = new LinkedHashSet<String>();
    private Set<String> typeRegistryClassNames = new LinkedHashSet<String>();
    private Set<String> persistenceHelperClassNames = new LinkedHashSet<String>();

    public PomsModuleDescriptor()
    {
    }

    public void addPersistenceEntityClassNames(Collection<String> classNames)
    {
        persistenceEntityClassNames.addAll(classNames);
    }

    public void addTypeRegistryClassNames(Collection<String> classNames)
    {
        typeRegistryClassNames.addAll(classNames);
    }

    public void addPersistenceHelperClassNames(Collection<String> classNames)
    {
        persistenceHelperClassNames.addAll(classNames);
    }

    /**
     * Writes the three groups of class names, each in the order given.
     */
    public void writeConfiguration(PrintWriter writer)
    {
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.println("<poms-module>");
        writeGroup(writer, "persistence-entity-classes", persistenceEntityClassNames);
        writeGroup(writer, "type-registry-classes", typeRegistryClassNames);
        writeGroup(writer, "persistence-helper-classes", persistenceHelperClassNames);
        writer.println("</poms-module>");
        writer.flush();
    }

    private void writeGroup(PrintWriter writer, String name, Set<String> classNames)
    {
        writer.println("  <" + name + ">");
        for (String className : classNames)
        {
            writer.println("    <class>" + className + "</class>");
        }
        writer.println("  </" + name + ">");
    }
}
