package oracle.communications.tools.entityc;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;

/**
 * {@code ModelLibraryDescription} adds to {@link LibraryDescription} a set of
 * URIs to entity and transition metadata.
 */
public class ModelLibraryDescription
    extends LibraryDescription
{
    /** The set of URIs to entity and transition (or derivative) artifacts */
    public Collection<URI> artifacts = new HashSet<URI>();
}
