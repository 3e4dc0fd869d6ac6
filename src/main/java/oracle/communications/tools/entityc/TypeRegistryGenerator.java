/*
 * Generates two Java source files from the loaded entity metadata: a type-registry interface in
 * the configured registry package, and a singleton bean in the implementation package that
 * implements it. generate makes one pass over the entity definitions for each lookup table. Each
 * pass emits an init method whose body is a run of literal put or add calls, so the generated
 * class carries the metadata as compiled code. Most tables include an entity only if it is
 * declared and the target file mapper gives it at least one output directory. The capability
 * manager is called at fixed points to splice extra imports, fields, initialisation and getters
 * into both files.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works from the config, metadata, entities and capabilityManager members it inherits from
 * EntityGenerator; none of them are declared here.
 */
public class TypeRegistryGenerator extends EntityGenerator
{
   /**
    * Only metadata and config reach the superclass; a SemanticError from the superclass
    * constructor propagates to the caller.
    */
   public TypeRegistryGenerator( MetadataContainer metadata, Configuration config, Map<String, ConsumerDef> consumerDefMap, Map<String,  String> javaIntf2CanonIdMap, Map<String,  CapacityDef> capacityDefMap ) throws SemanticError
   {
      super( metadata, config );
   }

   /**
    * Returns null instead of throwing when the file cannot be opened, for example when its parent
    * directory does not exist. Callers take null as the signal to stop. The PrintWriter buffers,
    * so nothing is certain to reach disk until the writer is closed.
    */
   private PrintWriter createWriter( File file )
   {
      PrintWriter result = null;

      System.out.println( "writing " + file.getPath() );

      try
      {
         FileOutputStream fos = new FileOutputStream( file );
         result = new PrintWriter( fos );
      }
      catch ( FileNotFoundException x )
      {
         // The exception is only printed to stderr; the null result is the only failure signal the
         // caller gets.
         System.err.println( x.toString() );
      }
      return result;
   }

   /**
    * Same as the two-argument form, but without a collection to receive the generated bean's class
    * name.
    */
   public void generate( String dir ) throws SemanticError
   {
      generate(dir,null);
   }

   /**
    * Writes the interface first, then the bean, and stops at the first file that cannot be opened.
    * With a class prefix of "Inv", the interface is InvTypeRegistry and the bean is
    * InvTypeRegistryBean.
    */
   public void generate( String dir, Collection<String> typeRegistryClasses ) throws SemanticError
   {
	   String packageName = config.getTypeRegistryPackage();
      String implPackageName = config.getTypeRegistryImplementationPackage();
      // A package maps to a path under dir/src. For example, dir "out" and package "a.b" give
      // out/src/a/b on a system whose separator is '/'.
      String dirString = dir + File.separatorChar + "src" + File.separatorChar + packageName.replace( '.', File.separatorChar );
      String implDirString = dir + File.separatorChar + "src" + File.separatorChar + implPackageName.replace( '.', File.separatorChar );

      File dirFile = new File( dirString );
      File implDirFile = new File( implDirString );
      // Only the implementation directory is created here. If the interface directory does not
      // exist, createWriter returns null and neither file is written.
      implDirFile.mkdirs();

      String interfaceName = config.getTypeRegistryClassPrefix() + "TypeRegistry";
      String className = config.getTypeRegistryClassPrefix() + "TypeRegistryBean";
      // The bean's qualified name is added before any file is written, so the caller receives it
      // even if writing fails later.
      if (typeRegistryClasses != null) typeRegistryClasses.add( implPackageName + "." + className );

      PrintWriter interfaceWriter = createWriter( new File( dirFile, interfaceName + ".java" ) );
      // Returning here also skips the bean, because the bean file is opened only after this one is
      // done.
      if ( interfaceWriter == null )
         return;

      System.out.println( "writing " + dirString + interfaceName + ".java" );
      // The finally block closes and flushes the writer even when a plugin call below throws.
      try
      {
         interfaceWriter.println( "/*" );
         interfaceWriter.print(   " * ");
         interfaceWriter.print(   interfaceName );
         interfaceWriter.println( ".java" );
         interfaceWriter.println( " * " );
         interfaceWriter.println( " * [CODE-GENERATED]" );
         interfaceWriter.println( " */" );
         interfaceWriter.print(   "package " );
         interfaceWriter.print(   packageName );
         interfaceWriter.println( ";" );
         interfaceWriter.println();
         // Needed because several of the emitted method signatures use RelationshipData.
         interfaceWriter.println( "import oracle.communications.platform.persistence.RelationshipData;" );
         interfaceWriter.println(  );
         interfaceWriter.print(   "public interface " );
         interfaceWriter.print(   interfaceName );
         interfaceWriter.print(   " extends oracle.communications.platform.persistence.TypeRegistryBase" );
         interfaceWriter.println(   " {" );
         interfaceWriter.println();
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the subtypes of the given type." );
         interfaceWriter.println( "    * @param type the type of inventory entity to filter" );
         interfaceWriter.println( "    * @return Collection of inventory entity types" );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.Collection subtypesOf( Class type );" );
         interfaceWriter.println( );
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the base class of the Versioned class." );
         interfaceWriter.println( "    * @param type the type of inventory entity" );
         interfaceWriter.println( "    * @return the base class" );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public Class baseClassFor( Class type );" );
         interfaceWriter.println();
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the concrete subtypes of the given type." );
         interfaceWriter.println( "    * @param type the type of inventory entity to filter" );
         interfaceWriter.println( "    * @return Collection of inventory entity types" );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.Collection<Class> concreteTypesOf( Class type );" );
         interfaceWriter.println( );
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Gets the list of classes that are defined as \"searchable\" in the metadata.  " );
         interfaceWriter.println( "    * @return List of Classes defined as searchable." );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.List<Class> getSearchableClasses();  ");
         interfaceWriter.println( );
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the relationship data." );
         interfaceWriter.println( "    * @return the Map of the relationship data." );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.Map<Class, java.util.HashMap<String, RelationshipData>> getRelationshipMap();" );
         interfaceWriter.println( );
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the relationship data of the class." );
         interfaceWriter.println( "    * @param type the type of inventory entity" );
         interfaceWriter.println( "    * @return the Map of the relationship data of a class" );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.HashMap<String, RelationshipData> getRelationshipData(Class entityType);" );
         interfaceWriter.println( );
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the weak reference relationship data of all classes." );
         interfaceWriter.println( "    * @return the Map of all the relationship data." );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.Map<Class, java.util.HashMap<String, RelationshipData>> getWeakReferenceMap();" );
         interfaceWriter.println( );
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the weak reference relationship data of the class." );
         interfaceWriter.println( "    * @param type the type of inventory entity" );
         interfaceWriter.println( "    * @return the Map of the weak reference relationship data of a class" );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.HashMap<String, RelationshipData> getWeakReferenceData(Class entityType);" );
         interfaceWriter.println( );
         interfaceWriter.println( "   /**" );
         interfaceWriter.println( "    * Get the list of entities and their specs  " );
         interfaceWriter.println( "    *   " );
         interfaceWriter.println( "    * @return Map object" );
         interfaceWriter.println( "    */" );
         interfaceWriter.println( "   public java.util.Map<Class, Class> getEntitySpecRelationshipMap();" );
         interfaceWriter.println( );

         // Plugin getter declarations must be emitted here, before the interface's closing brace.
         capabilityManager.pluginTypeRegistryAttributeGetterMethodInterface(interfaceWriter);

         interfaceWriter.println( "}" );
      }
      finally
      {
         // Closing flushes the buffered text to the interface file.
         interfaceWriter.close();
      }

      // Opened only after the interface file is closed. A null writer leaves the interface written
      // but no bean.
      PrintWriter implWriter = createWriter( new File( implDirFile, className + ".java" ) );
      if ( implWriter == null )
         return;
      System.out.println( "writing " + implDirString + className + ".java" );
      try
      {
         implWriter.println( "/*" );
         implWriter.print(   " * ");
         implWriter.print(   className );
         implWriter.println( ".java" );
         implWriter.println( " * " );
         implWriter.println( " * [CODE-GENERATED]" );
         implWriter.println( " */" );
         implWriter.print(   "package " );
         implWriter.print(   implPackageName );
         implWriter.println( ";" );
         implWriter.println();
         implWriter.println( "import java.util.Iterator;" );
         implWriter.println( "import java.util.Map;" );
         implWriter.println( "import java.util.List;" );
         implWriter.println( "import java.util.ArrayList;" );
         // The bean lives in a different package from the interface, so the interface is imported
         // by its full name.
         implWriter.println( "import " + packageName + "." + interfaceName + ";") ;
         implWriter.println( "import oracle.communications.platform.persistence.RelationshipData;" );
         capabilityManager.pluginTypeRegistryImport(implWriter );
         implWriter.println(  );
         implWriter.print(   "public class " );
         implWriter.print(   className );
         implWriter.println( " implements " + interfaceName + ", oracle.communications.platform.persistence.PomsTypeRegistry" );
         implWriter.println( "{" );
         // Each table starts as null and is filled by the init method of the same name, which the
         // private constructor calls.
         implWriter.println( "    private Map<Class, Class> typeMap = null;" );
         implWriter.println( "    private Map<Class, Class> externalTypeMap = null;" );
         implWriter.println( "    private Map<Class, Class> interfaceMap = null;" );
         implWriter.println( "    private List<Class> searchableClasses = null;" );
         implWriter.println( "    private Map<Class, Class> baseMap = null;" );
         implWriter.println( "    private Map<Class, java.util.HashMap<String, RelationshipData>> relationshipMap = null;" );
         implWriter.println( "    private Map<Class, java.util.HashMap<String, RelationshipData>> weakReferenceMap = null;" );
         implWriter.println( "    private Map<Class, Class> entitySpecRelationshipMap = null;" );
         implWriter.println( "    private Map<Class, Class> overrideMap = null;" );
         implWriter.println( "    private Map<String, Class> discriminatorTypeMap = null;" );
         implWriter.println( "    private Map<Class, String> typeDiscriminatorMap = null;" );
         implWriter.println();
         // The single instance is created in the static block emitted below, once, when the class
         // is initialised.
         implWriter.println( "    private static " + interfaceName + " _singleton = null;" );
         implWriter.println();
         // Plugin fields go in before the static block, so they are declared before the
         // constructor that initialises them.
         capabilityManager.pluginTypeRegistryAttribute(implWriter);
         implWriter.println( "    static {" );
         implWriter.println( "        _singleton = new " + className + "();");
         implWriter.println( "    }");
         // Order matters in the emitted constructor. initInterfaceMap reads overrideMap without
         // initialising it, so initOverrideMap must run first. initTypeDiscriminatorMap reverses
         // the discriminator table, so it is placed after initDiscriminatorTypeMap.
         implWriter.println( "    private " +className + "()");
         implWriter.println( "    {");
         implWriter.println( "        initTypeMap();");
         implWriter.println( "        initExternalTypeMap();");
         implWriter.println( "        initOverrideMap();");
         implWriter.println( "        initInterfaceMap();");
         implWriter.println( "        initSearchableClassesList();");
         implWriter.println( "        initBaseMap();");
         implWriter.println( "        initRelationshipMap();");
         implWriter.println( "        initWeakReferenceMap();");
         implWriter.println( "        initEntitySpecRelationshipMap();");
         implWriter.println( "        initDiscriminatorTypeMap();");
         implWriter.println( "        initTypeDiscriminatorMap();");

         // Plugin initialisation calls are appended after every built-in table has been filled.
         capabilityManager.pluginTypeRegistryAttributeInit(implWriter);

         implWriter.println( "    }" );
         implWriter.println();
         // getInstance only returns the instance built by the static block; it never creates one.
         implWriter.print  ( "    public static final " );
         implWriter.print  ( interfaceName );
         implWriter.println(" getInstance()" );
         implWriter.println( "    {");
         implWriter.print(   "        return ");
         implWriter.print(   className );
         implWriter.println( "._singleton;" );
         implWriter.println( "    }" );
         implWriter.println();

         // An empty set of output directories means the entity is not generated in this run, so
         // the tables below leave it out.
         TargetFileMapper targetFileMapper = config.getTargetFileMapper();
         // The same collection is walked once per table. Emitted lines follow the iteration order
         // of the entities map.
         Collection<EntityDef> defs = entities.values();

         // Maps an overridden entity's interface to its overrider's interface. If entity A has
         // overrider B, the emitted line is overrideMap.put(A.class, B.class).
         implWriter.println( "    protected void initOverrideMap() {" );
         implWriter.println( "        overrideMap = new java.util.HashMap<Class, Class>();" );
         for ( EntityDef def : defs )
         {
            if ( ! def.isDeclared() || targetFileMapper.getOutputDirectories(def).isEmpty() )
               continue;

            EntityDef overrider = def.getOverrider();
            if ( overrider == null )
               continue;

            implWriter.println( "        overrideMap.put(" + def.getJavaInterface() + ".class, " + overrider.getJavaInterface() + ".class);" );
         }
         implWriter.println( "    }" );

         // Maps each entity interface to its implementation class. The WeakReference entry is
         // always written first, whatever the metadata holds.
         implWriter.println( "    protected void initTypeMap()" );
         implWriter.println( "    {" );
         implWriter.println( "        typeMap = new java.util.HashMap<Class, Class>();" );
         implWriter.println( "        typeMap.put( oracle.communications.platform.persistence.WeakReference.class, oracle.communications.platform.persistence.impl.WeakReferenceDAO.class );" );

         Iterator<EntityDef> typeIt = defs.iterator();
         while( typeIt.hasNext() )
         {
            EntityDef def = typeIt.next();

            // Skips undeclared entities, templates that are not custom-generated, embeddables, and
            // entities with no output directory. The discriminator table below uses the same
            // filter.
            if ( ! def.isDeclared() || ( def.isTemplate() && ! def.isCustomGenerated() ) ||
                 def.isEmbeddable() || targetFileMapper.getOutputDirectories(def).isEmpty() )
               continue;
            JavaClassName nameHelper;

            String javaInterface = def.getJavaInterface();

            // An entity with a custom implementation class has its put wrapped in try. If
            // Class.forName fails at runtime, only that entry is dropped.
            if (def.getCustomImplementationClass() != null) {
               implWriter.print  ( "        try { typeMap.put( " );
            }
            else {
               implWriter.print  ( "        typeMap.put( " );
            }
            implWriter.print  ( javaInterface );
            implWriter.print  ( ".class, " );

            // The key stays the entity's own interface, but the value comes from the overrider
            // when one exists. If A is overridden by B, then A.class maps to B's DAO.
            EntityDef implDef = def;
            if (def.getOverrider() != null) {
               implDef = def.getOverrider();
            }

            if (implDef.getCustomImplementationClass() == null) {

               // The value is built as implPackage + "." + getClassName() + "DAO". For example, if
               // getClassName yields Foo and the impl package is p.impl, the emitted value is
               // p.impl.FooDAO.class.
               nameHelper = new JavaClassName( implDef.getJavaInterface() );
               implWriter.print  ( implDef.getImplPackage() + "." );
               implWriter.print  ( nameHelper.getClassName() );
               implWriter.println( "DAO.class );" );
            }
            else {
               // Finishes the put with a Class.forName call and closes the try that was opened
               // above, with an empty catch.
               implWriter.println( "Class.forName(\"" + implDef.getCustomImplementationClass() + "\"));} catch (Exception e) {};" );
            }
         }
         implWriter.println( "    }" );
         implWriter.println();

         // Maps "api" variants of the entity interfaces to the same implementation classes. The
         // body stays empty unless external-interface generation is enabled in the config.
         // Templates and embeddables are not filtered out here.
         implWriter.println( "    protected void initExternalTypeMap()" );
         implWriter.println( "    {" );
         implWriter.println( "        externalTypeMap = new java.util.HashMap<Class, Class>();" );
         if ( config.getGenerateExternalInterface() )
         {
            JavaClassName nameHelper;
            Iterator<EntityDef> externalIt = defs.iterator();
            while( externalIt.hasNext() )
            {
               EntityDef def = externalIt.next();

               if ( ! def.isDeclared() || targetFileMapper.getOutputDirectories(def).isEmpty() )
                  continue;

               String javaInterface = def.getJavaInterface();
               // nameHelper is first used for the api key and is then reassigned for the
               // implementation class name.
               nameHelper = new JavaClassName( javaInterface );
               if (def.getCustomImplementationClass() != null) {
                  implWriter.print  ( "        try { externalTypeMap.put( " );
               }
               else {
                  implWriter.print  ( "        externalTypeMap.put( " );
               }
               // The key is the interface's package plus ".api." plus its class name, so p.Foo
               // becomes p.api.Foo.class.
               implWriter.print  ( nameHelper.getPackageName() + ".api." + nameHelper.getClassName() + ".class, " );

               EntityDef implDef = def;
               if (def.getOverrider() != null) {
                  implDef = def.getOverrider();
               }

               if (implDef.getCustomImplementationClass() == null) {
                  nameHelper = new JavaClassName( implDef.getJavaInterface() );
                  implWriter.print  ( implDef.getImplPackage() + "." );
                  implWriter.print  ( nameHelper.getClassName() );
                  implWriter.println( "DAO.class );" );
               }
               else {
                  implWriter.println( "Class.forName(\"" + implDef.getCustomImplementationClass() + "\"));} catch (Exception e) {};" );
               }
            }
         }
         implWriter.println( "    }" );
         implWriter.println();

         // Lists the implementation classes, not the interfaces, of searchable entities. Unlike
         // typeMap, this table uses the entity itself and never its overrider.
         implWriter.println( "    protected void initSearchableClassesList()" );
         implWriter.println( "    {" );
         implWriter.println( "        searchableClasses = new java.util.ArrayList<Class>();" );
         Iterator<EntityDef> searchableIt = defs.iterator();
         while( searchableIt.hasNext() )
         {
            EntityDef def = searchableIt.next();
            if ( ! def.isDeclared() || ! def.isSearchable() || targetFileMapper.getOutputDirectories(def).isEmpty() )
               continue;

            String javaInterface = def.getJavaInterface();
            JavaClassName nameHelper = new JavaClassName( javaInterface );
            // For example, with class name Foo and impl package p.impl, the entry added is
            // p.impl.FooDAO.class.
            String searchableName = nameHelper.getClassName() + "DAO.class";
            if (def.getCustomImplementationClass() != null) {
               implWriter.print  ( "        try { searchableClasses.add( " );
            }
            else {
               implWriter.print  ( "        searchableClasses.add( " );
            }

            if (def.getCustomImplementationClass() == null) {
                implWriter.print( def.getImplPackage() + "." );
                implWriter.print( searchableName );
                implWriter.println( " );" );
            } else {
                implWriter.println( "Class.forName(\"" + def.getCustomImplementationClass() + "\"));} catch (Exception e) {};" );
            }
         }
         implWriter.println( "    }" );
         implWriter.println();

         {
        	// Maps every implicit subclass name to the DAO of the entity that declares it. The
        	// customized name is preferred over the entity name. Entity Foo with no customized
        	// name, impl package p.impl and subclasses {"q.Bar"} emits baseMap.put(q.Bar.class,
        	// p.impl.FooDAO.class).
        	implWriter.println( "    protected void initBaseMap() {" );
 			implWriter.println( "        baseMap = new java.util.HashMap<Class, Class>();" );
 			Iterator<EntityDef> baseMapIt = defs.iterator();
 			while( baseMapIt.hasNext() ) {
 				EntityDef def = baseMapIt.next();
 				if ( ! def.isDeclared() || targetFileMapper.getOutputDirectories(def).isEmpty() )
 					continue;
 				Set<String> subclasses = def.getImplicitSubclasses();
 				if (subclasses != null && subclasses.size() != 0) {
 					String basename = def.getCustomizedName();
 					if (basename == null) {
 						basename = def.getName();
 					}
 					basename = def.getImplPackage() + "." + basename + "DAO.class";

 					for (String subclass: subclasses) {
 						// Subclass strings are emitted as class literals exactly as stored, so
 						// each one must name a class the generated code can see.
 						implWriter.println( "        baseMap.put(" + subclass + ".class, " + basename + ");");
 					}

 				}
 			}
 			implWriter.println( "    }" );
 			implWriter.println();
		 }

		 // Builds the reverse of typeMap, from implementation class to interface, and replaces an
		 // overridden interface with its overrider. With typeMap A->BDAO and B->BDAO and
		 // overrideMap A->B, both entries yield BDAO->B. Otherwise, the entry processed last wins
		 // for a shared implementation.
		 implWriter.println( "    protected void initInterfaceMap()" );
         implWriter.println( "    {" );
         implWriter.println( "        interfaceMap = new java.util.HashMap<Class, Class>();" );
         implWriter.println( "        if( typeMap == null ) initTypeMap();" );
         implWriter.println( "        java.util.Set entries = typeMap.entrySet();" );
         implWriter.println( "        // populate the reverse lookup Map" );
         implWriter.println( "        for( Iterator it = entries.iterator(); it.hasNext(); )" );
         implWriter.println( "        {" );
         implWriter.println( "            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();" );
         implWriter.println( "            Class key = (Class)entry.getKey();" );
         implWriter.println( "            Class overrider = overrideMap.get(key);" );
         implWriter.println( "            if (overrider != null) {" );
         implWriter.println( "                key = overrider;" );
         implWriter.println( "            }" );
         implWriter.println( "            interfaceMap.put( (Class)entry.getValue(), key );" );
         implWriter.println( "        }" );
         implWriter.println( "    }" );
         implWriter.println();

         // For each entity, maps relationship names to RelationshipData, drawing on relationships
         // from the whole superclass chain. A relationship is kept only if its other entity opts
         // into the relationship map or is a Consumer. Consumer entities themselves get no entry.
         implWriter.println( "    protected void initRelationshipMap()" );
         implWriter.println( "    {" );
         implWriter.println( "        java.util.HashMap<String, RelationshipData> relationships = null;" );
         implWriter.println( "        relationshipMap = new java.util.HashMap<Class, java.util.HashMap<String, RelationshipData>>();" );

         // This ClassGenerator is used only to compute the property type of single-valued
         // relationships.
         EntityGenerator gen = new ClassGenerator( metadata, config );

         Iterator<EntityDef> relationshipIt = defs.iterator();
         while( relationshipIt.hasNext() )
         {
           // The first flag decides whether the entity's map is stored at all. The second ensures
           // a fresh HashMap is emitted before the first put for each entity. Without it, the
           // reused generated local would carry entries over from the previous entity.
           boolean hasVersionEnabledRelationship = false;
           boolean instantiatedRelationships = false;
           EntityDef def = relationshipIt.next();

           if ( !def.isDeclared() || isConsumer(def) || targetFileMapper.getOutputDirectories(def).isEmpty() )
               continue;

           List<RelationshipDef> relationships = new ArrayList<>();
           //Recursively find relationships from superclass
           findRelationShips(def, relationships);

           // The list is never null here; the check only skips entities with no relationships
           // anywhere in their chain.
           if ( relationships == null || relationships.size() == 0 )
           {
              continue;
           }
           Iterator<RelationshipDef> itr = relationships.iterator();
           while ( itr.hasNext() )
           {
              RelationshipDef rel = itr.next();

              EntityDef otherEntity = rel.getOtherEntity();
              if ( !rel.getOtherEntity().isAddToRelationshipMap() && !isConsumer(otherEntity) ){
                 continue;
              }

              hasVersionEnabledRelationship = true;
              if (instantiatedRelationships == false){
                  implWriter.println( "        relationships = new java.util.HashMap<String, RelationshipData>();" );
                  instantiatedRelationships = true;
              }
             String collectionType = rel.getCollectionType();
             String attributeType = null;

             String attributeName = rel.getName();
             // A collection is assumed for inverse relationships that are not one-to-one and for
             // any explicit collection type; an empty type falls back to java.util.ArrayList. An
             // inverse one-to-many with no collection type therefore emits
             // java.util.ArrayList.class, with the other entity's interface as its element type.
             if ((rel.isInverse() && (rel.isOne2One() == false)) || collectionType != null){
                if ((collectionType == null) || (collectionType.length() == 0)){
                   collectionType = "java.util.ArrayList";
                }
             }
             if ((collectionType == null) || (collectionType.length() == 0)){
                 collectionType = "null";
                 // If getRelPropertyType throws, attributeType stays null. String concatenation
                 // then emits the literal text "null" as the type argument.
                 try {
                    attributeType = gen.getRelPropertyType(rel)+".class";
                 } catch (Exception e) {}
             }
             else{
                 collectionType += ".class";
                 attributeType = rel.getOtherEntity().getJavaInterface() + ".class";
             }
             // A side counts as the parent when it is not dependent itself but its opposite side
             // is.
             boolean isParent = false;
             if ( ! rel.isDependent() )
             {
                RelationshipDef otherRel = rel.getOtherSide();
                if ( otherRel != null && otherRel.isDependent() )
                   isParent = true;
             }
                 
             // Emits, for example, relationships.put("owner", new RelationshipData("owner",
             // p.Other.class, null, false, true)).
             implWriter.print  ( "        relationships.put(\"" + attributeName + "\", " );
                 // attr name, data type class, collection type class, is dependent, is parent
                 implWriter.print  ( "new RelationshipData(\"" + attributeName + "\", ");
                 implWriter.print  ( attributeType + ", " + collectionType + ", " +  rel.isDependent() + ", " + isParent);
                 
             implWriter.println( "));" );

          }
             
          // An entity whose relationships were all filtered out gets no key, so lookups for it
          // return null.
          if (hasVersionEnabledRelationship)
          {
              implWriter.println( "        relationshipMap.put( " + def.getJavaInterface() + ".class, relationships);" );
          }
       }
       implWriter.println( "    }" );
       implWriter.println();

       // Only entities flagged for the weak-reference map are included. Only their own attributes
       // are scanned, not those of superclasses.
       implWriter.println( "    protected void initWeakReferenceMap()" );
       implWriter.println( "    {" );
       implWriter.println( "        java.util.HashMap<String, RelationshipData> weakReferences = null;" );
       implWriter.println( "        weakReferenceMap = new java.util.HashMap<Class, java.util.HashMap<String, RelationshipData>>();" );

       Iterator<EntityDef> weakIt = defs.iterator();
       while( weakIt.hasNext() )
       {
         boolean hasWeakReference = false;
         boolean instantiatedWeakReferences = false;
         EntityDef def = weakIt.next();

         if ( ! def.isDeclared() || ! def.isAddToWeakReferenceMap() || targetFileMapper.getOutputDirectories(def).isEmpty() )
            continue;

         Collection<AttributeDef> attributes = def.getAttributes();
         if ( attributes == null || attributes.size() == 0 )
         {
            continue;
         }

         Iterator<AttributeDef> itr = attributes.iterator();
         while ( itr.hasNext() )
         {
            AttributeDef attr = itr.next();
            if (!attr.isWeakReference())
                continue;

            hasWeakReference = true;
            // Same per-entity fresh-map step as in the relationship table, for the reused
            // weakReferences local.
            if ( instantiatedWeakReferences == false ){
               implWriter.println( "        weakReferences = new java.util.HashMap<String, RelationshipData>();" );
               instantiatedWeakReferences = true;
          }
          String collectionType = "null";
          String attributeType = "null";

          String attributeName = attr.getName();

          implWriter.print  ( "        weakReferences.put(\"" + attributeName + "\", " );
          // attr name, data type class, collection type class, is dependent, is parent
          implWriter.print  ( "new RelationshipData(\"" + attributeName + "\", ");
          // Weak references record no data type and no collection, and are neither dependent nor
          // parent, so all four arguments are fixed.
          implWriter.print  ( attributeType + ", " + collectionType + ", " + "false" + ", " + "false" );

          implWriter.println( "));" );

        }

        // Entities with no weak-reference attribute get no key.
        if (hasWeakReference){
          implWriter.println( "        weakReferenceMap.put( " + def.getJavaInterface() + ".class, weakReferences);" );
       }
    }
    implWriter.println( "    }" );
    implWriter.println();

	    // Maps an entity's interface to the interface of the entity on the other side of a spec
	    // relationship. This pass filters only on output directories, not on isDeclared, and looks
	    // only at the entity's own relationships. If an entity has several spec relationships, the
	    // last put wins.
	    implWriter.println( "    protected void initEntitySpecRelationshipMap()" );
	    implWriter.println( "    {" );
	    implWriter.println( "        entitySpecRelationshipMap = new java.util.HashMap<Class, Class>();" );
	    Iterator<EntityDef> specIt = defs.iterator();
	    while( specIt.hasNext() )
	    {
	      EntityDef def = specIt.next();
	      if ( targetFileMapper.getOutputDirectories(def).isEmpty() )
	         continue;
	      Collection<RelationshipDef> relationships  = def.getRelationships();
	      if (relationships == null || relationships.size() == 0)
	         continue;
	
	      Iterator<RelationshipDef> itr = relationships.iterator();
		   while ( itr.hasNext() )
		   {
		      RelationshipDef rel = itr.next();
		      String otherIntf =  rel.getOtherEntity().getJavaInterface();
		      // An other side with a null or empty interface name would emit an invalid class
		      // literal, so it is skipped.
		      if (rel.isSpecRelationship() && (otherIntf != null) && !(otherIntf.equals("")))
		      {
		         implWriter.println( "        entitySpecRelationshipMap.put( " + def.getJavaInterface() + ".class, " + rel.getOtherEntity().getJavaInterface() + ".class );" );
		      }
		    }
	    }
       implWriter.println( "    }" );
       implWriter.println();

       // Maps discriminator strings to implementation classes. When the metadata gives no
       // discriminator, the default is the customized name or the class name, plus "DAO".
       // Interface p.Foo with neither set yields "FooDAO" mapped to p.impl.FooDAO.class, given
       // impl package p.impl. This table ignores overriders.
       implWriter.println( "    protected void initDiscriminatorTypeMap()" );
       implWriter.println( "    {" );
       implWriter.println( "        discriminatorTypeMap = new java.util.HashMap<String, Class>();" );

       Iterator<EntityDef> discriminatorIt = defs.iterator();
       while( discriminatorIt.hasNext() )
       {
           EntityDef def = discriminatorIt.next();

           if ( ! def.isDeclared() || ( def.isTemplate() && ! def.isCustomGenerated() ) ||
                def.isEmbeddable() || targetFileMapper.getOutputDirectories(def).isEmpty() )
               continue;
           JavaClassName nameHelper;

           String javaInterface = def.getJavaInterface();

           String discriminator = def.getDiscriminator();
           if (discriminator == null){
              nameHelper = new JavaClassName( javaInterface );
              String entityClass = null;
              if ( def.getCustomizedName() != null ) {
                 entityClass = def.getCustomizedName() + "DAO";
              }
              else {
                 entityClass = nameHelper.getClassName() + "DAO";
              }
              discriminator = entityClass;
           }

           if (def.getCustomImplementationClass() != null) {
               implWriter.print  ( "        try { discriminatorTypeMap.put( \"" );
           }
           else {
               implWriter.print  ( "        discriminatorTypeMap.put( \"" );
           }
           implWriter.print  ( discriminator + "\", ");

           EntityDef implDef = def;

           if (implDef.getCustomImplementationClass() == null) {
               nameHelper = new JavaClassName( implDef.getJavaInterface() );
               implWriter.print  ( implDef.getImplPackage() + "." );
               implWriter.print  ( nameHelper.getClassName() );
               implWriter.println( "DAO.class );" );
           }
           else {
               implWriter.println( "Class.forName(\"" + implDef.getCustomImplementationClass() + "\"));} catch (Exception e) {};" );
           }
       }
       implWriter.println( "    }" );
       implWriter.println();

       // Reverses the discriminator table. If two discriminators map to the same class, the one
       // the HashMap yields last is kept.
       implWriter.println( "   protected void initTypeDiscriminatorMap() {" );
       implWriter.println( "        typeDiscriminatorMap = new java.util.HashMap<Class, String>();" );
       implWriter.println( "        if( discriminatorTypeMap == null ) initDiscriminatorTypeMap();" );
       implWriter.println( "        java.util.Set entries = discriminatorTypeMap.entrySet();" );
       implWriter.println( "        for( Iterator it = entries.iterator(); it.hasNext(); ) {" );
       implWriter.println( "            java.util.Map.Entry entry = (java.util.Map.Entry) it.next();" );
       implWriter.println( "            String key = (String)entry.getKey();" );
       implWriter.println( "            typeDiscriminatorMap.put( (Class)entry.getValue(), key );" );
       implWriter.println( "        }" );
       implWriter.println( "    }" );
       implWriter.println();

       // Plugins emit their own init method bodies here. The bean constructor already calls them.
       capabilityManager.pluginTypeRegistryAttributeInitMethod(implWriter, metadata);

       // Looks up typeMap first, then externalTypeMap. If both miss, it returns the argument
       // itself when it is a base-mapped subclass or a known implementation class. Passing false
       // to interfaceFor stops classFor and interfaceFor from calling each other endlessly. For
       // example, classFor(FooDAO.class) misses both maps, interfaceFor finds Foo, and
       // FooDAO.class is returned.
       implWriter.println( "    public Class classFor( Class type )" );
       implWriter.println( "    {" );
       implWriter.println( "        if( typeMap == null ) initTypeMap();" );
       implWriter.println( "        if( type == null ) return null;" );
       implWriter.println( "        Class c = (Class) typeMap.get( type );" );
       implWriter.println( "        if( c != null ) return c;" );
       implWriter.println( "        c = (Class) externalTypeMap.get( type );" );
       implWriter.println( "        if( c != null ) return c;" );
       implWriter.println( "        if (baseMap.get( type ) != null) c = type;" );
       implWriter.println( "        if( interfaceFor( type, false ) != null ) c = type;" );
       implWriter.println( "        return c;" );
       implWriter.println( "    }" );
       implWriter.println();

       // Returns null both for a null argument and for a type that is not an implicit subclass.
       implWriter.println( "    public Class baseClassFor( Class type )" );
       implWriter.println( "    {" );
       implWriter.println( "        if( baseMap == null ) initBaseMap();" );
       implWriter.println( "        if( type == null ) return null;" );
       implWriter.println( "        Class c = (Class) baseMap.get( type );" );
       implWriter.println( "        return c;" );
       implWriter.println( "    }" );
       implWriter.println();


       // The one-argument form also accepts anything classFor recognises, so an interface maps to
       // itself.
       implWriter.println( "    public Class interfaceFor( Class klass )");
       implWriter.println( "    {");
       implWriter.println( "        return interfaceFor(klass, true);");
       implWriter.println( "    }");
       implWriter.println();

       implWriter.println( "    public Class interfaceFor( Class klass, boolean tryClassFor )");
       implWriter.println( "    {");
       implWriter.println( "        if( interfaceMap == null ) initInterfaceMap();");
       implWriter.println( "        if( klass == null ) return null;");
       implWriter.println( "        Class c = (Class) interfaceMap.get( klass );");
       // For example, interfaceFor(Foo.class) misses interfaceMap. classFor(Foo.class) then yields
       // FooDAO, so Foo.class is returned.
       implWriter.println( "        if( c == null && tryClassFor && classFor( klass ) != null ) c = klass;");
       implWriter.println( "        return c;");
       implWriter.println( "    }");
       implWriter.println();

       // Returns every interface key in typeMap that is assignable to the given type, including
       // the type itself if it is a key. The order is the HashMap's.
       implWriter.println( "    public java.util.Collection<Class> subtypesOf( Class type )" );
       implWriter.println( "    {" );
       implWriter.println( "        java.util.Collection<Class> result = new java.util.ArrayList<Class>();" );
       implWriter.println( "        java.util.Set keys = typeMap.keySet();" );
       implWriter.println( "        for( Iterator it = keys.iterator(); it.hasNext(); )" );
       implWriter.println( "        {" );
       implWriter.println( "            Class key = (Class) it.next();" );
       implWriter.println( "            if( type.isAssignableFrom( key ) )" );
       implWriter.println( "            {" );
       implWriter.println( "                result.add( key );" );
       implWriter.println( "            }" );
       implWriter.println( "        }" );
       implWriter.println( "        return result;" );
       implWriter.println( "    }" );
       implWriter.println(  );

       // Checks implementation values rather than keys, and excludes abstract classes by testing
       // the ABSTRACT modifier bit. A class shared by several keys appears once per key.
       implWriter.println( "    public java.util.Collection<Class> concreteTypesOf( Class type )" );
       implWriter.println( "    {" );
       implWriter.println( "        java.util.Collection<Class> result = new java.util.ArrayList<Class>();" );
       implWriter.println( "        java.util.Collection<Class> classes = typeMap.values();" );
       implWriter.println( "        for(Class klass: classes) {" );
       implWriter.println( "            if( type.isAssignableFrom( klass ) &&" );
       implWriter.println( "                ( klass.getModifiers() & java.lang.reflect.Modifier.ABSTRACT ) == 0 )" );
       implWriter.println( "            {" );
       implWriter.println( "                result.add( klass );" );
       implWriter.println( "            }" );
       implWriter.println( "        }" );
       implWriter.println( "        return result;" );
       implWriter.println( "    }" );
       implWriter.println(  );

       implWriter.println( "    public java.util.List<Class> getSearchableClasses()" );
       implWriter.println( "    {" );
       implWriter.println( "        if (searchableClasses == null) initSearchableClassesList();" );
       implWriter.println( "        return searchableClasses;" );
       implWriter.println( "    }" );
       implWriter.println();
       implWriter.println();

       // Returns the bean's own map object, not a copy.
       implWriter.println( "    public java.util.Map<Class, java.util.HashMap<String, RelationshipData>> getRelationshipMap()" );
       implWriter.println( "    {" );
       implWriter.println( "        return relationshipMap;" );
       implWriter.println( "    }" );
       implWriter.println();

       // interfaceFor turns an implementation class into its interface key, so FooDAO.class and
       // Foo.class give the same result. An entity with no entry yields null.
       implWriter.println( "    public java.util.HashMap<String, RelationshipData> getRelationshipData(Class entityType)" );
       implWriter.println( "    {" );
       implWriter.println( "        return relationshipMap.get(interfaceFor(entityType));" );
       implWriter.println( "    }" );
       implWriter.println();

       implWriter.println( "    public java.util.Map<Class, java.util.HashMap<String, RelationshipData>> getWeakReferenceMap()" );
       implWriter.println( "    {" );
       implWriter.println( "        return weakReferenceMap;" );
       implWriter.println( "    }" );
       implWriter.println();

       implWriter.println( "    public java.util.HashMap<String, RelationshipData> getWeakReferenceData(Class entityType)" );
       implWriter.println( "    {" );
       implWriter.println( "        return weakReferenceMap.get(interfaceFor(entityType));" );
       implWriter.println( "    }" );
       implWriter.println();

       implWriter.println( "    public java.util.Map<Class, Class> getEntitySpecRelationshipMap()" );
       implWriter.println( "    {" );
       implWriter.println( "        return entitySpecRelationshipMap;" );
       implWriter.println( "    }" );
       implWriter.println(  );

       // Returns null for a null discriminator or for one that is not in the table.
       implWriter.println( "    public Class classForDiscriminator(String discriminator) {" );
       implWriter.println( "        if( discriminator == null ) return null;" );
       implWriter.println( "        if( discriminatorTypeMap == null ) initDiscriminatorTypeMap();" );
       implWriter.println( "        return discriminatorTypeMap.get( discriminator );" );
       implWriter.println( "    }" );
       implWriter.println(  );

       implWriter.println( "    public String discriminatorForClass(Class type) {" );
       implWriter.println( "        if( type == null ) return null;" );
       implWriter.println( "        if( typeDiscriminatorMap == null ) initTypeDiscriminatorMap();" );
       implWriter.println( "        return typeDiscriminatorMap.get( type );" );
       implWriter.println( "    }" );
       implWriter.println(  );

       // Plugin getter bodies must be emitted here, before the bean's closing brace.
       capabilityManager.pluginTypeRegistryAttributeGetterMethod(implWriter);

       implWriter.println( "}" );
      }
      finally
      {
         // Closing flushes the buffered bean source to disk.
         implWriter.close();
      }
   }

   /**
    * Appends the entity's own relationships and then recurses to its superclass, stopping when
    * getSuperclass returns null. The recursion depth equals the depth of the hierarchy.
    */
   private void findRelationShips(EntityDef def, List<RelationshipDef> list){
     if ((def == null) || (list == null))
     return;

     Collection<RelationshipDef> relationships = def.getRelationships();
     if (relationships != null){
         list.addAll(relationships);
     }

     EntityDef superclass = def.getSuperclass();
     findRelationShips(superclass, list);
   }

   /**
    * True only when the Consumer interface appears in the entity's own superinterface list.
    * Interfaces inherited through a superclass are not examined here.
    */
   private boolean isConsumer(EntityDef def){
      if (def == null) {
          return false;
      }
      String consumerIntf = "oracle.communications.inventory.api.entity.common.Consumer";
      Collection<String> superIntfs = def.getSuperinterfaces();
      if (superIntfs == null)
          return false;
      for (String superIntf : superIntfs) {
          if (consumerIntf.equals(superIntf)) {
             return true;
          }
      }
      return false;
  }



}
