package oracle.communications.tools.entityc;

/**
 * An EntityGenerator whose own method generates no output.
 */
public class VersionGenerator extends EntityGenerator
   {
   /**
    * Constructs a VersionGenerator.
    *
    * @param metadata the metadata for the entities to generate
    * @param config   the Entity Compiler configuration
    * @throws SemanticError if an error occurs during validation
    */
   public VersionGenerator(MetadataContainer metadata, Configuration config) throws SemanticError
      {
      super(metadata, config);
      }

   // Generates nothing.
   public void generateVersionClass(EntityDef def, String dir) throws SemanticError
      {
      }
}
