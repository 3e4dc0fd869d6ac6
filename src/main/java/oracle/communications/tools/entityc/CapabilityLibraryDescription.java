package oracle.communications.tools.entityc;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;

/**
 * Contains classname and schemaUri for a capability library. The schema defines
 * the schema location for the capability extension. The class that implements
 * this extension will implement the CapabilityListener interface.
 */
public class CapabilityLibraryDescription extends LibraryDescription {

  /**
   * Defines the className and schema location for the Java class that
   * implements the capability plugin.
   */
  public static class CapabilityDefinition {
    /**
     * Both fields start as null. This class does not override equals or hashCode, so capDefs keeps
     * definitions with equal values as separate entries.
     */
    public String className = null;
    public URI schema = null;
  }

  /** A collection of class names and schema locations of a library. */
  public Collection<CapabilityDefinition> capDefs = new HashSet<CapabilityDefinition>();
}
