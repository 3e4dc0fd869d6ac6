/*
 * Stand-in for the platform class PersistentBaseImpl, which no registry serves. It opens the
 * persistence unit found on the class path, named by poms.PersistenceUnit in default-poms.properties
 * and poms.properties, in validation-only mode, so that its metamodel is built without a database.
 */
package oracle.communications.platform.persistence.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.PersistenceException;

public class PersistentBaseImpl
{
    /**
     * Returns null when no persistence unit of that name is on the class path.
     */
    public static EntityManagerFactory getPersistenceManagerFactory()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
        {
            loader = ClassLoader.getSystemClassLoader();
        }
        Properties properties = new Properties();
        load(loader, "default-poms.properties", properties);
        load(loader, "poms.properties", properties);
        String unitName = properties.getProperty("poms.PersistenceUnit");
        if (unitName == null)
        {
            return null;
        }
        try
        {
            return Persistence.createEntityManagerFactory(unitName,
                Collections.singletonMap("eclipselink.validation-only", "true"));
        }
        catch (PersistenceException e)
        {
            return null;
        }
    }

    private static void load(ClassLoader loader, String resource, Properties properties)
    {
        try (InputStream in = loader.getResourceAsStream(resource))
        {
            if (in != null)
            {
                properties.load(in);
            }
        }
        catch (IOException e)
        {
            throw new PersistenceException("Problem reading " + resource, e);
        }
    }
}
