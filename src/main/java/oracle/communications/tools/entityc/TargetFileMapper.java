package oracle.communications.tools.entityc;

import java.io.File;
import java.util.Collection;

/**
 * Interface that returns the File where generated Files for the parameter should be written.
 * Package name and file name prefix are handled internally in the generators.
 */
public interface TargetFileMapper
{
    // for generation independent of entity and enum
    public Collection<File> getOutputDirectories();

    // for enum generation
    public Collection<File> getOutputDirectories(EnumDef e);

    // for Entity Generation
    public Collection<File> getOutputDirectories(EntityDef e);

    // for composite type generation
    public Collection<File> getOutputDirectories(ClassDef c);

}
