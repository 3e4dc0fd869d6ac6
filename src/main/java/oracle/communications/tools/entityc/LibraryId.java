package oracle.communications.tools.entityc;

/**
 * {@code LibraryId} names a library by name and version. Two ids are equal when both are, so a
 * dependency parsed on its own finds the library that it names.
 */
public class LibraryId
{
    public String name = null;
    public String version = null;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof LibraryId))
            return false;
        LibraryId other = (LibraryId) obj;
        return java.util.Objects.equals(name, other.name)
            && java.util.Objects.equals(version, other.version);
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(name, version);
    }
}
