/*
 * Drives a code generator that turns package XML documents and the XML Schemas they reference into
 * an in-memory model held by a MetadataContainer, then hands that model to generator classes that
 * write their output under the configured directories. main builds a classic Configuration,
 * parseArgs fills it and the list of input files, and compile runs a fixed pipeline: plugin
 * schemas are merged into package.xsd, input documents are validated and parsed, schema types
 * become entity and enum definitions, and inheritance, templates, relationships, extensions and
 * capabilities are resolved before any generator runs. Later stages read what earlier ones stored
 * in metadata and in the input fields, so the stage order in compile is required. The class also
 * serves as the SAX ErrorHandler for validation and as a FilenameFilter that matches numbered
 * package.xsd copies.
 */
package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.communications.platform.persistence.PomsModuleDescriptor;

import org.eclipse.persistence.annotations.CacheCoordinationType;
import org.eclipse.persistence.annotations.CacheType;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Main implements ErrorHandler, FilenameFilter
{
	/**
	 * Namespace URI compared against getNamespaceURI when walking DOM trees, so schema constructs
	 * are recognised by namespace and not by whatever prefix a file uses.
	 */
	public static final String XS = "http://www.w3.org/2001/XMLSchema";
	/**
	 * Removed from the per-document namespace map in analyzePackage, so the schema-instance
	 * namespace is never treated as a schema to load and parse.
	 */
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * Platform line separator, used when building generated method bodies and when appending
	 * javadoc fragments, so generated text matches the platform's line endings.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");
	
    /**
     * Names of children of the package type's model group that buildEntityMaps does not treat as
     * peers; a plugin child named enum, entity or manager is never copied, only additional
     * declarations are.
     */
    private static Set<String> entityPeer = new HashSet<String>(Arrays.asList(new String[]{"enum", "entity", "manager"}));
    /**
     * Names of top-level declarations excluded from the package peers map, so the package
     * declaration itself is never copied from a plugin into the package schema.
     */
    private static Set<String> packagePeer = new HashSet<String>(Arrays.asList(new String[]{"package"}));
	/**
	 * Shared with the MetadataContainer and every generator; parseArgs writes options into it
	 * before compile reads them.
	 */
	private Configuration config;
	/**
	 * Stays null until setSupportingClassLoader is called; createEntityGenerator picks the plain
	 * or the loader-based Class.forName call depending on it.
	 */
	private ClassLoader loader;
	
	/**
	 * Input paths in command-line order, with each wildcard pattern expanded to sorted paths;
	 * readInputDocuments parses them and assemblePlugins scans their parent directories.
	 */
	private Collection<String> inputDocs = new ArrayList<String>();
	/**
	 * Directories tried for relative schemaLocation values; readInputDocuments replaces its
	 * contents with a de-duplicated set that also holds the parent directory of every input
	 * document.
	 */
	private Collection<String> inputSearchPath = new ArrayList<String>();
	/**
	 * One SchemaDef per namespace URI per input document, carrying the prefix that document used
	 * and the schema location; parseSchema walks this list twice.
	 */
	private Collection<SchemaDef> inputSchemas = new ArrayList<SchemaDef>();
	
	/**
	 * Central model keyed by schema type (entities, extensions, enums, managers, generators and
	 * capability data); each stage of compile reads or changes it.
	 */
	private MetadataContainer metadata;
	/**
	 * Handed to TypeRegistryGenerator together with typeResourceMap and capacityMap in
	 * generateTypeRegistry.
	 */
	private Map<String, ConsumerDef> consumerMap = new HashMap<String, ConsumerDef>();
	private Map<String, String> typeResourceMap = new HashMap<String, String>();
	/**
	 * Schema types named on the other side of relationships flagged largeResultSet;
	 * parseRelationship adds to it and parseInputDocuments walks it after capabilities are parsed.
	 */
	private Collection<String> lrsCollection = new ArrayList<String>();

	/**
	 * Keyed by entity name; each CapacityDef names the provided, required, consumption, unit, unit
	 * specification and controller entities that parseAdditionalCapacityInfo wires together, and
	 * the map is also passed to the type registry generator.
	 */
	private Map<String, CapacityDef> capacityMap = new HashMap<String, CapacityDef>();
	
	/**
	 * Created at the start of compile; parsePackage, parseCapabilities and the post-processing
	 * stages call it, so they can only run after compile has set it.
	 */
	private CapabilityManager capabilityManager;
	
	public Main(Configuration config)
	{
		// The metadata container is built from the same Configuration object, so options changed
		// later by parseArgs are seen by both.
		this.config = config;
		this.metadata = new MetadataContainer(config);
		this.loader = null;
	}
	
	/** 
	 * @deprecated - use the constructor which takes a Configuration
	 */
	@Deprecated
	public Main()
	{
		// Uses a default Configuration instead of the classic one that main creates; the rest
		// matches the other constructor.
		this.config = new Configuration();
		this.metadata = new MetadataContainer(config);
		this.loader = null;
	}
	
	/**
	 * The supporting class loader for the entity generator. If this is set, 
	 * user can provide a customized entity generator class and it will
	 * be instantiated with this class loader.
	 * 
	 * @param loader a class loader
	 */
	public void setSupportingClassLoader(ClassLoader loader)
	{
		// Must be set before compile, since createEntityGenerator reads it when the entity
		// generation stage runs.
		this.loader = loader;
	}
	
	/**
	 * Command-line entry point with three phases, configuration, argument parsing and compilation;
	 * a failure in any phase exits with status -1, so printing done means every generation step
	 * finished.
	 */
	public static void main(String[] args)
	{
		Main main = null;
		try
		{
			// Only this call can leave main null, and its failure path exits before main is used.
			main = new Main(Configuration.createClassicConfiguration());
		}
		catch (IOException x)
		{
			x.printStackTrace();
			System.exit(-1);
		}
		
		try
		{
			// An IllegalArgumentException from argument parsing prints its stack trace followed by
			// the usage text before exiting.
			main.parseArgs(args);
		}
		catch (IllegalArgumentException x)
		{
			x.printStackTrace();
			usage();
			System.exit(-1);
		}
		
		try
		{
			// compile reports bad input as SyntaxError or SemanticError; any exception here is
			// printed in short form, then with its stack trace, and ends the run.
			main.compile();
		}
		catch (Exception x)
		{
			System.err.println(x.toString());
			System.err.println("failed.");
			x.printStackTrace();
			System.exit(-1);
		}
				
		System.out.println("done.");
	}
	
    /**
     * Prints the option summary that main shows after a failed argument parse.
     */
    public static void usage()
    {
        System.out.println("Usage: entityc.Main -out outputdir package.xml [options] *entities.xml *transitions.xml");
        System.out.println("Options (defaults listed first):");
        System.out.println("    -pomsVersion 1.0");
        System.out.println("    -jdk 1.4|1.5");
        System.out.println("    -db  oracle");
        System.out.println("    -orm EclipseLink-JPA");
        System.out.println("    -allowUnidirectionalOne2Many");
    }
    
    public void parseArgs(String[] args)
    {
        int argIndex = 0;
        while (argIndex < args.length)
        {
            if (args[argIndex].equals("-pomsVersion"))
            {

                argIndex++;
                config.pomsVersion = args[argIndex];

            }
            else if (args[argIndex].equals("-jdk"))
            {
                argIndex++;
                // Only 1.4 and 1.5 are mapped; any other value is still consumed and leaves
                // config.jdk unchanged.
                if ("1.4".equals(args[argIndex]))
                {
                    config.jdk = "JDK 1.4";
                }
                else if ("1.5".equals(args[argIndex]))
                {
                    config.jdk = "JDK 1.5";
                }
            }
            else if (args[argIndex].equals("-db"))
            {
                argIndex++;
                // A single database value is recognised; any other value is consumed and ignored.
                if ("oracle".equals(args[argIndex]))
                {
                    config.database = "Oracle";
                }
            }
            else if (args[argIndex].equals("-orm"))
            {
                argIndex++;
                
                config.persistence = "EclipseLink-JPA";
            }
            else if (args[argIndex].equals("-out"))
            {
                argIndex++;
                // The output directory is stored as given; nothing here checks or creates it.
                config.outputDir = args[argIndex];
            }
            else if (args[argIndex].equals("-allowUnidirectionalOne2Many"))
            {
            	// A flag without a value, so argIndex is not advanced inside this branch.
            	config.allowUnidirectionalOne2Many = true;
            }
            else if (args[argIndex].equals("-capPropertyFile"))
            {
            	argIndex++;
            	// The next token is passed to Configuration as the capabilities property file.
            	config.setCapabilitiesPropertyFile(args[argIndex]);
            }
            else
            {
                // A pattern whose directory does not exist, or that matches nothing, yields null
                // and adds no input.
                String[] names = getFileNames(args[argIndex]);
                if(names != null)
                {
                	for(String filename : names)
                	{
                		inputDocs.add(filename);
                	}
                }
            }
            // Shared step to the next token, taken after every branch including those that already
            // consumed a value.
            argIndex++;
        }
    }
	
	/**
	 * Converts a shell-style pattern into a regular expression: * becomes .*, ? becomes a single
	 * ., and the listed regex metacharacters are escaped. The dot is not in that list and is
	 * copied unchanged, so *.xml becomes .*.xml. Returns null for null input.
	 */
	private String wildcardToRegex(String wildcard)
	{
		if(wildcard == null) return null;
		
		StringBuilder buffer = new StringBuilder();
		char[] chars = wildcard.toCharArray();
		for(int i = 0; i < chars.length; i ++)
		{
			if(chars[i] == '*')
			{
				buffer.append(".*");
			}
			else if(chars[i] == '?')
			{
				buffer.append(".");
			}
			else if("+()^${}[]|\\".indexOf(chars[i]) != -1)
			{
				buffer.append('\\').append(chars[i]);
			}
			else
			{
				buffer.append(chars[i]);
			}
		}
		
		return buffer.toString();
	}
	
	private String[] getFileNames(String regex)
	{
		if(regex == null) return null;
		
		regex = wildcardToRegex(regex);
		int idx = regex.lastIndexOf("/");
		String parentPath = null;
		String fileName = null;
		if(idx != -1)
		{
			parentPath = regex.substring(0, idx);
			fileName = regex.substring(idx + 1);
		}
		else
		{
			idx = regex.lastIndexOf("\\");
			if(idx != -1)
			{
				parentPath = regex.substring(0, idx);
				fileName = regex.substring(idx + 1);
			}
			else
			{
				parentPath = ".";
				fileName = regex;
			}	
		}
		
		File parent = new File(parentPath);
		String[] targetNames = null;
		if(parent.exists())
		{
			// A pattern that ends with a separator leaves an empty file-name part, so every entry
			// in the directory is returned, subdirectories included.
			if(fileName == null || fileName.length() == 0)
			{
				targetNames = parent.list();
			}
			else
			{
				// Otherwise the listing is narrowed by a DirFilter built from the file-name regex.
				targetNames = parent.list(new DirFilter(fileName));
			}
		}
		else
		{
			return null;
		}
		
		if(targetNames != null)
		{
			String[] result = new String[targetNames.length];
			// The TreeSet sorts the full paths, so inputs from one pattern are always read in
			// lexicographic order rather than in the directory's listing order.
			TreeSet<String> list = new TreeSet<String>();
			for(int i = 0; i < targetNames.length; i ++)
			{
				list.add(parent.getPath() + File.separator + targetNames[i]);
			}
			result = list.toArray(result);
			return result;
		}
			
		return null;
	}

	/**
	 * Runs the whole pipeline once. The order is required: readInputDocuments widens
	 * inputSearchPath and analyzeInputs fills inputSchemas, both needed by parseSchemas; schema
	 * types must exist before package documents refine them; parseEnumAttributes needs the enum
	 * Java types set by parseEnum; populateOrderByAttribute skips relationships whose target
	 * analyzeRelationships has not resolved; and every generator needs the finished model.
	 */
	public void compile() throws SyntaxError, SemanticError
	{
		PomsModuleDescriptor moduleDescriptor = new PomsModuleDescriptor();
		
		// The static metadata reference is set before the CapabilityManager is created and before
		// any capability is parsed.
		CapabilityManager.setMetadata(metadata);
		// Created before any document is read, because parsePackage and parseCapabilities call it
		// while the model is being built.
		capabilityManager= new CapabilityManager(config, (ClassGenerator)null);
		// Also merges plugin schemas into package.xsd before validation and records each input's
		// directory for schema lookup.
		Collection<Document> docs = readInputDocuments();
		// Collects the namespace prefixes and schema locations declared on each document root into
		// inputSchemas.
		analyzeInputs(docs);
		// Turns the simple and complex types of every referenced schema into enum and entity
		// definitions.
		parseSchemas();
		// Refines those definitions with the package documents, then resolves capabilities,
		// inheritance and templates.
		parseInputDocuments(docs);
		// The DOM trees are no longer needed once the model is built, so the list is emptied
		// before generation.
		docs.clear();
		// Swaps schema enum type names on entity attributes for the enums' Java class names.
		parseEnumAttributes();
		pluginRelationships();
		// Resolves each relationship's target entity and inverse side, which
		// populateOrderByAttribute depends on.
		analyzeRelationships();
		populateOrderByAttribute();
		applyExtensions();
		postProcessMetadata();
		// Fails the run before any output is written if an entity lacks a Java interface or
		// repeats a column name.
		validateEntities();
		generatePomsVersion();
		generateEnums();
		// The module descriptor is passed through the generation steps so they can add the class
		// names they produce.
		generateEntities(moduleDescriptor);
		generateTypeRegistry(moduleDescriptor);
		generateInventoryHelper(moduleDescriptor);
		generateEjbClasses();
		generateUniqueIndexScript();
		// Only the POMS 1.2 output layout gets a module descriptor; it is written to src/META-INF
		// under every output directory, after the type registry and persistence helper steps have
		// added their class names to it.
		if (config.getTargetOutputVersion() == Configuration.TargetOutputVersion.POMS_1_2_ENTITYC_OUTPUT) {
			TargetFileMapper targetFileMapper = config.getTargetFileMapper();
			Collection<File> outputDirectories = targetFileMapper.getOutputDirectories();
			for (File outputDirectory : outputDirectories) {
				outputDirectory = new File(outputDirectory, "src");
				outputDirectory = new File(outputDirectory, "META-INF");
				outputDirectory.mkdirs();
				generatePOMSModuleDescriptorFile(outputDirectory, moduleDescriptor);
			}
		}
	}
	
	/**
	 * Writes the module descriptor as poms-module.xml in dir. An IOException while opening the
	 * file becomes a SemanticError, and the writer is closed in finally even if writeConfiguration
	 * fails.
	 */
	private void generatePOMSModuleDescriptorFile(File dir, PomsModuleDescriptor moduleDescriptor) throws SemanticError {
		File out = null;
		out = new File(dir, "poms-module.xml");
		PrintWriter writer = null;
		try {
			FileOutputStream stream = new FileOutputStream(out);
			writer = new PrintWriter(stream);
			moduleDescriptor.writeConfiguration(writer);
		} catch (IOException e) {
			throw new SemanticError(e);
		} finally {
			if(writer != null) 
				writer.close();
		}
	}
	
	/**
	 * FilenameFilter used by calcNextFile: accepts any name that starts with package.xsd. followed
	 * by more text, such as package.xsd.3 or package.xsd.orig; the directory argument is not
	 * consulted.
	 */
	public boolean accept(File dir, String name)
	{
		if(name == null) return false;
		
		if(name.startsWith("package.xsd."))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Collects the distinct parent directories of the input documents that exist and merges
	 * plugins in each; the set makes a directory shared by several inputs get processed once.
	 * Inputs that do not exist are skipped.
	 */
	protected void assemblePlugins() throws SemanticError
	{
		Set<File> paths = new HashSet<File>();
		for(String filename : inputDocs)
		{
			File file = new File(filename);
			if(!file.exists())
			{
				continue;
			}
			
			File path = file.getParentFile();
			if(path.exists())
			{	
				paths.add(path);
			}
		}
		
		for(File path : paths)
		{
			assemblePlugins(path);
		}
	}
	
	/**
	 * Within one directory, finds package.xsd and every file ending in -plugin.xsd and copies each
	 * plugin's additional declarations into the package schema: element declarations into the
	 * entity type's model group, attributes onto the entity complex type, peer declarations next
	 * to entity inside the package type, and top-level declarations next to package. Nothing
	 * happens unless the directory holds both a package.xsd and at least one plugin, and a name
	 * that a plugin shares with the package schema stops the run.
	 */
	protected void assemblePlugins(File path) throws SemanticError
	{
		if(path == null || !path.exists())
		{
			return;
		}
		
		File[] files = path.listFiles();
		if(files == null || files.length == 0)
		{
			return;
		}
		
		List<File> plugins = new ArrayList<File>();
		File inputPackage = null;
		for(File file : files)
		{
			if(!file.isFile())
			{
				continue;
			}
			
			String name = file.getName();
			if(name == null)
			{
				continue;
			}
			
			if(name.endsWith("-plugin.xsd"))
			{
				plugins.add(file);
			}
			else if(name.equals("package.xsd"))
			{
				inputPackage = file;
			}
		}
		
		// Without both a package schema and a plugin there is nothing to merge, and the package
		// file is left untouched.
		if(plugins.size() == 0 || inputPackage == null)
		{
			return;
		}
		
		// If the file on disk was assembled by an earlier run, the original is restored first so
		// plugins are merged into the pristine schema and not merged twice.
		inputPackage = getOriginalPackage(inputPackage);
		Map<String, Element> packageElements = new HashMap<String, Element>();
		Map<String, Element> packageAttributes = new HashMap<String, Element>();
		Map<String, Element> entityPeers = new HashMap<String, Element>();
		Map<String, Element> packagePeers = new HashMap<String, Element>();
		// The returned array holds the package declaration at index 0 and the entity declaration
		// at index 1, either possibly null; the four maps index the package schema's existing
		// declarations for duplicate checks.
		Element[] packageResult = getEntitySchema(inputPackage, 
				packageElements, packageAttributes, entityPeers, packagePeers);
		Element packageNode = packageResult[0];
		Element packageEntity = packageResult[1];
		
		// Without an entity declaration there is no place to merge plugin content.
		if(packageEntity == null)
		{
			return;
		}
		
		// Plugin element declarations go into the first sequence, choice or all under the entity's
		// complex type, and plugin attributes into that complex type itself.
		Element packageEntityParent = getEntityElementsParent(packageEntity);
		Element packageComplexType = getEntityComplexType(packageEntity);
		Document packageDocument = packageEntity.getOwnerDocument();
		boolean savePackage = false;
		for(File plugin : plugins)
		{
			if(!plugin.exists())
			{
				continue;
			}
			
			// Gets the element, attribute and peer maps of the plugin.
			Map<String, Element> pluginElements = new HashMap<String, Element>();
			Map<String, Element> pluginAttributes = new HashMap<String, Element>();
			Map<String, Element> pluginEntityPeers = new HashMap<String, Element>();
			Map<String, Element> pluginPackagePeers = new HashMap<String, Element>();
			// Only the maps are needed from a plugin; its own package and entity declarations are
			// not kept.
			getEntitySchema(plugin, pluginElements, pluginAttributes, 
					pluginEntityPeers, pluginPackagePeers);
			
			if(pluginElements.size() > 0 && packageEntityParent != null)
			{
				// Checked before this group is appended, so a clash stops the run before that
				// group of plugin nodes reaches the package document.
				reportDuplicatedCapabilities(plugin, packageElements, pluginElements);
				savePackage = true;
				Collection<Element> capabilities = pluginElements.values();
				for(Element capability : capabilities)
				{
					// importNode with deep set to true copies the plugin node and its whole
					// subtree into the package document, because a node owned by another Document
					// cannot be appended directly.
					Node clone = packageDocument.importNode(capability, true);
					packageEntityParent.appendChild(clone);
				}
			}
			
			if(pluginAttributes.size() > 0 && packageComplexType != null)
			{
				reportDuplicatedCapabilities(plugin, packageAttributes, pluginAttributes);
				savePackage = true;
				Collection<Element> capabilities = pluginAttributes.values();
				for(Element capability : capabilities)
				{
					Node clone = packageDocument.importNode(capability, true);
					packageComplexType.appendChild(clone);
				}
			}
			
			if(pluginEntityPeers.size() > 0 && packageNode != null)
			{
				reportDuplicatedCapabilities(plugin, entityPeers, pluginEntityPeers);
				savePackage = true;
				// Entity peers are added to the model group of the package declaration's complex
				// type, beside the entity, enum and manager children.
				Element parent = getEntityElementsParent(packageNode);
				if(parent != null)
				{
					Collection<Element> capabilities = pluginEntityPeers.values();
					for(Element capability : capabilities)
					{
						Node clone = packageDocument.importNode(capability, true);
						parent.appendChild(clone);
					}
				}
			}
			
			if(pluginPackagePeers.size() > 0 && packageNode != null)
			{
				reportDuplicatedCapabilities(plugin, packagePeers, pluginPackagePeers);
				savePackage = true;
				// Package peers are appended to the parent of the package declaration, so they sit
				// at the same level as package itself.
				Node parent = packageNode.getParentNode();
				if(parent != null)
				{
					Collection<Element> capabilities = pluginPackagePeers.values();
					for(Element capability : capabilities)
					{
						Node clone = packageDocument.importNode(capability, true);
						parent.appendChild(clone);
					}
				}
			}
		}
		
		// Keeps the untouched file as package.xsd.orig, replacing any older copy, and writes the
		// merged DOM under the original name; saveDocument adds the assembled marker that
		// getOriginalPackage looks for on the next run.
		if(savePackage)
		{
			String packagePath = inputPackage.getAbsolutePath();
			String orignalPath = packagePath +  ".orig";
			File origFile = new File(orignalPath);
			if(origFile.exists())
			{
				origFile.delete();
			}
			
			inputPackage.renameTo(new File(orignalPath));
			saveDocument(packageDocument, packagePath);
		}
	}
	
	/**
	 * Detects an assembled package.xsd by a direct child of its root whose name attribute is
	 * assembled, the marker saveDocument adds. When the marker is present and a .orig copy exists,
	 * the assembled file is moved to .prev (replacing an older .prev) and .orig is moved back, so
	 * the returned File names the unmerged schema. Example: package.xsd with the marker plus
	 * package.xsd.orig become package.xsd.prev and the original package.xsd. Without the marker,
	 * or without .orig, the input is returned unchanged.
	 */
	protected File getOriginalPackage(File inputPackage) throws SemanticError
	{
		File result = inputPackage;
		if(inputPackage == null)
		{
			return result;
		}
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element assembled = null;
		try
		{
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(inputPackage);
			Element docElem = doc.getDocumentElement();

			// Look for the element marking an assembled package
			NodeList children = docElem.getChildNodes();
			int len = children.getLength();
			for (int i = 0; i < len; ++i)
			{
				Node child = children.item(i);
				switch (child.getNodeType())
				{
				case Node.ELEMENT_NODE:
				{
					Element elem = (Element) child;
					String name = elem.getAttribute("name");
					if("assembled".equals(name))
					{	
						assembled = elem;
					}
					break;
				}
				}
			}
		}
		catch (Exception e)
		{
			// A schema that cannot be parsed is reported with its file name and stops the run as a
			// SemanticError.
			System.err.println("Failed to parse " + inputPackage.getName() + ": " + e.toString());
			throw new SemanticError(e);
		}

		if(assembled != null)
		{
			String packagePath = inputPackage.getAbsolutePath();
			File orignalPackage = new File(packagePath + ".orig");
			if(orignalPackage.exists())
			{
				File prevFile = new File(packagePath + ".prev");
				if(prevFile.exists())
				{
					prevFile.delete();
				}
				inputPackage.renameTo(new File(packagePath + ".prev"));
				orignalPackage.renameTo(new File(packagePath));
				result = new File(packagePath);
			}
		}
		return result;
	}
	
	/**
	 * Appends the assembled marker element to the document root before serialising, so the DOM
	 * passed in is changed as well as written. Output goes through a default Transformer with
	 * UTF-8 encoding and indentation.
	 */
	protected void saveDocument(Document doc, String path) throws SemanticError
	{
		OutputStream out = null;
		try {
			Element elem = doc.createElementNS(Main.XS, "xs:element");
			elem.setAttribute("name", "assembled");
			Element docElem = doc.getDocumentElement();
			docElem.appendChild(elem);
			
			File output = new File(path);
			out = new FileOutputStream(output);
			Node rootNode = doc.getDocumentElement();
			TransformerFactory trFactory = TransformerFactory.newInstance();
			Transformer serializer = trFactory.newTransformer();
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			serializer.transform(new DOMSource(rootNode), new StreamResult(out));

		} catch (TransformerConfigurationException tcex) {
			throw new SemanticError(tcex);

		} catch (TransformerException tex) {
			// When the transform failed because of an IOException, that cause is wrapped directly
			// so the I/O error is what gets reported.
			Throwable cause = tex.getCause();
			if (cause instanceof IOException) {
				throw new SemanticError(cause);
			} else {
				throw new SemanticError(tex);
			}
		} catch (Exception e) {
			throw new SemanticError(e);

		} finally {
			// A failure while closing is ignored so it cannot replace an exception already being
			// thrown from the try block.
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ioex) {
			}
		}
	}
	
	/**
	 * Proposes the next numbered archive name for file: the sibling names accepted by this filter
	 * are scanned and the largest numeric suffix after the last dot is taken. With package.xsd.1
	 * and package.xsd.4 present the result is the absolute path plus .5. Names whose suffix is not
	 * a number, such as package.xsd.orig, are skipped through the caught exception; with no
	 * archive, or a largest index of 0 or below, the result is the path plus .1.
	 */
	protected String calcNextFile(File file)
	{
		File parent = file.getParentFile();
		String result = file.getAbsolutePath() + ".1";
		String[] archives = parent.list(this);
		if(archives == null || archives.length == 0)
		{
			return result;
		}
		
		int maxIdx = -1;
		for(String archive : archives)
		{
			try
			{
				String idxString = archive.substring(archive.lastIndexOf(".") + 1, archive.length());
				int index = Integer.valueOf(idxString);
				if(index > maxIdx)
				{
					maxIdx = index;
				}
			}
			catch(Exception e) {}
		}
		
		if(maxIdx > 0)
		{
			return file.getAbsolutePath() + "." + (maxIdx + 1);
		}
		
		return result;
	}
	
	/**
	 * Looks up every name the plugin declares in the package's map of the same kind; each hit is a
	 * clash. The clashing names are joined with commas, in the HashSet's iteration order, into one
	 * message that is printed and thrown as a SemanticError. Null maps mean there is nothing to
	 * compare.
	 */
	protected void reportDuplicatedCapabilities(File plugin, 
			Map<String, Element> source,
			Map<String, Element> target) throws SemanticError
	{
		Set<Element> result = new HashSet<Element>();
		if(source == null || target == null)
		{
			return;
		}
		
		Set<String> keys = target.keySet();
		for(String key : keys)
		{
			Element elem = source.get(key);
			if(elem != null)
			{
				result.add(elem);
			}
		}
		
		if(result.size() > 0)
		{
			String capabilities = "";
			for(Element duplicate : result)
			{
				if(capabilities.length() > 0)
				{
					capabilities = capabilities + ", ";
				}
				capabilities = capabilities + duplicate.getAttribute("name");
			}
			String error = "Plugin " + plugin.getName() + " contains duplicated capabilities: " + capabilities;
			System.err.println(error);
			throw new SemanticError(error);
		}
	}
	
	/**
	 * Parses a schema file with namespaces enabled, finds the declarations whose name attribute is
	 * entity and package, and fills the four maps through buildEntityMaps; the maps stay empty
	 * unless both are found. Returns the package and entity elements in that order, either
	 * possibly null. Any parse failure is printed and rethrown as a SemanticError.
	 */
	protected Element[] getEntitySchema(File file, 
			Map<String, Element> elements, Map<String, Element> attributes,
			Map<String, Element> entityPeers, Map<String, Element> packagePeers) throws SemanticError
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element entity = null;
		Element packageNode = null;
		try
		{
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(file);
			Element elem = doc.getDocumentElement();
			entity = getNode(elem, "entity");
			packageNode = getNode(elem, "package");
			if(entity != null)
			{
				buildEntityMaps(packageNode, entity, elements, attributes, entityPeers, packagePeers);
			}
		}
		catch (Exception e)
		{
			System.err.println("Failed to parse " + file.getName() + ": " + e.toString());
			throw new SemanticError(e);
		}
		
		return new Element[]{packageNode, entity};
	}
	
	/**
	 * Depth-first search in document order for the first element whose name attribute equals
	 * nodename, matching on the attribute and not on the tag. An element that does not match is
	 * still searched inside, so a declaration nested at any depth is found; null is returned when
	 * nothing matches.
	 */
	protected Element getNode(Node node, String nodename)
	{
		NodeList children = node.getChildNodes();
		Element entity = null;
		int len = children.getLength();
		for (int i = 0; i < len; ++i)
		{
			Node child = children.item(i);
			switch (child.getNodeType())
			{
				case Node.ELEMENT_NODE:
				{
					Element elem = (Element) child;
					String name = elem.getAttribute("name");
					if(nodename.equals(name))
					{
						return elem;
					}
					break;
				}
			}
			
			entity = getNode(child, nodename);
			if(entity != null)
			{
				return entity;
			}
		}
		
		return entity;
	}
	
	/**
	 * Indexes declarations in three places. Children of every sequence, choice or all directly
	 * under the entity's complex type go into elementMap by name, and xs:attribute children of
	 * that complex type go into attributeMap. Children of the model groups under the package's
	 * complex type go into entityPeers by name, or by ref when unnamed. Named XS elements beside
	 * the package declaration go into packagePeers. Any null argument, or a missing complex type,
	 * ends indexing at that point and leaves the maps as filled so far.
	 */
	protected void buildEntityMaps(Element packageNode, Element entity,
			Map<String, Element> elementMap,
			Map<String, Element> attributeMap,
			Map<String, Element> entityPeers,
			Map<String, Element> packagePeers)
	{
		if(packageNode == null || entity == null || elementMap == null 
				|| attributeMap == null || entityPeers == null || packagePeers == null)
		{
			return;
		}
		
		Element complexType = getEntityComplexType(entity);
		if(complexType == null)
		{
			return;
		}
		
		NodeList nodes = complexType.getChildNodes();
		if(nodes == null)
		{
			return;
		}
		
		for(int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI()))
			{
				Element elem = (Element)node;
				String name = null;
				if("sequence".equals(node.getLocalName()) || 
						"choice".equals(node.getLocalName()) || 
						"all".equals(node.getLocalName()))
				{
					NodeList elements = node.getChildNodes();
					if(elements != null)
					{
						for(int i = 0; i < elements.getLength(); i ++)
						{
							Node child = elements.item(i);
							if(child.getNodeType() == Node.ELEMENT_NODE 
									&& XS.equals(child.getNamespaceURI()))
							{
								Element childElem = (Element)child;
								name = childElem.getAttribute("name");
								if(name != null)
								{
									elementMap.put(name, childElem);
								}
							}
						}
					}
				}
				else if("attribute".equals(node.getLocalName()))
				{
					name = ((Element)node).getAttribute("name");
					if(name != null)
					{
						attributeMap.put(name, elem);
					}
				}
			}
		}
		
		// The same first-complex-type lookup is applied to the package declaration to reach its
		// model groups.
		complexType = getEntityComplexType(packageNode);
		if(complexType == null)
		{
			return;
		}
		
		nodes = complexType.getChildNodes();
		if(nodes == null)
		{
			return;
		}
		
		for(int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI()))
			{
				String name = null;
				if("sequence".equals(node.getLocalName()) || 
						"choice".equals(node.getLocalName()) || 
						"all".equals(node.getLocalName()))
				{
					NodeList elements = node.getChildNodes();
					if(elements != null)
					{
						for(int i = 0; i < elements.getLength(); i ++)
						{
							Node child = elements.item(i);
							if(child.getNodeType() == Node.ELEMENT_NODE 
									&& XS.equals(child.getNamespaceURI()))
							{
								Element childElem = (Element)child;
								name = childElem.getAttribute("name");
								if(name != null && name.length() > 0)
								{
									// Children named enum, entity or manager are left out, so only
									// the other declarations count as entity peers.
									if(!entityPeer.contains(name))
									{
										entityPeers.put(name, childElem);
									}
								}
								else
								{
									// An unnamed child that refers to a global declaration is
									// keyed by its ref value instead; for example ref="x:Foo" is
									// stored under x:Foo.
									name = childElem.getAttribute("ref");
									if(name != null && name.length() > 0)
									{
										if(!entityPeer.contains(name))
										{
											entityPeers.put(name, childElem);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Every named XS element child of the package declaration's parent except package itself
		// becomes a package peer.
		Node root = packageNode.getParentNode();
		nodes = root.getChildNodes();
		for(int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI()))
			{
				Element elem = (Element)node;
				String name = elem.getAttribute("name");
				if(name != null && name.length() > 0)
				{
					if(!packagePeer.contains(name))
					{
						packagePeers.put(name, elem);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first xs:complexType anywhere below the element in document order, or null when
	 * there is none, since item(0) of an empty NodeList is null.
	 */
	protected Element getEntityComplexType(Element entity)
	{
		if(entity == null)
		{
			return null;
		}
		
		NodeList types = entity.getElementsByTagNameNS(XS, "complexType");
		if(types == null)
		{
			return null;
		}

		return (Element)types.item(0);
	}
	
	/**
	 * Returns the first sequence, choice or all that is a direct child of the element's first
	 * complex type; plugin element declarations are appended there. Null when the element, its
	 * complex type or such a group is missing.
	 */
	protected Element getEntityElementsParent(Element entity)
	{
		if(entity == null)
		{
			return null;
		}
		
		Element complexType = getEntityComplexType(entity);
		if(complexType == null)
		{
			return null;
		}
		
		NodeList nodes = complexType.getChildNodes();
		if(nodes == null)
		{
			return null;
		}
		
		for(int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI()))
			{
				if("sequence".equals(node.getLocalName()) || 
						"choice".equals(node.getLocalName()) || 
						"all".equals(node.getLocalName()))
				{
					return (Element)node;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Merges plugins first, because package.xsd may be rewritten and validation below must see the
	 * merged version. Each input is parsed with XML Schema validation, with problems reported
	 * through this object's ErrorHandler methods; a file that cannot be read or parsed is printed
	 * and left out instead of stopping the run. The parent directory of every input, readable or
	 * not, is added to the schema search path.
	 */
	protected Collection<Document> readInputDocuments() throws SyntaxError, SemanticError
	{
		assemblePlugins();
		Collection<Document> docs = new ArrayList<Document>();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Setting the JAXP schemaLanguage property to the XML Schema namespace makes validation
		// use XSD instead of a DTD; it takes effect together with setValidating(true) below.
		dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", XS);
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		try
		{
			dbf.setValidating(true);
			db = dbf.newDocumentBuilder();
			// Recoverable errors and warnings go to error and warning, which only print; fatal
			// errors go to fatalError, which ends the JVM.
			db.setErrorHandler(this);
		}
		catch (ParserConfigurationException x)
		{
			System.err.println(x.toString());
			// If the parser cannot be configured, no document is read and an empty collection is
			// returned.
			return docs;
		}
		
		// A set keeps one entry per directory when several inputs share a folder, and it starts
		// with any directories already on the search path.
		Set<String> path = new HashSet<String>(inputSearchPath);
		
		Iterator<String> it = inputDocs.iterator();
		while (it.hasNext())
		{
			String filename = it.next();
			System.out.println("reading " + filename);
			File file = new File(filename);
			try
			{
				Document doc = db.parse(file);
				docs.add(doc);
			}
			catch (IOException x)
			{
				System.err.println(x.toString());
			}
			catch (SAXException x)
			{
				System.err.println(x.toString());
			}
			
			String parent = file.getParent();
			if (parent != null)
			{
				path.add(parent);
			}
		}
		
		inputSearchPath.clear();
		inputSearchPath.addAll(path);
		
		return docs;
	}
	
	/**
	 * Gathers the referenced schemas of every parsed document into inputSchemas.
	 */
	protected void analyzeInputs(Collection<Document> docs) throws SyntaxError
	{
		Iterator<Document> it = docs.iterator();
		while (it.hasNext())
		{
			Document doc = it.next();
			analyzePackage(doc.getDocumentElement());
		}
	}
	
	/**
	 * Reads the root element's namespace declarations and its xsi:schemaLocation attribute into
	 * SchemaDef objects keyed by namespace URI, so each referenced schema knows the prefix this
	 * document uses and where to load it from. A URI seen in only one of the two still gets an
	 * entry with the other field unset.
	 */
	protected void analyzePackage(Element root) throws SyntaxError
	{
		Map<String, SchemaDef> nsMap = new HashMap<String, SchemaDef>();
		NamedNodeMap attrs = root.getAttributes();
		for (int attrIndex = 0; attrIndex < attrs.getLength(); ++attrIndex)
		{
			Node node = attrs.item(attrIndex);
			if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				Attr attr = (Attr) node;
				String prefix = attr.getPrefix();
				String localName = attr.getLocalName();
				// For a prefixed declaration such as xmlns:inv, the attribute's local name is the
				// prefix, here inv; a plain xmlns default declaration has no prefix and is not
				// matched.
				if ("xmlns".equals(prefix))
				{
					String uri = attr.getValue();
					SchemaDef schema = nsMap.get(uri);
					if (schema == null)
					{
						schema = new SchemaDef();
						schema.setUri(uri);
						nsMap.put(uri, schema);
					}
					schema.setPrefix(localName);
                }
                else if ("xsi".equals(prefix) && localName.equals("schemaLocation"))
                {
                    // schemaLocation holds whitespace-separated pairs of namespace URI and
                    // location; the loop reads two tokens per pass and drops an unpaired last
                    // token. Example: urn:a a.xsd urn:b b.xsd maps urn:a to a.xsd and urn:b to
                    // b.xsd.
                    String[] values = attr.getValue().split("\\s");
                    for (int i = 0; i < values.length; i++)
                    {
                        String uri = values[i];
                        i++;
                        if (i == values.length)
                        {
                            break;
                        }
                        String schemaLocation = values[i];
                        
                        SchemaDef schema = nsMap.get(uri);
                        if (schema == null)
                        {
                            schema = new SchemaDef();
                            schema.setUri(uri);
                            nsMap.put(uri, schema);
                        }
                        schema.setSchemaLocation(schemaLocation);
                        
                        File f = new File(root.getOwnerDocument().getBaseURI());
                        // The document's file name is fitted to 35 characters for aligned log
                        // output: a name of 35 or more is cut to 32 and followed by ..., a shorter
                        // one is padded with spaces.
                        StringBuilder sb = new StringBuilder(f.getName());
                        if (sb.length() >= 35)
                        {
                            sb.setLength(32);
                            sb.append("...");
                        }
                        else
                        {
                            sb.append("                    ");
                            sb.append("                    ");
                            sb.setLength(35);
                        }
                        sb.append(" --> ").append(schemaLocation);
                        System.out.println("referenced schema: " + sb.toString());
                    }
                }
            }
        }

        // Removes the schema-instance namespace so it is never loaded as a schema.
        nsMap.remove(XSI);	// filter out inclusion of the XML schema instance
		// Entries are appended per document, so a namespace referenced by two inputs appears twice
		// in inputSchemas and its schema is parsed twice.
		inputSchemas.addAll(nsMap.values());
	}
	
	/**
	 * All enum elements of all documents are parsed in a first pass, so every enum definition
	 * exists before any entity element of any document is handled, whatever the document order.
	 * The following steps then work on the complete entity map: capabilities, capacity wiring,
	 * removal of ocim: duplicates, inheritance and finally templates, which need the superclass
	 * links set by processInheritance.
	 */
	protected void parseInputDocuments(Collection<Document> docs) throws SyntaxError, SemanticError
	{
		Iterator<Document> it = docs.iterator();
		while (it.hasNext())
		{
			Document doc = it.next();
			parsePackageForEnum(doc.getDocumentElement());
		}
		
		it = docs.iterator();
		while (it.hasNext())
		{
			Document doc = it.next();
			parsePackage(doc.getDocumentElement());
		}
		
		parseCapabilities();
		parseAdditionalCapacityInfo();
		// Remove cim entities which have equivalent non-cim entities
		overrideCimEntities();
		
		Iterator<String> i = lrsCollection.iterator();
		while(i.hasNext())
		{	
			String lrsSchemaType = i.next();
			findEntityDef(lrsSchemaType);
		}
		
		processInheritance();
		processTemplates();
	}
	
	/**
	 * For each declared entity with a base type, links the base type's EntityDef as its
	 * superclass. An entity marked override also registers itself as the overrider of that base.
	 * Example: if A and B both override Base, whichever is visited second triggers an error naming
	 * Base and both overriders. A base type missing from the model is also a SemanticError.
	 */
	protected void processInheritance() throws SemanticError
	{
		Map<String, EntityDef> map = metadata.getEntities();
		Set<String> keys = map.keySet();
		for(String key : keys)
		{
			EntityDef def = map.get(key);
			if(def.isDeclared())
			{
				System.out.println("process inheritance for " + def.getName());
				String baseType = def.getBaseType();
				if(baseType != null && baseType.length() > 0)
				{
					EntityDef superclass = findEntityDef(baseType);
					if(superclass != null)
					{
						def.setSuperclass(superclass);
						if(def.isOverride())
						{
							if(superclass.getOverrider() != null)
							{
								String error = "Entity " + superclass.getName() + " has more than one overrider such as " + 
									superclass.getOverrider().getName() + " and " + def.getName();
								System.err.println("ERROR: " + error);
								throw new SemanticError(error);
							}
							superclass.setOverrider(def);
						}
					}
					else
					{
						System.err.println("ERROR: base type not found " + baseType);
						throw new SemanticError("base type not found: " + baseType);
					}
				}
			}
		}
	}
	
	/**
	 * For each entity that is not itself a template, resolves the schema types named in its
	 * applies elements, keeping only those that exist and are marked template. After
	 * validateTemplates accepts the set, each template's Java interface becomes a superinterface,
	 * and the attributes, relationships and methods of the template and of every ancestor up its
	 * superclass chain are added to the entity.
	 */
	protected void processTemplates() throws SemanticError
	{
		Map<String, EntityDef> map = metadata.getEntities();
		Set<String> keys = map.keySet();
		for(String key : keys)
		{
			EntityDef def = map.get(key);
			if(def.isTemplate())
			{
				continue;
			}
			
			Set<String> templateTypes = def.getTemplates();
			if(templateTypes.size() == 0)
			{
				continue;
			}
			
			Set<EntityDef> templates = new HashSet<EntityDef>();
			for(String type : templateTypes)
			{
				EntityDef tDef = metadata.getEntity(type);
				if(tDef != null 
						&& tDef.isTemplate())
				{
					templates.add(tDef);
				}
			}
			
			validateTemplates(templates, def);
			for(EntityDef template : templates)
			{
				def.getSuperinterfaces().add(template.getJavaInterface());
				EntityDef currentTemplate = template;
				// Walks up the template's superclass chain, so inherited members of a template are
				// copied as well; the chain ends when getSuperclass returns null.
				do
				{
					def.getAttributes().addAll(currentTemplate.getAttributes());
					def.getRelationships().addAll(currentTemplate.getRelationships());
					def.getMethods().addAll(currentTemplate.getMethods());
					currentTemplate = currentTemplate.getSuperclass();
				}
				while(currentTemplate != null);
			}
		}
	}
	
	/**
	 * The entity's own attribute names and method signatures are collected first, so a template
	 * may not redefine them. Each template is then rejected if one of its ancestors is also in the
	 * set, and its own attribute names, relationship names and method signatures are checked
	 * against the running sets and added, so two templates may not declare the same member either.
	 * Each rejection prints a message and throws a SemanticError with the element path.
	 */
	protected void validateTemplates(Set<EntityDef> templates, EntityDef def) throws SemanticError
	{
		Set<String> attributes = new HashSet<String>();
		Set<String> relationships = new HashSet<String>();
		Set<String> methods = new HashSet<String>();
		
		// Attributes defined in the entity shouldn't be overriden by templates
		for(AttributeDef attr : def.getAttributes())
		{
			attributes.add(attr.getName());
		}
		
		for(MethodDef method : def.getMethods())
		{
			methods.add(method.getSignature());
		}
		
		for(EntityDef template : templates)
		{
			EntityDef currentTemplate = template;
			do
			{
				// Example: applying T together with TBase, where T's superclass chain contains
				// TBase, is rejected because the parent is found in the same set.
				EntityDef parent = currentTemplate.getSuperclass();
				if(parent != null)
				{
					if(templates.contains(parent))
					{
						System.err.println("ERROR: Template " + parent.getName() +
								" and its subclass " + template.getName() +
								" can't be applied to the entity at the same time.");
						throw new SemanticError("/package/entity/templates");
					}
					else
					{
						currentTemplate = parent;
					}
				}
				else
				{
					break;
				}
			}
			while(currentTemplate != null);
			
			for(AttributeDef attr : template.getAttributes())
			{
				String attrName = attr.getName();
				if(attributes.contains(attrName))
				{
					System.err.println("ERROR: Template " + template.getName() + 
							" contains an attribute " + attrName + 
							" which is already defined in the entity or other applied templates.");
					throw new SemanticError("/package/entity/templates");
				}
				attributes.add(attrName);
			}
			
			for(RelationshipDef rel : template.getRelationships())
			{
				String relName = rel.getName();
				if(relationships.contains(relName))
				{
					System.err.println("ERROR: Template " + template.getName() + 
							" contains a relationship " + relName + 
							" which is already defined in the entity or other applied templates.");
					throw new SemanticError("/package/entity/templates");
				}
				relationships.add(relName);
			}
			
			for(MethodDef method : template.getMethods())
			{
				String methodSignature = method.getSignature();
				if(methods.contains(methodSignature))
				{
					System.err.println("ERROR: Template " + template.getName() + 
							" contains a method " + methodSignature + 
							" which is already defined in the entity or other applied templates.");
					throw new SemanticError("/package/entity/templates");
				}
				methods.add(methodSignature);
			}
		}
	}
	
	/**
	 * Drops the ocim-prefixed entity when another prefix declares the same local name; for example
	 * ocim:Party is removed when inv:Party also exists. Keys without a colon are ignored. The
	 * local names are gathered first and removal happens in a second loop, so the map is not
	 * changed while its key set is being iterated.
	 */
	protected void overrideCimEntities()
	{
		Map<String, EntityDef> entities = metadata.getEntities();
		Set<String> keys = entities.keySet();
		Set<String> cimKeys = new HashSet<String>();
		Set<String> otherKeys = new HashSet<String>();
		for(String key : keys)
		{
			int idx = key.indexOf(':');
			if(idx == -1)
			{
				continue;
			}
			
			String entityName = key.substring(idx + 1);
			if(key.contains("ocim:"))
			{
				cimKeys.add(entityName);
			}
			else
			{
				otherKeys.add(entityName);
			}
		}
		
		for(String key : otherKeys)
		{
			if(cimKeys.contains(key))
			{
				entities.remove("ocim:" + key);
			}
		}
	}
	
	/**
	 * Iterates a copy of the keys, so entities added to the map while capabilities are parsed do
	 * not disturb this loop and are not visited by it. The processed map makes each entity handled
	 * once, even when it is reached earlier as another entity's base type.
	 */
	protected void parseCapabilities() throws SyntaxError, SemanticError 
	{
		Map<String, EntityDef> processed = new HashMap<String, EntityDef>();
		Map<String, EntityDef> map = metadata.getEntities();
		Set<String> keys = map.keySet();
		Set<String> clonedKeys = new HashSet<String>(keys);
		for(String key : clonedKeys)
		{
			EntityDef def = map.get(key);
			def.setMetadata(metadata);
			parseCapabilities(def, processed);
		}
	}
	
	/**
	 * Processes the attributeCapabilities and elelementCapabilities of an entity,
	 * after those of its base type.
	 * 
	 * @param def
	 * @param processed
	 * @throws SyntaxError
	 * @throws SemanticError
	 */
	protected void parseCapabilities(EntityDef def, Map<String, EntityDef> processed) throws SyntaxError, SemanticError 
	{
		if (def == null)
			return;

		// An entity already handled, directly or as a base type, is skipped.
		if (processed.get(def.getSchemaType()) != null) {
			return;
		}

		// The base type is handled first, recursively, so a subtype's capabilities are applied
		// after those of its ancestors.
		if (def.getBaseType() != null) {
			EntityDef superClass = metadata.getEntity(def.getBaseType());
			if (superClass != null) {
				parseCapabilities(superClass, processed);
			}
		}

		String schemaType = def.getSchemaType();
		Map<String, String> attributeCapabilities = metadata.getAttributeCapabilities(schemaType);
		if (attributeCapabilities != null) {
			Set<String> attrNames = attributeCapabilities.keySet();
			for (String attrName : attrNames) {
				capabilityManager.parseCapability(def, attrName, attributeCapabilities.get(attrName));
			}
		}

		List<Element> elementCapabilities = metadata.getElelementCapabilities(schemaType);
		if (elementCapabilities != null) {
			for (Element element : elementCapabilities) {
				capabilityManager.parseCapability(def, element);
			}
		}
		
		// Recorded as processed only after its own capabilities have been applied.
		processed.put(schemaType, def);
	}
	
	/**
	 * Handles only direct children of the root whose local name is enum; all other elements are
	 * left for parsePackage.
	 */
	protected void parsePackageForEnum(Element root) throws SyntaxError, SemanticError
	{
		NodeList nodes = root.getChildNodes();
		for (int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& "enum".equals(node.getLocalName()))
			{
				parseEnum((Element) node);
			}
		}
	}
	
	/**
	 * Dispatches each direct child element by local name. enum was handled in the first pass, and
	 * any unknown name is offered to the capability manager, which returns true when it consumed
	 * the element; elements nobody claims print a warning and are skipped, not rejected.
	 */
	protected void parsePackage(Element root) throws SyntaxError, SemanticError
	{
		NodeList nodes = root.getChildNodes();
		for (int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				if ("entity".equals(node.getLocalName()))
				{
					parseEntity((Element) node);
				}
				else if ("manager".equals(node.getLocalName()))
				{
					parseManager((Element) node);
				}
				else if ("entityIdSequenceGenerator".equals(node.getLocalName())) {
					parseGenerator((Element) node);
				}
				else if ("enum".equals(node.getLocalName()))
				{
					// Already parsed.
				}
				else if(capabilityManager.parseCapability((Element)node))
				{
					// Handled by the capability manager.
				}
				else
				{
					System.out.println("WARNING: ignoring element " + node.getNodeName());
				}
			}
		}
	}
	
	/**
	 * Accepts true in any letter case or the digit 1; null, empty text and any other value give
	 * false.
	 */
	public static boolean isTrue(String value)
	{
		return "true".equalsIgnoreCase(value) || "1".equals(value);
	}
	
	/**
	 * Not the negation of isTrue: a value such as yes, or null, is neither true nor false.
	 */
	public static boolean isFalse(String value)
	{
		return "false".equalsIgnoreCase(value) || "0".equals(value);
	}
	
	/**
	 * Concatenates text and CDATA content of the element and, recursively, of nested elements in
	 * document order; comments and processing instructions are skipped. For <a>x<b>y</b>z</a> the
	 * result is xyz.
	 */
	public static String textValue(Element root)
	{
		StringBuffer buf = new StringBuffer();
		NodeList nodes = root.getChildNodes();
		for (int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.TEXT_NODE
					|| node.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				buf.append(node.getNodeValue());
			}
			else if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				buf.append(textValue((Element) node));
			}
		}
		return buf.toString();
	}
	
	/**
	 * Merges an enum element into the EnumDef for its schema type, creating one when no schema
	 * type produced it. A repeated declaration only warns; the later element's settings win, and
	 * its javadoc is appended to the text collected so far.
	 */
	protected void parseEnum(Element root) throws SyntaxError
	{
		String schemaType = root.getAttribute("type");
		String enumType = root.getAttribute("enumType");
		String valueType = root.getAttribute("valueType");
		String adminState = root.getAttribute("adminState");
		
		System.out.println("Parse Enum: " + schemaType);
		EnumDef def = findEnumDef(schemaType);
		if (def == null)
		{
			def = new EnumDef();
			def.setSourceURI(root.getOwnerDocument().getDocumentURI());
			def.setSchemaType(schemaType);
			metadata.addEnum(def);
		}
		
		if (def.isDeclared())
		{
			System.err.println("WARNING: enum " + schemaType + " redeclared as " + enumType);
		}
		def.setDeclared(true);
		// adminState must be exactly true, in lower case, unlike the isTrue helper.
		def.setAdminState("true".equals(adminState));
		// getAttribute returns empty text for a missing attribute, so this comparison is safe to
		// call and marks the enum string-valued only when valueType is exactly string.
		def.setStringType(valueType.equals("string"));
		def.setEnumType(enumType);
		def.setJavadoc(parseJavadoc(root, def.getJavadoc()));
	}
	
	/**
	 * Merges one entity element into the model. A plain entity is looked up in the entity map, or
	 * created there, and marked declared; an element with extension set to true goes into a
	 * separate extension map that applyExtensions merges later. Known attributes set EntityDef
	 * properties, and every other attribute and every child element without its own parser is
	 * stored as a capability for parseCapabilities. For extensions, most settings are also
	 * recorded through addDefinedAttribute or addDefinedElement.
	 */
	protected void parseEntity(Element root) throws SyntaxError, SemanticError
	{
		String fieldExtensibleBool = null;
		String hierarchyStrategy = null;
		String javaInterface = null;
		String managedBy = null;
		String tableName = null;
		String dbSchemaName = null;
		String schemaType = null;
		String version = null;
		String searchable = "false";
		String isTransient = "false";
		String isCacheable = "false";
		String access = null;
		String customImplementationClass = null;
		String discriminator = null;
		String implementationPackage = null;
		String isOverride = "false";
		String isExtension = "false";
		String isTemplate = "false";
		String isEmbeddable = "false";
		String generator = null;
		int generatorPriority = 0;
		Map<String, String> attributeCapabilities = null;
		
		// this will make sure that we have a schemaType
		NamedNodeMap attrs = root.getAttributes();
		for (int i = 0; i < attrs.getLength(); ++i)
		{
			Node node = attrs.item(i);
			if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				Attr attr = (Attr) node;
				// nullEmptyString turns empty values into null, so the isEmpty checks below treat
				// an empty attribute like a missing one.
				String name = nullEmptyString(attr.getName());
				String value = nullEmptyString(attr.getValue());
				if("type".equals(name))
				{	
					schemaType = value;
				}
			}
		}

		attributeCapabilities = new HashMap<String, String>();
		for (int i = 0; i < attrs.getLength(); ++i)
		{
			Node node = attrs.item(i);
			if (node.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				Attr attr = (Attr) node;
				String name = nullEmptyString(attr.getName());
				String value = nullEmptyString(attr.getValue());
				if ("fieldExtensible".equals(name))
				{
					fieldExtensibleBool = attr.getValue();
				}
				else if ("hierarchyStrategy".equals(name))
				{
					hierarchyStrategy = value;
				}
				else if("interface".equals(name))
				{	
					javaInterface = value;
				}
				else if ("managedBy".equals(name))
				{
					managedBy = value;
				}
				else if ("table".equals(name))
				{
					tableName = value;
				}
				else if ("schema".equals(name))
				{
					dbSchemaName = value;
				}
				else if("type".equals(name))
				{	
					schemaType = value;
				}
				else if("version".equals(name))
				{
					version = value;
				}
				else if("searchable".equals(name))
				{
					searchable = value;
				}
				else if ("transient".equals(name))
				{
					isTransient = value;
				}
				else if ("cacheable".equals(name))
				{
					isCacheable = value;
				}
				else if ("access".equals(name))
				{
					access = value;
				}
				else if ("customImplementationClass".equals(name))
				{
					if (!isEmpty(value))
						customImplementationClass = value;
				}
				else if ("discriminator".equals(name))
				{
					if (!isEmpty(value))
						discriminator = value;
				}
				else if ("implementationPackage".equals(name))
				{
					if (!isEmpty(value))
						implementationPackage = value;
				}
				else if ("override".equals(name))
				{
					if (!isEmpty(value))
						isOverride = value;
				}
				else if ("extension".equals(name))
				{
					if (!isEmpty(value))
						isExtension = value;
				}
				else if ("template".equals(name))
				{
					if (!isEmpty(value))
						isTemplate = value;
				}
				else if ("embeddable".equals(name))
				{
					if (!isEmpty(value))
						isEmbeddable = value;
				}
				else if("entityIdSequenceGenerator".equals(name))
				{
					if(!isEmpty(value))
						generator = value;
				}
				else if("entityIdSequenceGeneratorPriority".equals(name))
				{
					// A priority that is not a whole number raises NumberFormatException, which is
					// not caught here.
					if(!isEmpty(value))
						generatorPriority = Integer.parseInt(value);
				}
				else if(attr.getSpecified() 
						|| (!attr.getSpecified() && !attributeCapabilities.containsKey(name)))
				{
					attributeCapabilities.put(name, value);
				}
			}
		}
		
		System.out.println("Parse entity: " + schemaType);
		boolean isForExtension = false;
		EntityDef def = null;
		if(!isEmpty(isExtension))
		{
			isForExtension = isTrue(isExtension);
		}
		
		// Extensions are looked up in their own map, so an extension element never replaces or
		// redeclares the entity it extends.
		if(!isForExtension)
		{
			def = findEntityDef(schemaType);
		}
		else
		{
			def = findExtensionDef(schemaType);
		}
		
		if (def == null)
		{
			def = new EntityDef();
			String sourceURI = root.getOwnerDocument().getDocumentURI();
			def.setSourceURI(sourceURI);
			def.setSchemaType(schemaType);
			// The name is the local part after the colon; for example inv:Party gives Party.
			def.setName(schemaType.split(":")[1]);
			if(isForExtension)
			{
				def.setExtension(true);
				metadata.addExtension(schemaType, def);
			}
			else
			{
				metadata.addEntity(schemaType, def);
			}
		}
		
		if(!isForExtension)
		{
			if (def.isDeclared())
			{
				System.err.println("WARNING: entity " + schemaType + " redeclared as " + javaInterface);
			}
			// Marks the entity as coming from a package document; later stages generate and
			// analyse only declared entities.
			def.setDeclared(true);
		}
		
		def.setEmbeddable(isTrue(isEmbeddable));
		
		if(!isEmpty(isExtension))
		{
			def.setTemplate(isTrue(isTemplate));
		}
		
		if(!isEmpty(javaInterface))
		{
			def.setJavaInterface(javaInterface);
		}
		
		if(!isEmpty(discriminator))
		{
			def.setDiscriminator(discriminator);
		}
		
		if (version != null && version.length() > 0)
		{
			def.setVersion(Long.parseLong(version));
		}
		
		if (!isEmpty(fieldExtensibleBool))
		{
			def.setFieldExtensible(isTrue(fieldExtensibleBool));
		}
		
		if (searchable != null && searchable.length() > 0)
		{
			def.setSearchable(isTrue(searchable));
		}
		
		if(!isForExtension)
		{
			if (isTransient != null && isTransient.length() > 0)
			{
				def.setTransient(isTrue(isTransient));
				// searchable has just been applied, and it defaults to false, so this check sees
				// this element's value: a transient entity may not also be searchable.
				if (def.isTransient() && def.isSearchable())
				{
					System.err.println("ERROR: Transient Entity is not searchable: " + def.getName());
					throw new SemanticError("/package/entity/isTransient");
				}
			}
		}
		
		// Each of these settings is recorded with addDefinedAttribute when the element carries the
		// attribute, then applied to the definition.
		if (tableName != null && tableName.length() > 0)
		{
			if(root.hasAttribute("table"))
			{
				def.addDefinedAttribute("table", tableName);
			}
			def.setTableName(tableName);
		}

		if (dbSchemaName != null && dbSchemaName.length() > 0)
		{	
			if(root.hasAttribute("schema"))
			{
				def.addDefinedAttribute("schema", dbSchemaName);
			}
			def.setDbSchema(dbSchemaName);
		}
		
		if (managedBy != null && managedBy.length() > 0)
		{
			if(root.hasAttribute("managedBy"))
			{
				def.addDefinedAttribute("managedBy", managedBy);
			}
			def.setManagedBy(managedBy);
		}
		
		if (hierarchyStrategy != null && hierarchyStrategy.length() > 0)
		{
			if(root.hasAttribute("hierarchyStrategy"))
			{
				def.addDefinedAttribute("hierarchyStrategy", hierarchyStrategy);
			}
			def.setHierarchyStrategy(hierarchyStrategy);
		}
		
		if (isCacheable != null && isCacheable.length() > 0)
		{
			if(root.hasAttribute("cacheable"))
			{
				def.addDefinedAttribute("cacheable", isCacheable);
			}
			def.setCacheable(isTrue(isCacheable));
		}
		
		// Entity access may be absent, read or read_write; extensions are not checked.
		if(!isForExtension && access != null 
				&& !access.equals("read") && !access.equals("read_write"))
		{
			throw new SyntaxError("Access must be read or read_write for " + def.getName());
		}
		if(root.hasAttribute("access"))
		{
			def.addDefinedAttribute("access", access);
		}
		// Applied even when the attribute is missing, so a later entity element for the same type
		// sets access back to null.
		def.setAccess(access);
		if(root.hasAttribute("customImplementationClass"))
		{
			def.addDefinedAttribute("customImplementationClass", customImplementationClass);
			def.setCustomImplementationClass(customImplementationClass);
		}
		
		if(root.hasAttribute("implementationPackage"))
		{
			def.addDefinedAttribute("implementationPackage", implementationPackage);
			def.setImplPackage(implementationPackage);
		}
		
		if(!isEmpty(isOverride))
		{
			if(root.hasAttribute("override"))
			{
				def.addDefinedAttribute("override", isOverride);
			}
			def.setOverride(isTrue(isOverride));
		}
		
		// A generator name replaces the stored one only when none is set or the new priority is
		// strictly higher; with priorities 0 then 5 the second wins, with 5 then 0 the first is
		// kept. The defined-attribute record keeps only the first generator written on an element.
		if(!isEmpty(generator))
		{
			if(root.hasAttribute("entityIdSequenceGenerator")
					&& !def.hasDefinedAttribute("entityIdSequenceGenerator"))
			{
				def.addDefinedAttribute("entityIdSequenceGenerator", generator);
			}
			
			if(def.getGenerator() == null || def.getGeneratorPriority() < generatorPriority) 
			{
				def.setGenerator(generator);
				def.setGeneratorPriority(generatorPriority);
			}
		}
		
		// Attribute capabilities accumulate per schema type across all elements for it: a plain
		// entity element only fills names with no stored value, while an extension overwrites
		// existing ones.
		Map<String, String> existingAttributeCapabilities = metadata.getAttributeCapabilities(schemaType);
		if(existingAttributeCapabilities == null)
		{
			existingAttributeCapabilities = new HashMap<String, String>();
			metadata.addAttributeCapabilities(schemaType, existingAttributeCapabilities);
		}
		
		Set<String> keys = attributeCapabilities.keySet();
		for(String key : keys)
		{
			String value = attributeCapabilities.get(key);
			if(existingAttributeCapabilities.get(key) == null)
			{
				existingAttributeCapabilities.put(key, value);
			}
			else if(isForExtension)
			{
				existingAttributeCapabilities.put(key, value);
			}
		}
		
		List<Element> elementCapabilities = new ArrayList<Element>();
		// Children are matched by getNodeName, the qualified name, so a prefixed child such as
		// x:attribute matches none of these cases and becomes an element capability.
		NodeList nList = root.getChildNodes();
		for(int n = 0; n < nList.getLength(); n++)
		{
			Node node = nList.item(n);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element)node;
				String elemName = element.getNodeName();
				
				if ("import".equals(elemName))
				{
					parseImports(def, element);
				}
				else if("implements".equals(elemName))
				{
					parseImplements(def, element);
				}
				else if("customizer".equals(elemName))
				{
					parseCustomizer(def, element);
				}
				else if ("entityListener".equals(elemName))
				{
					parseEntityListener(def, element);
				}
				else if ("attribute".equals(elemName))
				{
					parseAttributeDecor(def, element);
				}
				else if ("relationship".equals(elemName))
				{
					parseRelationship(def, element);
				}
				else if("fetchGroup".equals(elemName))
				{
					parseFetchGroup(def, element);
				}
				else if("method".equals(elemName))
				{	
					parseMethod(def, element);
				}
				else if ("uniqueIndex".equals(elemName))
				{
					parseUniqueIndex(def, element);
				}
				else if("identifier".equals(elemName))
				{
					parseIdentifier(def, element);
				}
				else if ("collection".equals(elemName))
				{
					parseCollections(def, element);
				}
				else if ("namedQuery".equals(elemName)) 
				{
					parseNamedQuery(def, element);
				}
				else if ("compositeIndex".equals(elemName))
				{
					parseCompositeIndex(def, element);
				}
				else if ("functionIndex".equals(elemName))
				{
					parseFunctionIndex(def, element);
				}
				else if("cache".equals(elemName))
				{
					parseCache(def, element);
				}
				else if("applies".equals(elemName))
				{
					parseApplies(def, element);
				}
				else if("annotation".equals(elemName))
				{
					// Annotation text is trimmed, and blank annotations are dropped.
					String annotation = textValue(element);
					if (annotation != null) 
					{
						annotation = annotation.trim();
						if (annotation.length() > 0) 
						{
                            def.getAnnotations().add(annotation);
						}
					}
				}
				else
				{
					// Any other child element becomes an element capability for this schema type.
					elementCapabilities.add(element);
				}
			}
		}
		
		if(def.isExtension())
		{
			if(def.getAnnotations().size() > 0)
			{
				def.addDefinedElement("annotations", "annotations");
			}
		}
		
		def.setJavadoc(parseJavadoc(root, def.getJavadoc()));
		
		if(def.isExtension())
		{
			if(def.getJavadoc() != null && def.getJavadoc().length() != 0)
			{	
				def.addDefinedElement("javadoc", "javadoc");
			}
		}
		
		List<Element> existingElementCapabilities = metadata.getElelementCapabilities(schemaType);
		if(existingElementCapabilities == null)
		{
			existingElementCapabilities = new ArrayList<Element>();
			metadata.addElelementCapabilities(schemaType, existingElementCapabilities);
		}
		
		// A plain entity appends its element capabilities. For an extension, every stored
		// capability with the same element name as a new one is removed first, so the extension's
		// elements replace those entries: stored [a, b] plus extension [b2] named like b gives [a,
		// b2].
		if(!isForExtension)
		{
			existingElementCapabilities.addAll(elementCapabilities);
		}
		else
		{
			List<Element> overriden = new ArrayList<Element>();
			for(Element element : elementCapabilities)
			{	
				String elemName = element.getNodeName();
				for(Element existingElement : existingElementCapabilities)
				{ 
					if(elemName.equals(existingElement.getNodeName()))
					{
						overriden.add(existingElement);
					}
				}
			}
			
			for(Element element : overriden)
			{
				existingElementCapabilities.remove(element);
			}
			existingElementCapabilities.addAll(elementCapabilities);
		}
	}
	
	/**
	 * Name and query must both be present and the name must be new within the entity; each failure
	 * prints a message and throws a SyntaxError carrying the element path.
	 */
	protected void parseNamedQuery(EntityDef def, Element root) throws SyntaxError 
	{
		String name = root.getAttribute("name");
		String query = root.getAttribute("query");
		if (name == null || name.length() == 0) 
		{
			System.err.println("ERROR: Named query's name is not specified in Entity " + def.getName());
			throw new SyntaxError("/package/entity/namedQuery");
		}
		
		if (query == null || query.length() == 0) 
		{
			System.err.println("ERROR: Named query's query is not specified in Entity " + def.getName());
			throw new SyntaxError("/package/entity/namedQuery");
		}
		
		if (def.getNamedQueries().get(name) != null) 
		{
			System.err.println("ERROR: Duplicated named query " + name);
			throw new SyntaxError("/package/entity/namedQuery");
		}
		
		def.getNamedQueries().put(name, query);
		if(def.isExtension())
		{
			def.addDefinedElement("namedQuery", name);
		}
	}
	
	/**
	 * A blank name becomes null and a blank unique becomes false. Column names come from the text
	 * of every attributeName descendant, in document order, and the index is added even when there
	 * are none.
	 */
	protected void parseCompositeIndex(EntityDef def, Element root) throws SyntaxError 
	{
		String name = root.getAttribute("name");
		String unique = root.getAttribute("unique");
		if (name != null && name.trim().length() == 0) 
		{
			name = null;
		}
		
		if (unique != null && unique.trim().length() == 0) 
		{
			unique = "false";
		}
		
		CompositeIndexDef compositeIndex = new CompositeIndexDef();
		compositeIndex.setName(name);
		compositeIndex.setUnique(unique);
		NodeList columnNames = root.getElementsByTagName("attributeName");
		if (columnNames != null)
		{
			for (int columnIndex = 0; columnIndex < columnNames.getLength(); columnIndex++)
			{
				Element columnNameElement = (Element)columnNames.item(columnIndex);
				String columnName = textValue(columnNameElement);
				compositeIndex.getColumnNames().add(columnName);
			}
			def.getCompositeIndexes().add(compositeIndex);
			if(def.isExtension())
			{
				def.addDefinedElement("compositeIndex", compositeIndex);
			}
		}			
	}
	
	/**
	 * Same handling as parseCompositeIndex, with expressions taken from the text of each function
	 * descendant.
	 */
	protected void parseFunctionIndex(EntityDef def, Element root) throws SyntaxError 
	{
		String name = root.getAttribute("name");
		String unique = root.getAttribute("unique");
		if (name != null && name.trim().length() == 0) 
		{
			name = null;
		}

		if (unique != null && unique.trim().length() == 0) 
		{
			unique = "false";
		}

		FunctionIndexDef functionIndex = new FunctionIndexDef();
		functionIndex.setName(name);
		functionIndex.setUnique(unique);
		NodeList functions = root.getElementsByTagName("function");
		if (functions != null) 
		{
			for (int funcIndex = 0; funcIndex < functions.getLength(); funcIndex++) 
			{
				Element functionElement = (Element)functions.item(funcIndex);
				String function = textValue(functionElement);
				functionIndex.getFunctions().add(function);
			}
			def.getFunctionIndexes().add(functionIndex);
			if(def.isExtension())
			{
				def.addDefinedElement("functionIndex", functionIndex);
			}
		}			
	}
	
	/**
	 * Builds a CacheDef from optional attributes; each value that is present is applied and
	 * recorded with addDefinedAttribute. type and coordinationType are matched against the
	 * EclipseLink enum constant names without regard to case, and any other value is a
	 * SyntaxError. size, expiry and the time-of-day parts go through Integer.valueOf, which throws
	 * NumberFormatException on text that is not a number.
	 */
	protected void parseCache(EntityDef def, Element root) throws SyntaxError
	{
		String type = root.getAttribute("type");
		String size = root.getAttribute("size");
		String shared = root.getAttribute("shared");
		String expiry = root.getAttribute("expiry");
		String alwaysRefresh = root.getAttribute("alwaysRefresh");
		String refreshOnlyIfNewer = root.getAttribute("refreshOnlyIfNewer");
		String disableHits = root.getAttribute("disableHits");
		String coordinationType = root.getAttribute("coordinationType");
		
		CacheDef cache = new CacheDef();
		if(!isEmpty(type))
		{
			if("FULL".equalsIgnoreCase(type))
			{
				cache.setType(CacheType.FULL);
			}
			else if("WEAK".equalsIgnoreCase(type))
			{
				cache.setType(CacheType.WEAK);
			}
			else if("SOFT".equalsIgnoreCase(type))
			{
				cache.setType(CacheType.SOFT);
			}
			else if("SOFT_WEAK".equalsIgnoreCase(type))
			{
				cache.setType(CacheType.SOFT_WEAK);
			}
			else if("HARD_WEAK".equalsIgnoreCase(type))
			{
				cache.setType(CacheType.HARD_WEAK);
			}
			else if("CACHE".equalsIgnoreCase(type))
			{
				cache.setType(CacheType.CACHE);
			}
			else if("NONE".equalsIgnoreCase(type))
			{
				cache.setType(CacheType.NONE);
			}
			else
			{
				throw new SyntaxError(def.getName() + " has invaid cache type: " + type);
			}
			cache.addDefinedAttribute("type", type);
		}
		
		if(!isEmpty(size))
		{
			cache.setSize(Integer.valueOf(size));
			cache.addDefinedAttribute("size", size);
		}
		
		if(!isEmpty(shared))
		{
			cache.setShared(isTrue(shared));
			cache.addDefinedAttribute("shared", shared);
		}
		
		if(!isEmpty(expiry))
		{
			cache.setExpiry(Integer.valueOf(expiry));
			cache.addDefinedAttribute("expiry", expiry);
		}
		
		if(!isEmpty(alwaysRefresh))
		{
			cache.setAlwaysRefresh(isTrue(alwaysRefresh));
			cache.addDefinedAttribute("alwaysRefresh", alwaysRefresh);
		}
		
		if(!isEmpty(refreshOnlyIfNewer))
		{
			cache.setRefreshOnlyIfNewer(isTrue(refreshOnlyIfNewer));
			cache.addDefinedAttribute("refreshOnlyIfNewer", refreshOnlyIfNewer);
		}
		
		if(!isEmpty(disableHits))
		{
			cache.setDisableHits(isTrue(disableHits));
			cache.addDefinedAttribute("disableHits", disableHits);
		}
		
		if(!isEmpty(coordinationType)) 
		{
			if("SEND_OBJECT_CHANGES".equalsIgnoreCase(coordinationType)) 
			{
				cache.setCoordinationType(CacheCoordinationType.SEND_OBJECT_CHANGES);
			} 
			else if("INVALIDATE_CHANGED_OBJECTS".equalsIgnoreCase(coordinationType)) 
			{
				cache.setCoordinationType(CacheCoordinationType.INVALIDATE_CHANGED_OBJECTS);
			} 
			else if ("SEND_NEW_OBJECTS_WITH_CHANGES".equalsIgnoreCase(coordinationType)) 
			{
				cache.setCoordinationType(CacheCoordinationType.SEND_NEW_OBJECTS_WITH_CHANGES);
			} 
			else if("NONE".equalsIgnoreCase(coordinationType)) 
			{
				cache.setCoordinationType(CacheCoordinationType.NONE);
			} 
			else 
			{
				throw new SyntaxError(def.getName() + " has invaid cache coordination type: " + coordinationType);
			}
			cache.addDefinedAttribute("coordinationType", coordinationType);
		}
		
		NodeList expiryTimeOfDay = root.getElementsByTagName("expiryTimeOfDay");
		// expiry and expiryTimeOfDay cannot both be given. Only the first expiryTimeOfDay is read,
		// and each of its hour, minute, second and millisecond parts is optional.
		if(expiryTimeOfDay.getLength() > 0)
		{
			if(!isEmpty(expiry))
			{
				throw new SyntaxError(def.getName() + " has both expiry and " +
						"expiryTimeOfDay specified, only one of the two can be specified for cache.");
			}
			Element time = (Element)expiryTimeOfDay.item(0);
			cache.setExpirySpecified(true);
			
			String hour = time.getAttribute("hour");
			String minute = time.getAttribute("minute");
			String second = time.getAttribute("second");
			String millisecond = time.getAttribute("millisecond");
			if(!isEmpty(hour))
			{
				cache.setExpiryHour(Integer.valueOf(hour));
				cache.addDefinedAttribute("expiryHour", hour);
			}
			
			if(!isEmpty(minute))
			{
				cache.setExpiryMinute(Integer.valueOf(minute));
				cache.addDefinedAttribute("expiryMinute", minute);
			}
			
			if(!isEmpty(second))
			{
				cache.setExpirySecond(Integer.valueOf(second));
				cache.addDefinedAttribute("expirySecond", second);
			}
			
			if(!isEmpty(millisecond))
			{
				cache.setExpiryMillisecond(Integer.valueOf(millisecond));
				cache.addDefinedAttribute("expiryMillisecond", millisecond);
			}
		}
		
		def.setCache(cache);
	}
	
	/**
	 * The named templates are resolved and copied into the entity later by processTemplates; an
	 * empty template attribute is ignored.
	 */
	protected void parseApplies(EntityDef def, Element root) throws SyntaxError
	{
		String template = root.getAttribute("template");
		if(!isEmpty(template))
		{
			def.getTemplates().add(template);
		}
	}
	
	/**
	 * Copies the collection settings from the element. Collection access may be absent, read, none
	 * or read_write; an empty value counts as absent.
	 */
	protected void parseCollections(EntityDef def, Element root) throws SyntaxError
	{
		String attribute = root.getAttribute("attribute");
		String collectionType = root.getAttribute("collectionType");
		String elementType = root.getAttribute("elementType");
		String elemColumn = root.getAttribute("elemColumn");
		
		CollectionDef cDef = new CollectionDef();
		cDef.setAttributeName(attribute);
		cDef.setCollectionType(collectionType);
		cDef.setElemColumn(elemColumn);
		cDef.setElementType(elementType);
		
		String access = nullEmptyString(root.getAttribute("access"));
		if(access != null 
				&& !access.equals("read") 
				&& !access.equals("read_write")
				&& !access.equals("none"))
		{
			throw new SyntaxError("Access must be read, none or read_write for collection in " + def.getName());
		}
		cDef.setAccess(access);
		
		def.getCollections().add(cDef);
	}
		
	/**
	 * The interface is added to the entity's superinterfaces, and for extensions also recorded as
	 * defined.
	 */
	protected void parseImplements(EntityDef def, Element root) throws SyntaxError
	{
		String javaInterface = root.getAttribute("interface");
		def.getSuperinterfaces().add(javaInterface);
		if(def.isExtension())
		{
			def.addDefinedElement("implements", javaInterface);
		}
		// Entity consumers get a method reading the shared consumption setting from their specification.
		if("oracle.communications.inventory.api.entity.common.EntityConsumer".equals(javaInterface))
		{
			MethodDef 	doesConsumerAllowSharedConsumption = new MethodDef();
			doesConsumerAllowSharedConsumption.setSkipInterface(true);
			doesConsumerAllowSharedConsumption.setName("doesConsumerAllowSharedConsumption");
			doesConsumerAllowSharedConsumption.setSignature("boolean doesConsumerAllowSharedConsumption()");
			// The method body is Java source text joined with NEW_LINE, so the generated file uses
			// the platform line separator.
			doesConsumerAllowSharedConsumption.setBody(
					"oracle.communications.inventory.api.entity.Specification mySpec = this.getSpecification();" + NEW_LINE +
					"        if (mySpec == null || !(mySpec instanceof oracle.communications.inventory.api.entity.common.EntityConsumerSpecification)) {" + NEW_LINE +
					"            return false;" + NEW_LINE +
					"        }" + NEW_LINE +
					"        return ((oracle.communications.inventory.api.entity.common.EntityConsumerSpecification)mySpec).getConsumerAllowSharedConsumption();");
			def.getMethods().add(doesConsumerAllowSharedConsumption);
		}
	}

	protected void parseCustomizer(EntityDef def, Element root) throws SyntaxError
	{
		String customizer = root.getAttribute("class");
		
		// An empty class attribute is ignored, leaving any earlier customizer in place.
		if(!isEmpty(customizer))
		{
			def.setCustomizer(customizer);
			if(def.isExtension())
			{
				def.addDefinedElement("customizer", customizer);
			}
		}
	}
	
	protected void parseEntityListener(EntityDef def, Element root) throws SyntaxError
	{
		String listener = root.getAttribute("class");
		
		// An empty class attribute adds no listener.
		if(!isEmpty(listener))
		{
			def.addEntityListener(listener);
			if(def.isExtension())
			{
				def.addDefinedElement("entityListener", listener);
			}
		}
	}
	
	protected void parseImports(EntityDef def, Element root) throws SyntaxError
	{
		String importType = root.getAttribute("type");
		
		def.getImports().add(importType);
		if(def.isExtension())
		{
			def.addDefinedElement("import", importType);		
		}
	}
	
	/**
	 * Applies an attribute element's settings to the AttributeDef of that name. For a plain entity
	 * the attribute must already exist from the schema unless it is a weak reference, spatial or
	 * embedded, which are created here; anything else is a SyntaxError. For an extension a missing
	 * attribute is created and marked as an extension. Most settings fall back to a default when
	 * absent (index, encrypt, i18n, access, columnDefinition, lazy, hidden), so a later element
	 * for the same name overrides them; maxLength changes only when given.
	 */
	protected void parseAttributeDecor(EntityDef def, Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		boolean weakReference = isTrue(root.getAttribute("weakReference"));
		String spatial = root.getAttribute("spatial");
		boolean isSpatial = isTrue(spatial);
		String columnName = root.getAttribute("columnName");
		if (columnName != null && columnName.trim().length() == 0) 
		{
			columnName = null;
		}

		String embeddedType = root.getAttribute("embeddedType");
		boolean isEmbedded = false;
		if(!isEmpty(embeddedType))
		{
			isEmbedded = true;
		}
		
		AttributeDef attr = def.getAttribute(name);	
		
		if(!def.isExtension())
		{
			if (attr == null)
			{
				// A weak reference is stored as three attributes: the reference itself and hidden
				// helpers named with Class (String) and Ref (long) appended. With a columnName,
				// the helpers get that column name with _C and _R appended; for OWNER they become
				// OWNER_C and OWNER_R.
				if (weakReference) 
				{
					attr = new AttributeDef();
					attr.setWeakReference(weakReference);
					attr.setName(name);
					attr.setJavaType(AttributeDef.WEAK_REFERENCE_TYPE);
					def.getAttributes().add(attr);

					AttributeDef extraAttr = new AttributeDef();
					extraAttr.setName(name + "Class");
					extraAttr.setJavaType("java.lang.String");
					extraAttr.setHidden(true);
					if(columnName != null)
					{
						extraAttr.setColumnName(columnName + "_C");
					}
					def.getAttributes().add(extraAttr);

					extraAttr = new AttributeDef();
					extraAttr.setName(name + "Ref");
					extraAttr.setJavaType("long");
					extraAttr.setHidden(true);
					if(columnName != null)
					{
						extraAttr.setColumnName(columnName + "_R");
					}
					def.getAttributes().add(extraAttr);
				} 
				else if (isSpatial) 
				{
					attr = new AttributeDef();
					attr.setSpatial(isSpatial);
					attr.setName(name);
					attr.setJavaType(AttributeDef.SPATIAL_TYPE);
					def.getAttributes().add(attr);
				} 
				else if(isEmbedded)
				{
					attr = new AttributeDef();
					attr.setEmbeddedType(embeddedType);
					attr.setName(name);
					def.getAttributes().add(attr);
				}
				else
				{
					System.err.println("ERROR: Attribute " + def.getJavaInterface() + "." + name + ": is not defined in XSD.");
					throw new SyntaxError("/package/entity/attribute[@weakReference]");
				}
			}
		}
		else
		{	
			if(attr == null)
			{
				attr = new AttributeDef();
				attr.setName(name);
				attr.setExtension(true);
				def.getAttributes().add(attr);
			}	
		}
	
		// Index attribute
		String index = "false";
		if(root.hasAttribute("index"))
		{
			index = root.getAttribute("index");
			attr.addDefinedAttribute("index", index);
		}
		
		// true gives a plain index, unique gives a unique index, and any other value, including a
		// missing attribute, clears both flags.
		if ("true".equalsIgnoreCase(index))
		{
			attr.setIndexed(true);
			attr.setUniqueIndex(false);
		}
		else if ("unique".equalsIgnoreCase(index))
		{
			attr.setIndexed(true);
			attr.setUniqueIndex(true);
		}
		else
		{ 
			attr.setIndexed(false);
			attr.setUniqueIndex(false);
		}

		String encryptStr = "false";
		if(root.hasAttribute("encrypt"))
		{
			encryptStr = root.getAttribute("encrypt");
			attr.addDefinedAttribute("encrypt", encryptStr);
		}
		
		if("true".equalsIgnoreCase(encryptStr))
		{
			attr.setEncrypted(true);
		}
		else
		{
			attr.setEncrypted(false);
		}
		
		String maxLenStr = "0";
		if(root.hasAttribute("maxLength"))
		{
			maxLenStr = root.getAttribute("maxLength");
			attr.addDefinedAttribute("maxLength", maxLenStr);
			// maxLength is parsed with Long.parseLong, so text that is not a number throws
			// NumberFormatException.
			attr.setMaxLength(Long.parseLong(maxLenStr));
		}
		
		String i18nStr = "false";
		if(root.hasAttribute("i18n"))
		{
			i18nStr = root.getAttribute("i18n");
			attr.addDefinedAttribute("i18n", i18nStr);
		}
		
		if("true".equalsIgnoreCase(i18nStr))
		{
			attr.setI18n(true);
		}
		else
		{
			attr.setI18n(false);
		}
		
		String access = null;
		if(root.hasAttribute("access"))
		{
			access = nullEmptyString(root.getAttribute("access"));
			if(access != null)
			{
				access = access.trim();
			}
			attr.addDefinedAttribute("access", access);
		}
		// Attribute access may be absent, read, none or read_write; the value is trimmed before
		// this check.
		if(access != null && !access.equals("read") 
				&& !access.equals("read_write")
				&& !access.equals("none"))
		{
			throw new SyntaxError("Access must be read, none or read_write for " + 
					def.getName() + "." + name);
		}
		attr.setAccess(access);
		
		String columnDefinition = null;
		if(root.hasAttribute("columnDefinition"))
		{
			columnDefinition = nullEmptyString(root.getAttribute("columnDefinition"));
			if(columnDefinition != null)
			{
				columnDefinition = columnDefinition.trim();
			}
			attr.addDefinedAttribute("columnDefinition", columnDefinition);
		}
		attr.setColumnDefinition(columnDefinition);
		
		if(root.hasAttribute("columnName"))
		{
			columnName = nullEmptyString(root.getAttribute("columnName"));
			if(columnName != null)
			{
				columnName = columnName.trim();
			}
			attr.addDefinedAttribute("columnName", columnName);
		}
		attr.setColumnName(columnName);
		
		String isLazy = "false";
		if(root.hasAttribute("lazy"))
		{
			isLazy = root.getAttribute("lazy");
			attr.addDefinedAttribute("lazy", isLazy);
		}
		if("true".equalsIgnoreCase(isLazy))
		{
			attr.setLazy(true);
		}
		else
		{
			attr.setLazy(false);
		}
		
		// Hidden attribute
		boolean hidden = isTrue(root.getAttribute("hidden"));
		attr.setHidden(hidden);
		
		// Gets the derivation from the attribute
		String derived = root.getAttribute("derived");
		// Any derived value other than NOT_DEFINED, including the empty text returned for a
		// missing attribute, is trimmed and stored.
		if(derived != null && !"NOT_DEFINED".equals(derived))
		{
			attr.setDerived(derived.trim());
		}
		
		// Gets the javadoc
		attr.setJavadoc(parseJavadoc(root, attr.getJavadoc()));
		if(attr.getJavadoc() != null && attr.getJavadoc().length() > 0)
		{
			if(attr.isExtension())
			{
				attr.addDefinedAttribute("javadoc", "javadoc");
			}
		}
		
		// Handles the annotations.
		List<String> annotationList = parseAnnotation(root);
		if(annotationList.size() > 0)
		{
			attr.getAnnotations().addAll(annotationList);
			if(attr.isExtension())
			{
				attr.addDefinedAttribute("annotations", "annotations");
			}
		}
		
		// Any initTracked child turns tracking on, and the last such child decides the tracked
		// column name.
		boolean initTracked = false;
		String initTrackedColumnName = null; 
		if(root.hasChildNodes()) {
			NodeList children = root.getChildNodes();
	        for(int i = 0; i < children.getLength(); i++) {
	        	printNode(children.item(i));
	        	if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
	        		Element elem = (Element)children.item(i);
	        		String elemName = elem.getNodeName();
	                if("initTracked".equals(elemName)) {
	                	initTracked = true;
	                	initTrackedColumnName = elem.getAttribute("columnName");
	                }
	        	} 
	        }
		}
        attr.setInitTracked(initTracked);
		attr.setInitTrackedColumnName(initTrackedColumnName);
	}
	
	/**
	 * Collects the trimmed, non-blank text of direct annotation children, matched by local name in
	 * any namespace, in document order.
	 */
	protected List<String> parseAnnotation(Element root) throws SyntaxError
	{
		List<String> result = new ArrayList<String>();
		NodeList nodes = root.getChildNodes();
		for (int nodeIndex = 0; nodeIndex < nodes.getLength(); nodeIndex++)
		{
			Node node = nodes.item(nodeIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& "annotation".equals(node.getLocalName()))
			{
				Element doc = (Element)node;
				String annotation = textValue(doc);
				if (annotation != null) 
				{
					annotation = annotation.trim();
					if (annotation.length() > 0) 
					{
						result.add(annotation);
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a new RelationshipDef and appends it to the entity without looking for an existing
	 * one of the same name. join, thisSide and otherSide are searched anywhere below the element
	 * and only the first of each is read. A plain entity must have otherSide with a type; an
	 * extension may omit otherSide, which leaves the type, attribute and interface null.
	 */
	protected void parseRelationship(EntityDef def, Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		String joinTable = null;
		String collectionType = null;
		String orderBy = null;
		boolean inverse = false;
		
		String schemaType = null;
		String attribute = null;
		String javaInterface = null;
		boolean dependent = false;
		String isDerived = "false";
		String isEntityRef = "true";
		
		// Join Semantics
		NodeList nodes = root.getElementsByTagName("join");
		if(nodes.getLength() > 0)
		{
			Element join = (Element)nodes.item(0);
			joinTable = join.getAttribute("table");
			if (joinTable != null && joinTable.length() == 0 ) 
			{
				joinTable = null;
			}
		}
		
		// Collection Semantics
		nodes = root.getElementsByTagName("thisSide");
		if(nodes.getLength() > 0)
		{
			Element thisSide = (Element)nodes.item(0);
			
			collectionType = thisSide.getAttribute("collection");
			if(collectionType == null || collectionType.length() == 0) 
			{
				collectionType = null;
			}
			
			orderBy = thisSide.getAttribute("orderBy");
			if(orderBy == null || orderBy.length() == 0)
			{
				orderBy = null;
			}
			
			inverse = isTrue(thisSide.getAttribute("inverse"));
		}
		
		nodes = root.getElementsByTagName("otherSide");
		if(nodes.getLength() > 0)
		{
			Element otherSide = (Element)nodes.item(0);
			
			schemaType = otherSide.getAttribute("type");
			if (schemaType.length() == 0) 
			{
				System.err.println("ERROR: " + def.getJavaInterface() + 
						"." + name + ":");
				System.err.println("       otherSide missing attribute 'type'");
				throw new SyntaxError("/package/entity/relationship/otherSide[@type]");
			}
			
			attribute = otherSide.getAttribute("attribute");
			javaInterface = otherSide.getAttribute("interface");
			
			dependent = isTrue(otherSide.getAttribute("dependent"));
		}
		else if (!def.isExtension())
		{
			System.err.println("ERROR: " + def.getJavaInterface() + 
					"." + name + ":");
			System.err.println("       missing element 'otherSide'");
			throw new SyntaxError("/package/entity/relationship/otherSide");
		}
		
		List<String> annotationList = parseAnnotation(root);
		
		boolean largeResultSet = false;
		String lrs = root.getAttribute("largeResultSet");
		// The target type of a large-result-set relationship is remembered in lrsCollection.
		if(isTrue(lrs))
		{	
			largeResultSet = true;
			//get collection of lrs enabled EntityDefs
			lrsCollection.add(schemaType);
		}
		
		RelationshipDef relationship = new RelationshipDef();
		relationship.setExtension(def.isExtension());
		relationship.setName(name);
		relationship.setJoinTable(joinTable);
		relationship.setCollectionType(collectionType);
		relationship.setOrderBy(orderBy);
		relationship.setInverse(inverse); 
		relationship.setSchemaType(schemaType);
		relationship.setJavaInterface(javaInterface);
		relationship.setAttribute(attribute);
		relationship.setDependent(dependent);
		relationship.setLargeResultSet(largeResultSet);
		
		relationship.setJavadoc(parseJavadoc(root, relationship.getJavadoc()));
		if(annotationList.size() > 0)
		{
			relationship.getAnnotations().addAll(annotationList);
			if(relationship.isExtension())
			{
				relationship.addDefinedAttribute("annotations", "annotations");
			}
		}
		if(relationship.getJavadoc() != null && relationship.getJavadoc().length() > 0)
		{
			if(relationship.isExtension())
			{
				relationship.addDefinedAttribute("javadoc", "javadoc");
			}
		}
		
		String elemColumn = null;
		if(root.hasAttribute("elemColumn"))
		{
			elemColumn = nullEmptyString(root.getAttribute("elemColumn"));
			if(elemColumn != null)
			{
				elemColumn = elemColumn.trim();
			}
			relationship.addDefinedAttribute("elemColumn", elemColumn);
		}
		relationship.setElemColumn(elemColumn);
		
		String refColumn = null;
		if(root.hasAttribute("refColumn"))
		{
			refColumn = nullEmptyString(root.getAttribute("refColumn"));
			if(refColumn != null)
			{
				refColumn = refColumn.trim();
			}
			relationship.addDefinedAttribute("refColumn", refColumn);
		}
		relationship.setRefColumn(refColumn);
		
		String joinColumn = null;
		if(root.hasAttribute("joinColumn"))
		{
			joinColumn = nullEmptyString(root.getAttribute("joinColumn"));
			if(joinColumn != null)
			{
				joinColumn = joinColumn.trim();
			}
			relationship.addDefinedAttribute("joinColumn", joinColumn);
		}
		relationship.setJoinColumn(joinColumn);
		
		String access = null;
		if(root.hasAttribute("access"))
		{
			access = nullEmptyString(root.getAttribute("access"));
			if(access != null)
			{
				access = access.trim();
			}
			relationship.addDefinedAttribute("access", access);
		}
		if(access != null && !access.equals("read") 
				&& !access.equals("read_write")
				&& !access.equals("none"))
		{
			throw new SyntaxError("Access must be read, none or read_write for " + 
					def.getName() + "." + name);
		}
		relationship.setAccess(access);
		
		if(root.hasAttribute("entityRef"))
		{
			isEntityRef = root.getAttribute("entityRef");
			relationship.addDefinedAttribute("entityRef", isEntityRef);
		}
		// entityRef defaults to true when the attribute is absent.
		relationship.setEntityRef(isTrue(isEntityRef));
		
		if(root.hasAttribute("cascadeRefresh"))
		{
			String cascadeRefresh = root.getAttribute("cascadeRefresh");
			if(!isEmpty(cascadeRefresh))
			{
				relationship.setCascadeRefresh(isTrue(cascadeRefresh));
				relationship.addDefinedAttribute("cascadeRefresh", cascadeRefresh);
			}
		}
		
		if(root.hasAttribute("lazyLoaded"))
		{
			String lazyLoaded = root.getAttribute("lazyLoaded");
			if(!isEmpty(lazyLoaded))
			{
				relationship.setLazyLoaded(isTrue(lazyLoaded));
				relationship.addDefinedAttribute("lazyLoaded", lazyLoaded);
			}
		}
		
		
		String isSpecification = null;
		if(root.hasAttribute("isSpecification"))
		{
			isSpecification = root.getAttribute("isSpecification");
		}
		
		// An explicit isSpecification wins; without it, a relationship named specification is
		// treated as a specification relationship.
		if(!isEmpty(isSpecification))
		{
			relationship.setSpecRelationship(isTrue(isSpecification));
			relationship.addDefinedAttribute("isSpecification", isSpecification);
		}
		else if(name.equals("specification"))
		{
			relationship.setSpecRelationship(true);
		}
		
		isDerived = root.getAttribute("derived");
		// isTrue maps a missing derived attribute to false.
		relationship.setDerived(isTrue(isDerived));
		
		def.getRelationships().add(relationship);
	}
	
	/**
	 * A fetch group without a name is ignored. A group name already used in the entity, or an
	 * attribute that getFetchGroup reports for another group, is a SyntaxError; attribute names
	 * come from the text of each attribute descendant.
	 */
	protected void parseFetchGroup(EntityDef def, Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		
		if(name == null || name.length() == 0)
		{
			return;
		}
		
		if(def.getCustomFetchGroup(name) != null)
		{
			System.err.println("ERROR: Duplicated Fetch Group " + name + " defined in " + def.getSchemaType());
			throw new SyntaxError("Duplicated Fetch Group " + name + " defined in " + def.getSchemaType()); 
		}
		
		FetchGroupDef fetchGroup = new FetchGroupDef();
		fetchGroup.setName(name);
		
		NodeList attributes = root.getElementsByTagName("attribute");
		for(int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++)
		{
			Element attribute = (Element)attributes.item(attrIndex);
			String attributeName = textValue(attribute);
			FetchGroupDef otherFg = def.getFetchGroup(attributeName);
			if(otherFg != null)
			{
				String msg = "Attribute " + attributeName + " has been added to Fetch Group " + 
						otherFg.getName() + " so it can't be added to another " +
								"Fetch Group " + name + " in entity " + def.getSchemaType();
				System.err.println("ERROR:  " + msg);
				throw new SyntaxError(msg); 
			}
			fetchGroup.getAttributes().add(attributeName);
		}
		
		def.getFetchGroups().add(fetchGroup);
	}
	
	/**
	 * A unique index without a name is ignored; the attribute names come from the text of each
	 * attribute descendant in document order.
	 */
	protected void parseUniqueIndex(EntityDef def, Element root) throws SyntaxError 
	{
		String name = root.getAttribute("name");
		
		if(name == null || name.length() == 0)
		{
			return;
		}
		
		UniqueIndexDef uniqueIndex = new UniqueIndexDef();
		uniqueIndex.setName(name);
		
		NodeList attributes = root.getElementsByTagName("attribute");
		for(int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++)
		{
			Element attribute = (Element)attributes.item(attrIndex);
			String attributeName = textValue(attribute);
			uniqueIndex.getAttributes().add(attributeName);
		}
		
		def.setUniqueIndex(uniqueIndex);
	}
	
	/**
	 * The identifier lists the text of each attribute descendant; an element without any gives an
	 * empty identifier, which completeIdentifierFields later fills.
	 */
	protected void parseIdentifier(EntityDef def, Element root) throws SyntaxError
	{
		IdentifierDef identifierDef = new IdentifierDef();
		NodeList attributes = root.getElementsByTagName("attribute");
		for(int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++)
		{
			Element attribute = (Element)attributes.item(attrIndex);
			String attributeName = textValue(attribute);
			identifierDef.getAttributes().add(attributeName);
		}
		def.setIdentifier(identifierDef);
	}
	
	/**
	 * signature is required. body is required unless the entity has a custom implementation class,
	 * in which case a missing body leaves it null; parseEntity sets that class from the entity's
	 * attributes before it reads child elements, which this check relies on. A method with the
	 * same name is updated in place, so annotations accumulate and javadoc is appended while
	 * signature and body are replaced.
	 */
	protected void parseMethod(EntityDef def, Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		List<String> annotationList = parseAnnotation(root);
		
		NodeList signatures = root.getElementsByTagName("signature");
		if(signatures.getLength() > 0)
		{
			Element node = (Element)signatures.item(0);
			String signature = textValue(node);
			String body = null;
			
			NodeList bodies = root.getElementsByTagName("body");
			if(bodies.getLength() > 0)
			{
				Element bodyElem = (Element)bodies.item(0);
				body = textValue(bodyElem);
			}
			else
			{
				if(def.getCustomImplementationClass() == null)
				{
					System.err.println("ERROR: " + def.getJavaInterface() + 
							"." + name + ":");
					System.err.println("       method missing element 'body'");        
					throw new SyntaxError("/package/entity/method/body");    
				}

			}
			
			MethodDef method = def.getMethod(name);
			if(method == null)
			{
				method = new MethodDef();
				method.setName(name);
				def.getMethods().add(method);
			}
			
			method.getAnnotations().addAll(annotationList);
			method.setSignature(signature);
			method.setBody(body);
			method.setJavadoc(parseJavadoc(root, method.getJavadoc()));
			if(def.isExtension())
			{
				def.addDefinedElement("method", method);
			}
		}
		else
		{
			System.err.println("ERROR: " + def.getJavaInterface() + 
					"." + name + ":");
			System.err.println("       method missing element 'signature'");        
			throw new SyntaxError("/package/entity/method/signature");    
		}
	}
	
	/**
	 * Registers a manager under its Java interface, with constructor arguments from every
	 * constructorArgument descendant in document order. Two managers for one interface are a
	 * SyntaxError when both or neither report isEJB; one that reports isEJB replaces a stored one
	 * that does not, and one that does not is dropped when the stored one does.
	 */
	protected void parseManager(Element root) throws SyntaxError
	{
		String javaClass = root.getAttribute("class");
		String javaIntf = root.getAttribute("interface");
		String ejb = root.getAttribute("ejbJndiName");
		// An empty JNDI name is stored as null.
		if(ejb == null || ejb.length() == 0)
		{
			ejb = null;
		}
		
		System.out.println("Parse manager: " + javaClass);
		String generateEjbClass = root.getAttribute("generateEjbClass");
		boolean isGenerateEjbClass = isTrue(generateEjbClass);
		
		ClassDef def = new ClassDef();
		String sourceURI = root.getOwnerDocument().getDocumentURI();
		def.setSourceURI(sourceURI);
		def.setJavaClass(javaClass);
		def.setJavaInterface(javaIntf);
		def.setEjbJndiName(ejb);
		def.setGenerateEjbClass(isGenerateEjbClass);
		
		NodeList args = root.getElementsByTagName("constructorArgument");
		for (int argIndex = 0; argIndex < args.getLength(); argIndex++)
		{
			Element node = (Element)args.item(argIndex);
			String argType = node.getAttribute("type");
			String argName = node.getAttribute("name");
			
			AttributeDef argDef = new AttributeDef();
			argDef.setName(argName);
			argDef.setJavaType(argType);
			def.getCtorArgs().add(argDef);
		}
		
		ClassDef existingMgr = metadata.getManager(def.getJavaInterface());
		if(existingMgr == null)
		{
			metadata.addManager(def.getJavaInterface(), def);
		}
		else if((existingMgr.isEJB() && def.isEJB())
				|| (!existingMgr.isEJB() && !def.isEJB()))
		{
			System.err.println("ERROR: Duplicated Manager " + def.getJavaInterface());
			throw new SyntaxError("manager");
		}
		else if(!existingMgr.isEJB() && def.isEJB())
		{
			metadata.addManager(def.getJavaInterface(), def);
		}
	}
	
	/**
	 * Keeps one GeneratorDef per name. A later declaration overwrites the stored settings when its
	 * priority is at least the stored one and is ignored when lower: priorities 2 then 2 keep the
	 * second, 3 then 1 keep the first. initialValue and allocationSize change only when given.
	 */
	protected void parseGenerator(Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		String sequence = root.getAttribute("sequence");
		String initialValue = root.getAttribute("initialValue");
		String allocationSize = root.getAttribute("allocationSize");
		String priorityStr = root.getAttribute("priority");
		int priority = 0;
		if(!isEmpty(priorityStr))
		{
			priority = Integer.parseInt(priorityStr);
		}
		
		System.out.println("Parse generator: " + name);
		GeneratorDef def = metadata.getGenerator(name);
		if(def == null)
		{
			def = new GeneratorDef();
		}
		else if(def.getPriority() > priority)
		{
			return;
		}
		
		def.setName(name);
		def.setPriority(priority);
		def.setSequence(sequence);
		
		if(!isEmpty(initialValue))
		{
			def.setInitialValue(Long.valueOf(initialValue));
		}
		
		if(!isEmpty(allocationSize))
		{	
			def.setAllocationSize(Long.valueOf(allocationSize));
		}
		
		metadata.addGenerator(def);
	}
	
    /**
     * Checks that the enum type exists and lists the value; either failure prints a message naming
     * the transition and throws a SyntaxError.
     */
    protected EnumDef resolveEnum(String enumType, String enumValue, String transitionName)
    	throws SyntaxError
    {
    	EnumDef def = findEnumDef(enumType);
    	if (def == null)
    	{
    		System.err.println("ERROR: Enum " + enumType + " was not defined for transition " + transitionName);
    		throw new SyntaxError("/package/transition/businessAction/type");
    	}

    	if (!def.getValues().contains(enumValue))
    	{
    		System.err.println("ERROR: Enum " + enumType + " do not have the value " + enumValue + " specified in Transition " + transitionName);
    		throw new SyntaxError("/package/transition/businessAction/type");
    	}
    	
    	return def;
    }
    
    /**
     * Tries the location as given, relative to the working directory or absolute, then relative to
     * each search directory; the first existing file wins. inputSearchPath was refilled from a
     * HashSet, so the order of directories is not fixed.
     */
    protected File findSchemaLocation(String schemaLocation)
    {
    	File file = new File(schemaLocation);
    	if (file.exists())
    		return file;
    	Iterator<String> it = inputSearchPath.iterator();
    	while (it.hasNext())
    	{
    		String dir = it.next();
    		file = new File(dir, schemaLocation);
    		if (file.exists())
    			return file;
    	}
    	return null;
    }
    
    /**
     * Two full passes over the referenced schemas: the first turns simple types into enums and the
     * second turns complex types into entities, so when parseElement resolves an element's type
     * every enum of every schema is already known. This parser does not validate.
     */
    protected void parseSchemas() throws SyntaxError
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db;
        try
        {
            db = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException x)
        {
            System.err.println(x.toString());
            return;
        }
        
        // enum first
        parseSchema(db, true);

        // types second
        parseSchema(db, false);
    }
    
    protected EntityDef findEntityDef(String schemaType)
    {
    	return metadata.getEntity(schemaType);
    }
    
    /**
     * Loads the extension definitions.
     * 
     * @param schemaType
     * @return the extension definition, or null
     */
    protected EntityDef findExtensionDef(String schemaType)
    {
    	return metadata.getExtension(schemaType);
    }
    
    protected EnumDef findEnumDef(String schemaType)
    {
    	return metadata.getEnumDef(schemaType);
    }
    
    /**
     * A schema whose file is not found only warns; read and parse errors are printed and the next
     * schema is tried.
     */
    protected void parseSchema(DocumentBuilder db, boolean simpleType) throws SyntaxError
    {
    	Iterator<SchemaDef> it = inputSchemas.iterator();
    	while (it.hasNext())
    	{
    		SchemaDef schema = it.next();

    		String schemaLocation = schema.getSchemaLocation();
    		File file = findSchemaLocation(schemaLocation);
    		if (file == null)
    		{
    			System.err.println("WARNING: " + schemaLocation + " schema file is not found");
    			continue;
    		}

    		System.out.println("reading " + file.getPath() + " for parsing enum: " + simpleType);
    		
    		try
    		{
    			Document doc = db.parse(file);
    			if(simpleType)
    			{
    				parseSchemaForSimpleType(schema, doc.getDocumentElement());
    			}
    			else
    			{
    				parseSchemaForComplexType(schema, doc.getDocumentElement());
    			}
    		}
    		catch (IOException x)
    		{
    			System.err.println(x.toString());
    		}
    		catch (SAXException x)
    		{
    			System.err.println(x.toString());
    		}
    	}
    }
    
    protected void parseSchemaForSimpleType(SchemaDef schema, Element root) throws SyntaxError
    {
		// getElementsByTagNameNS finds simpleType elements at any depth, not only top-level
		// declarations.
		NodeList types = root.getElementsByTagNameNS(XS, "simpleType");
		for (int t = 0; t < types.getLength(); t++)
		{
			Element simpleType = (Element)types.item(t);
			parseSimpleType(schema, simpleType);
		}
    }
    
    protected void parseSchemaForComplexType(SchemaDef schema, Element root) throws SyntaxError
    {
    	// Complex types at any depth are visited, in document order.
    	NodeList types = root.getElementsByTagNameNS(XS, "complexType");
		for (int t = 0; t < types.getLength(); t++)
		{
			Element complexType = (Element)types.item(t);
			parseComplexType(schema, complexType);
		}
    }

	/**
	 * Single-pass variant that handles a schema's simple types and then its complex types.
	 */
	protected void parseSchema(SchemaDef schema, Element root) throws SyntaxError
	{
		NodeList types = root.getElementsByTagNameNS(XS, "simpleType");
		for (int t = 0; t < types.getLength(); t++)
		{
			Element simpleType = (Element)types.item(t);
			parseSimpleType(schema, simpleType);
		}
		
		types = root.getElementsByTagNameNS(XS, "complexType");
		for (int t = 0; t < types.getLength(); t++)
		{
			Element complexType = (Element)types.item(t);
			parseComplexType(schema, complexType);
		}
	}
	
	/**
	 * The schema type key is the prefix the input document used for this namespace plus the type
	 * name; prefix inv and type Party give inv:Party, the form package documents use. A direct
	 * model group child makes an entity from the listed elements, complexContent makes an entity
	 * with a base type, and simpleContent makes an enum. An existing definition is reused, so a
	 * type met more than once is merged.
	 */
	protected void parseComplexType(SchemaDef schema, Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		boolean abstractBool = isTrue(root.getAttribute("abstract"));
		
		String schemaType = schema.getPrefix() + ":" + name;
		NodeList nodes = root.getChildNodes();
		for (int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI()))
			{
		    	if ("sequence".equals(node.getLocalName()) || 
		    			"choice".equals(node.getLocalName()) ||
		    			"all".equals(node.getLocalName()))
		    	{
		    		EntityDef def = findEntityDef(schemaType);
		    		if (def == null)
		    		{
		    			def = new EntityDef();
		    			String sourceURI = root.getOwnerDocument().getDocumentURI();
		    			def.setSourceURI(sourceURI);
		    			def.setSchemaType(schemaType);
		    			metadata.addEntity(schemaType, def);
		    		}
		    		def.setName(name);
		    		parseElements(def, (Element)node);
		    		def.setAbstract(abstractBool);
		    		// parseAnnotation prepends the previous documentation unless it equals the new
		    		// text, so a type parsed twice does not repeat its documentation.
		    		def.setJavadoc(parseAnnotation(root, def.getJavadoc()));
		    	}
		    	else if ("complexContent".equals(node.getLocalName()))
		    	{
		    		EntityDef def = findEntityDef(schemaType);
		    		if (def == null)
		    		{
		    			def = new EntityDef();
		    			String sourceURI = root.getOwnerDocument().getDocumentURI();
		    			def.setSourceURI(sourceURI);
		    			def.setSchemaType(schemaType);
		    			metadata.addEntity(schemaType, def);
		    		}
		    		def.setName(name);
		    		parseComplexContent(def, (Element)node);
					def.setAbstract(abstractBool);
		    		def.setJavadoc(parseAnnotation(root, def.getJavadoc()));
		    	}
		    	else if ("simpleContent".equals(node.getLocalName()))
		    	{
		    		EnumDef def = findEnumDef(schemaType);
		    		if (def == null)
		    		{
		    			def = new EnumDef();
		    			def.setSourceURI(root.getOwnerDocument().getDocumentURI());
		    			def.setSchemaType(schemaType);
		    			metadata.addEnum(def);
		    		}
		    		
		    		def.setName(name);
		    		parseSimpleContent(def, (Element)node);
		    		def.setJavadoc(parseAnnotation(root, def.getJavadoc()));
		    	}
			}
		}
	}
	
	/**
	 * Each simple type becomes an EnumDef keyed prefix:name whose values come from its enumeration
	 * facets.
	 */
	protected void parseSimpleType(SchemaDef schema, Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		String schemaType = schema.getPrefix() + ":" + name;
		
		EnumDef def = findEnumDef(schemaType);
		if (def == null)
		{
			def = new EnumDef();
			def.setSourceURI(root.getOwnerDocument().getDocumentURI());
			def.setSchemaType(schemaType);
			metadata.addEnum(def);
		}
		
		def.setName(name);
		parseSimpleContent(def, root);
		def.setJavadoc(parseAnnotation(root, def.getJavadoc()));
	}
	
	/**
	 * Uses the first xs:extension anywhere below; its base attribute becomes the base type as
	 * written, for example inv:Base, and elements in its direct model groups become this type's
	 * own fields. Content without an extension only warns and leaves the base type unset.
	 */
	protected void parseComplexContent(EntityDef def, Element root) throws SyntaxError
	{
		NodeList extensions = root.getElementsByTagNameNS(XS, "extension");
    	if (extensions.getLength() == 0)
    	{
    		System.err.println("WARNING: " + def.getSchemaType() + " complexContent has no extension");
    		return;
    	}
    	
    	Element extension = (Element)extensions.item(0);
    	String baseType = extension.getAttribute("base");
    	def.setBaseType(baseType);
    	
		NodeList nodes = extension.getChildNodes();
		for (int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI())
			    	&& ("sequence".equals(node.getLocalName())
			    			|| "choice".equals(node.getLocalName())
			    			|| "all".equals(node.getLocalName())))
				{
					parseElements(def, (Element)node);
				}
		}
	}
	
	/**
	 * Only direct xs:element children of the group are parsed; nested groups are not visited.
	 */
	protected void parseElements(EntityDef def, Element root) throws SyntaxError
	{
		NodeList nodes = root.getChildNodes();
		for (int n = 0; n < nodes.getLength(); n++)
		{
			Node node = nodes.item(n);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI())
					&& "element".equals(node.getLocalName()))
			{
				parseElement(def, (Element)node);
			}
		}
	}

    /**
     * Maps built-in XML Schema type names written with the xs prefix to Java types; any other name
     * returns null, which parseElement resolves as an enum or a relationship. xs:int becomes the
     * boxed java.lang.Integer only when minOccurs parses to 0, so an optional int can hold null; a
     * missing or unparseable minOccurs counts as 1 and gives int. Example: xs:int with 0 gives
     * java.lang.Integer, with an empty value gives int.
     */
    public static String toJavaType(String schemaType, String minOccurs)
    {
        String javaType = null;
        
        if (schemaType.equals("xs:string"))
            javaType = "java.lang.String";
        else if (schemaType.equals("xs:int"))
        {
            int minOccursInt = 1;
            if (minOccurs != null && !"".equals(minOccurs.trim()))
            {
                try
                {
                    minOccursInt = Integer.parseInt(minOccurs.trim());
                }
                catch(NumberFormatException nfe)
                {
                    // Not interested.
                }
            }
            if (minOccursInt == 0)
                javaType = "java.lang.Integer";
            else
                javaType = "int";
        }
        else if (schemaType.equals("xs:long"))
            javaType = "long";
        else if (schemaType.equals("xs:short"))
            javaType = "short";
        else if (schemaType.equals("xs:float"))
            javaType = "float";
        else if (schemaType.equals("xs:double"))
            javaType = "double";
        else if (schemaType.equals("xs:decimal"))
            javaType = "java.math.BigDecimal";
        else if (schemaType.equals("xs:integer"))
            javaType = "java.math.BigInteger";
        else if (schemaType.equals("xs:boolean"))
            javaType = "boolean";
        else if (schemaType.equals("xs:byte"))
            javaType = "byte";
        else if (schemaType.equals("xs:hexBinary"))
            javaType = "byte[]";
        else if (schemaType.equals("xs:date") ||
                 schemaType.equals("xs:dateTime") ||
                 schemaType.equals("xs:time"))
            javaType = "java.util.Date";
        
        return javaType;
    }
	/**
	 * Classifies one xs:element: a built-in or enum type makes an attribute, any other type makes
	 * a composite relationship to that type. An element without a type attribute uses an inline
	 * simpleType restriction, whose base gives the type and whose length or maxLength facet gives
	 * the maximum length, maxLength winning when both exist. An inline complexType, or no type
	 * information at all, is a SyntaxError.
	 */
	protected void parseElement(EntityDef def, Element root) throws SyntaxError
	{
		String name = root.getAttribute("name");
		String defaultValue = root.getAttribute("default");
		String type = root.getAttribute("type");
		String minOccurs = root.getAttribute("minOccurs");
		String maxOccurs = root.getAttribute("maxOccurs");
		long maxLength = 0;
	
		if(type == null || type.length() == 0)
		{
		    NodeList simpleTypes = root.getElementsByTagNameNS(XS, "simpleType");
		    if (simpleTypes.getLength() > 0)
		    {
		    	Element simpleType = (Element)simpleTypes.item(0);
			
		    	NodeList restrictions = simpleType.getElementsByTagNameNS(XS, "restriction");
		    	if (restrictions.getLength() > 0)
		    	{
		    		Element restriction = (Element)restrictions.item(0);
		    		type = restriction.getAttribute("base");
				
		    		if (type != null && type.length() > 0)
		    		{
		    			NodeList lengths = restriction.getElementsByTagNameNS(XS, "length");
		    			if (lengths.getLength() > 0)
		    			{
		    				Element length = (Element)lengths.item(0);
		    				maxLength = Long.parseLong(length.getAttribute("value"));
		    			}
				
		    			lengths = restriction.getElementsByTagNameNS(XS, "maxLength");
		    			if (lengths.getLength() > 0)
		    			{
		    				Element length = (Element)lengths.item(0);
		    				maxLength = Long.parseLong(length.getAttribute("value"));
		    			}
		    		}
		    	}
		    }
		    else
		    {
		        NodeList complexTypes = root.getElementsByTagNameNS(XS, "complexType");
		        if (complexTypes.getLength() > 0)
		        {
			    	System.err.println("WARNING: entity " + def.getSchemaType() + " attribute " + name + " cannot embed a complexType - it must reference a named type");
					throw new SyntaxError("entity " + def.getSchemaType() + " attribute " + name + " cannot embed a complexType - it must reference a named type" );
				}
			    else
		        {
			    	System.err.println("WARNING: entity " + def.getSchemaType() + " attribute " + name + " has no type");
					throw new SyntaxError("entity " + def.getSchemaType() + " attribute " + name + " has no type" );
				}
		    }
		}
		
		String javaType = toJavaType(type, minOccurs);		
		if(javaType == null)
		{
			// An enum keeps its schema type name as the Java type for now; parseEnumAttributes
			// later replaces it with the enum's Java class name.
			EnumDef enumType = findEnumDef(type);
			if(enumType != null)
			{
				javaType = type;
			}
		}
		
		if (javaType != null)
		{	
			AttributeDef attr = def.getAttribute(name);
			if(attr == null)
			{
				attr = new AttributeDef();
				attr.setName(name);
				// The default value is set only when the attribute is created, so a later
				// declaration of the same name does not change it.
				attr.setDefaultValue(defaultValue);
				
				def.getAttributes().add(attr);
			}
			
			attr.setJavaType(javaType);
			
			// An empty minOccurs or maxOccurs leaves the stored value as it was.
			if (minOccurs.length() > 0)
			{
				attr.setMinOccurs(Integer.parseInt(minOccurs));
			}
			
			if (maxOccurs.length() > 0)
			{
				attr.setMaxOccurs(Integer.parseInt(maxOccurs));
			}

		    if (maxLength > 0)
		    {
		        attr.setMaxLength(maxLength);
		    }
		    
			attr.setJavadoc(parseAnnotation(root, attr.getJavadoc()));
		}
		else
		{ 
			RelationshipDef rel = def.getRelationship(name);		
			if (rel == null)
			{
				rel = new RelationshipDef();
				rel.setName(name);
				def.getRelationships().add(rel);
			}
			rel.setSchemaType(type);
			// Element-declared relationships are marked composite, unlike those from relationship
			// elements in package documents.
			rel.setComposite(true);
		}
	}
	
	/**
	 * Reads enumeration values from the first restriction and appends only values not yet present,
	 * so parsing the same schema twice does not duplicate them. A base other than xs:string only
	 * warns.
	 */
	protected void parseSimpleContent(EnumDef def, Element root) throws SyntaxError
	{
		NodeList restrictions = root.getElementsByTagNameNS(XS, "restriction");
		if (restrictions.getLength() == 0)
		{
			System.err.println("WARNING: " + def.getSchemaType() + " enum has no restriction");
			return;
		}
	
		Element restriction = (Element)restrictions.item(0);
		String baseType = restriction.getAttribute("base");
		if (baseType != null && baseType.length() > 0 && !baseType.equals("xs:string"))
		{
			System.err.println("WARNING: " + def.getSchemaType() + " enum is not a restriction of xs:string");
		}
		
		NodeList nodes = restriction.getElementsByTagNameNS(XS, "enumeration");
		for (int n = 0; n < nodes.getLength(); n++)
		{
			Element enumElement = (Element)nodes.item(n);
			String value = enumElement.getAttribute("value");
			if (value != null && !def.getValues().contains(value))
				def.getValues().add(value);
		}
	}
	
	/**
	 * Concatenates the text of every xs:documentation under the element's direct xs:annotation
	 * children, then puts the previous text in front unless the two are equal. With previous Doc
	 * and new Doc the result stays Doc; with A and B it becomes AB; with no previous text only the
	 * new text is returned.
	 */
	protected String parseAnnotation(Element root, String prepend) throws SyntaxError
	{
		StringBuffer result = new StringBuffer();
		NodeList nodes = root.getChildNodes();
		for (int nodeIndex = 0; nodeIndex < nodes.getLength(); nodeIndex++)
		{
			Node node = nodes.item(nodeIndex);
			if (node.getNodeType() == Node.ELEMENT_NODE
					&& XS.equals(node.getNamespaceURI())
					&& "annotation".equals(node.getLocalName()))
			{
				Element annotation = (Element)node;
				NodeList docs = annotation.getElementsByTagNameNS(XS, "documentation");
				for (int docIndex = 0; docIndex < docs.getLength(); docIndex++)
				{
					Element doc = (Element)docs.item(docIndex);
					result.append(textValue(doc));
				}
			}
		}
		
		if(prepend != null && !prepend.equals(result.toString()))
		{
			return prepend + result.toString();
		}
		else
		{
			return result.toString();
		}
	}
	
	/**
	 * Starts from the previous text, or empty when null, and appends a line separator plus the
	 * text of each direct javadoc child, matched by local name, so a definition mentioned in
	 * several documents gathers all their javadoc. With no javadoc child the previous text is
	 * returned unchanged.
	 */
	protected String parseJavadoc(Element root, String prepend) throws SyntaxError
	{
		StringBuffer result = new StringBuffer(prepend != null ? prepend : "");
		NodeList nodes = root.getChildNodes();
		for (int nodeIndex = 0; nodeIndex < nodes.getLength(); nodeIndex++)
		{
			Node node = nodes.item(nodeIndex);
			if(node.getNodeType() == Node.ELEMENT_NODE 
					&& "javadoc".equals(node.getLocalName()))
			{
				Element doc = (Element)node;
				result.append(NEW_LINE).append(textValue(doc));
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Any attribute of a declared entity whose Java type still contains a colon holds a schema
	 * enum name from parseElement. It is replaced by that enum's Java class name and flagged as an
	 * enum attribute; for example inv:Status becomes the enumType of the inv:Status definition. An
	 * unknown enum clears the Java type to null.
	 */
	protected void parseEnumAttributes()
	{
		for (EntityDef entity : metadata.getEntities().values())
		{
			if (entity.isDeclared())
			{
				for (AttributeDef attribute : entity.getAttributes())
				{
					if (attribute.getJavaType() != null && attribute.getJavaType().indexOf(":") > -1)
					{
						EnumDef enumDef = findEnumDef(attribute.getJavaType());
						if (enumDef != null)
						{
							String enumType = enumDef.getEnumType();
							attribute.setJavaType(enumType);
							attribute.setEnumAttr(true);
						}
						else
						{
							attribute.setJavaType(null);
						}
					}
				}
			}
		}
	}
	
	protected void pluginRelationships() throws SemanticError
	{
		capabilityManager.pluginRelationships(metadata, config);
	}
	
	/**
	 * Resolves the relationships of declared entities only; relationships of other entities keep
	 * their unresolved state.
	 */
	protected void analyzeRelationships() throws SemanticError
	{
		Iterator<EntityDef> it = metadata.getEntities().values().iterator();
		while (it.hasNext())
		{
			EntityDef def = it.next();
			if (def.isDeclared())
			{
				System.out.println("analyze relationship for " + def.getName());
                Iterator<RelationshipDef> rIt = def.getRelationships().iterator();
				while (rIt.hasNext())
				{
					RelationshipDef rel = rIt.next();
					analyzeRelationship(rel);
				}
			}
		}
	}
	
	/**
	 * Every entity in the map, declared or not, must have a Java interface; the first one without
	 * it stops the run. Column names are then checked per entity.
	 */
	protected void validateEntities() throws SemanticError
	{
		Collection<EntityDef> entities = metadata.getEntities().values();
		for (EntityDef entity : entities) {
			if(isEmpty(entity.getJavaInterface())) {
				String error = entity.getName() + " does not have Java Interface defined in the *-entities.xml file.";
				System.err.println("ERROR: Entity  " + error);
				throw new SemanticError(error);
			}
			validateColumnNames(entity);
		}
	}

	/**
	 * Validates that the entity has no duplicated column names, counting
	 * both the attribute columns and the init tracked columns.
	 * 
	 * @param entity
	 * @throws SemanticError
	 */
	protected void validateColumnNames(EntityDef entity) throws SemanticError {
		if(entity == null) {
			return;
		}
		Set<String> names = new HashSet<String>();
		Collection<AttributeDef> attrs = entity.getAttributes();
		for(AttributeDef attr : attrs) {
			String name = attr.getName();
			// An explicit column name takes the place of the attribute name. Example: an attribute
			// label with column name code and a second attribute named code clash on code; the
			// comparison is case-sensitive.
			if(attr.getColumnName() != null) { //overriden
				name = attr.getColumnName();
			}
			
			if(!isEmpty(name)) {
	            if(names.contains(name)) {
					String error = "Entity " + entity.getName() + " has duplicated column name " + name;
					System.err.println(error);
					throw new SemanticError(error);
				}
				names.add(name);
			}
			
			// Init-tracked columns share the same name space as attribute columns.
			name = attr.getInitTrackedColumnName();
			if(attr.isInitTracked() && !isEmpty(name)) {
	            if(names.contains(name)) {
					String error = "Entity " + entity.getName() + " has duplicated column name " + name;
					System.err.println(error);
					throw new SemanticError(error);
				}
				names.add(name);
			}
		}
	}
	
	/**
	 * Returns at once when both the target entity and the other side are already linked. Otherwise
	 * the target entity is looked up and linked; a missing target is a SemanticError, and an
	 * undeclared target is one too when the relationship uses a join table or has no collection
	 * type. When attribute names a relationship on the target, the two relationships are linked to
	 * each other; a relationship without an attribute name keeps no other side.
	 */
	protected void analyzeRelationship(RelationshipDef rel) throws SemanticError
	{
		if (rel.getOtherEntity() != null
				&& rel.getOtherSide() != null)
		{
			return;
		}
		
		EntityDef otherType = findEntityDef(rel.getSchemaType());
		if (otherType == null)
		{
			System.err.println("ERROR: relationship refers to unknown type " + rel.getSchemaType());
			throw new SemanticError("type not found " + rel.getSchemaType());
		}
		rel.setOtherEntity(otherType);
		if (!otherType.isDeclared()
				&& (rel.getJoinTable() != null || rel.getCollectionType() == null))
		{
			System.err.println("ERROR: relationship refers to undeclared type " + rel.getSchemaType());
			throw new SemanticError("type not declared " + rel.getSchemaType());
		}
		
		String otherAttr = rel.getAttribute();
		if (otherAttr != null && otherAttr.length() > 0)
		{
			RelationshipDef otherRel = otherType.getRelationship(otherAttr);
			if (otherRel == null)
			{
				System.err.println("ERROR: other side of relationship not found " + otherType.getSchemaType() + " " + rel.getAttribute());
				throw new SemanticError("other side of relationship not found " + otherType.getSchemaType() + " " + rel.getAttribute());
			}
	
			otherRel.setOtherSide(rel);
			rel.setOtherSide(otherRel);
		}
	}
	
	/**
	 * Each extension collected by parseEntity is merged into the entity with the same schema type,
	 * looked up directly in the entity map.
	 */
	protected void applyExtensions() throws SemanticError 
	{	
		Set<String> types = metadata.getExtensions().keySet();
		for(String type : types)
		{
			EntityDef extension = metadata.getExtension(type);
			EntityDef entity = metadata.getEntity(type);
			entity.merge(extension);
		}
	}
	
	protected void postProcessMetadata() throws SemanticError
	{
		capabilityManager.postProcessMetadata(metadata, config);
	}
	
	/**
	 * Writes the POMS version output for the configured version.
	 */
	protected void generatePomsVersion() throws SemanticError {
		PomsVersionGenerator gen = new PomsVersionGenerator();
		System.out.println("generating POMS version " + config.pomsVersion);
		gen.generate(config);
	}

	
	/**
	 * Generates only enums declared in a package document, into each output directory the
	 * TargetFileMapper assigns to that enum; a new EnumGenerator is used for each enum.
	 */
	protected void generateEnums() throws SemanticError
	{
		Iterator<EnumDef> it = metadata.getEnums().iterator();
		while (it.hasNext())
		{
			EnumGenerator gen = new EnumGenerator();
			EnumDef def = it.next();
			if (def.isDeclared())
			{
				TargetFileMapper targetFileMapper = config.getTargetFileMapper();
				Collection<File> outputDirectories = targetFileMapper.getOutputDirectories(def);
				if(!outputDirectories.isEmpty()) {
					System.out.println("generating enum " + def.getEnumType());
				}
				for(File outputDirectory : outputDirectories) {
	                gen.generate(def, outputDirectory.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * When a generator class name is configured it is loaded, through the supporting class loader
	 * if one was set, instantiated with its no-argument constructor and cast to EntityGenerator;
	 * any failure becomes a SemanticError. Without a configured name ClassGenerator is used. Any
	 * persistence setting other than EclipseLink-JPA is a SemanticError.
	 */
	protected EntityGenerator createEntityGenerator() throws SemanticError
	{
		if (config.persistence.equals("EclipseLink-JPA"))
		{
			String classname = config.getEntityGeneratorClass();
			if(classname != null)
			{
				try
				{
					Class<?> klass;
					if(loader == null)
					{
						klass = Class.forName(classname);
					}
					else
					{
						klass = Class.forName(classname, true, loader);
					}
					return (EntityGenerator)klass.newInstance();
				}
				catch(Exception e)
				{
					throw new SemanticError("Faile to instantiate the entity generator: " + classname);	
				}
			}
			return new ClassGenerator(metadata, config);
		}
		else
		{
			throw new SemanticError(config.persistence + " persistence not implemented");
		}
	}
	
	protected void generateEntities() throws SemanticError
	{
		generateEntities(null);
	}
	
	/**
	 * Adds demo subclasses first, so they are generated like any other declared entity. For each
	 * declared entity and each of its output directories, the table name, explicit or else the
	 * interface's simple class name, must be at most 30 characters, identifier fields are filled
	 * in, and the generator writes the entity. The directories written to are gathered and passed
	 * on to configuration generation.
	 */
	protected void generateEntities(PomsModuleDescriptor moduleDescriptor) throws SemanticError
	{
		createDemoEntities();
		
		EntityGenerator gen = createEntityGenerator();
		Collection<String> modelOutputDirectories = new HashSet<String>();
		Iterator<EntityDef> it = metadata.getEntities().values().iterator();
		while (it.hasNext())
		{
			EntityDef def = it.next();
			if (def.isDeclared())
			{
				TargetFileMapper targetFileMapper = config.getTargetFileMapper();
				Collection<File> outputDirectories = targetFileMapper.getOutputDirectories(def);
				if(!outputDirectories.isEmpty()) {
					System.out.println("generating entity " + def.getJavaInterface());
				}
				for(File outputDirectory : outputDirectories) {
					String javaInterface = def.getJavaInterface();
					JavaClassName nameHelper = new JavaClassName(javaInterface);
					String intfName = nameHelper.getClassName();
					String tableName = (def.getTableName() == null ? intfName : def.getTableName());
					if (tableName.length() > 30) {
						System.err.println("ERROR: table name longer than 30 characters " + tableName);
						throw new SemanticError("table name longer than 30 characters " + tableName);
					}
					completeIdentifierFields(def);
					gen.generate(def, outputDirectory.getAbsolutePath());
					modelOutputDirectories.add(outputDirectory.getAbsolutePath());
				}
			}
		}
		generateConfigurationFiles(config.outputDir, modelOutputDirectories, moduleDescriptor);
	}
	
	/**
	 * For every declared abstract entity that has no subclass in the model and does not report
	 * isAutoGenSubclass, adds a concrete entity extending it whose schema type, name and interface
	 * carry a Demo suffix; for abstract inv:Shape with interface a.Shape this gives inv:ShapeDemo,
	 * ShapeDemo and a.ShapeDemo. Cloneable is carried over. The new entities are added after the
	 * loop, because adding to the map while iterating its values would break the iterator.
	 */
	protected void createDemoEntities()
	{
		List<EntityDef> demoClasses = new ArrayList<EntityDef>();
		Map<String, EntityDef> entities = metadata.getEntities();
		Iterator<EntityDef> it = entities.values().iterator();
		while (it.hasNext())
		{
			EntityDef def = it.next();
			if (def.isDeclared() && def.isAbstract() && !def.isAutoGenSubclass() && !hasSubclass(def))
			{
				EntityDef demoClass = new EntityDef();
				demoClass.setSourceURI(def.getSourceURI());
				demoClass.setAbstract(false);
				demoClass.setDeclared(true);
				demoClass.setName(def.getName() + "Demo");
				demoClass.setBaseType(def.getSchemaType());
				demoClass.setSchemaType(def.getSchemaType() + "Demo");
				demoClass.setSuperclass(def);
				demoClass.setJavaInterface(def.getJavaInterface() + "Demo");
				if (def.getSuperinterfaces().contains("Cloneable") || def.getSuperinterfaces().contains("java.lang.Cloneable"))
					demoClass.getSuperinterfaces().add("java.lang.Cloneable");
				
				demoClasses.add(demoClass);
			}
		}
		
		for (EntityDef demo : demoClasses)
		{
			metadata.addEntity(demo.getSchemaType(), demo);
		}
	}
	
	/**
	 * Compares each entity's superclass with def by identity; the superclass links come from
	 * processInheritance and template handling.
	 */
	protected boolean hasSubclass(EntityDef def)
	{
		boolean result = false;
		Iterator<EntityDef> it = metadata.getEntities().values().iterator();
		while (it.hasNext())
		{
			EntityDef target = it.next();
			EntityDef parent = target.getSuperclass();
			if (def == parent)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * For each relationship of a declared entity with a resolved target and java.util.ArrayList as
	 * its collection type, derives the column holding the list index when orderBy was not given;
	 * taken together, the two branches below set addOrderBy whenever isCardinalityMany is true.
	 * Relationships without a collection type get no orderBy here.
	 */
	protected void populateOrderByAttribute() throws SemanticError
	{
		Iterator<EntityDef> it = metadata.getEntities().values().iterator();
		while (it.hasNext())
		{
			EntityDef def = it.next();
			if(!def.isDeclared())
			{
				continue;
			}
      		Collection<RelationshipDef> rels = def.getRelationships();
      		for(RelationshipDef rel : rels)
      		{
      			boolean addOrderBy = false;
      			EntityDef otherEntity = rel.getOtherEntity();
      			if(otherEntity == null)
      			{
      				continue;
      			}
      			
      			String collectionType = rel.getCollectionType();
      			if(collectionType != null)
      			{
      				if (!"java.util.ArrayList".equals(rel.getCollectionType())) 
      				{
      					continue;
      				}
      				
      				if(rel.isSingleEnded() && rel.isCardinalityMany())
    				{
      					if(rel.getCollectionType() != null && rel.getJoinTable() != null)
      					{	
        					addOrderBy = true;
      					}
      					else
      					{
      						addOrderBy = true;
      					}
    				}
      				else if((rel.isSingleEnded() || rel.isCardinalityMany())
      						&& !(rel.isSingleEnded()) && rel.isCardinalityMany()) {
      					if(rel.getCollectionType() != null  && rel.getJoinTable() != null)
      					{
      						addOrderBy = true;
      					}
      					else
      					{	
       						addOrderBy = true;
      					}
      				}
      			}
      			
      			if(addOrderBy)
      			{
      				String orderBy = rel.getOrderBy();
      				if(orderBy == null) 
      				{
      					// The default is the lower-cased entity name, the relationship name and
      					// _order joined by underscores; entity Party with relationship contacts
      					// gives party_contacts_order, 20 characters, and a result over 30
      					// characters is a SemanticError.
      					orderBy = def.getName().toLowerCase()+"_"+rel.getName()+"_order";
      					if (orderBy.length() > 30)
      					{
      		    			System.err.println("ERROR: Calculated "+orderBy+" name is longer than 30 characters for " + rel.getName() +" of entity "+ def.getName()+
      		    					" please use \"orderBy\" to specify the attribute name"+
      		    					" for storing the ArrayList index of this relationship.");
      		    			throw new SemanticError("Column name longer than 30 characters " +orderBy);
      					}
      					rel.setOrderBy(orderBy);
      				}
      			}
      		}
		}
	}
	
	/**
	 * Treats dir as the only model output directory and builds no module descriptor.
	 */
	protected void generateConfigurationFiles(String dir) throws SemanticError 
	{
		Collection<String> modelGenerationDirectories = new HashSet<String>();
		modelGenerationDirectories.add(dir);
		generateConfigurationFiles(dir, modelGenerationDirectories, null);
	}
	
	/**
	 * Writes configuration into every output directory of the TargetFileMapper, each told about
	 * all model directories; moduleDescriptor may be null.
	 */
	protected void generateConfigurationFiles(String dir, 
			Collection<String> modelGenerationDirectories,
			PomsModuleDescriptor moduleDescriptor) throws SemanticError
	{
		ConfigurationGenerator generator = new ConfigurationGenerator();
		TargetFileMapper targetFileMapper = config.getTargetFileMapper();
		Collection<File> outputDirectories = targetFileMapper.getOutputDirectories();
		for(File outputDirectory : outputDirectories) {
			generator.generate(outputDirectory.getAbsolutePath(), modelGenerationDirectories, metadata, moduleDescriptor);
		}
	}
	
	protected void generateEntityDescriptors()
	{
		if (config.persistence.equals("EclipseLink-JPA"))
		{
			generateKodoJdoDescriptors();
		}
		else
		{
			System.err.println("ERROR: " + config.persistence + " persistence not implemented");
		}
	}
	
	protected void generateKodoJdoDescriptors()
	{
	}
	
	/**
	 * Writes the Java interface of each declared entity, one per line, to persistence-capable.txt
	 * in the output directory, then creates an empty persistence-aware.txt. If either file cannot
	 * be opened, the error is printed and the method returns.
	 */
	protected void generateMvcSoftJdoDescriptors()
	{
        File out = new File(config.outputDir, "persistence-capable.txt");
        FileOutputStream stream;
        try
        {
            stream = new FileOutputStream(out);
        }
        catch (FileNotFoundException x)
        {
            System.err.println(x.toString());
            return;
        }
        
        PrintWriter writer = new PrintWriter(stream);
        try
        {
            Iterator<EntityDef> it = metadata.getEntities().values().iterator();
            while (it.hasNext())
            {
                EntityDef def = it.next();
                if (def.isDeclared())
                    writer.println(def.getJavaInterface());
            }
		}
		finally
		{
			writer.close();
		}
		
        out = new File(config.outputDir, "persistence-aware.txt");
        try
        {
            stream = new FileOutputStream(out);
        }
        catch (FileNotFoundException x)
        {
            System.err.println(x.toString());
            return;
        }
        
        writer = new PrintWriter(stream);
        writer.close();
	}
	
	protected void generateTypeRegistry() throws SemanticError
	{
		generateTypeRegistry(null);
	}
	        
	/**
	 * Class names produced across all output directories are gathered in one set and registered on
	 * the descriptor when there is one.
	 */
	protected void generateTypeRegistry(PomsModuleDescriptor moduleDescriptor) throws SemanticError
	{
		TypeRegistryGenerator gen = new TypeRegistryGenerator(metadata, config, consumerMap, typeResourceMap, capacityMap);
		TargetFileMapper targetFileMapper = config.getTargetFileMapper();
		Collection<File> outputDirectories = targetFileMapper.getOutputDirectories();
		Collection<String> typeRegistryClasses = new HashSet<String>();
		for (File outputDirectory : outputDirectories) {
			gen.generate(outputDirectory.getAbsolutePath(), typeRegistryClasses);
		}
		if(moduleDescriptor != null) {
			moduleDescriptor.addTypeRegistryClassNames(typeRegistryClasses);
		}
	}
	
	protected void generateInventoryHelper() throws SyntaxError, SemanticError
	{
		generateInventoryHelper(null);
	}
	
	/**
	 * Same pattern as generateTypeRegistry, for persistence helper classes.
	 */
	protected void generateInventoryHelper(PomsModuleDescriptor moduleDescriptor) throws SyntaxError, SemanticError
	{
		PersistenceHelperGenerator gen = new PersistenceHelperGenerator(metadata, config);
		TargetFileMapper targetFileMapper = config.getTargetFileMapper();
		Collection<File> outputDirectories = targetFileMapper.getOutputDirectories();
		Collection<String> persistenceHelperClasses = new HashSet<String>();
		for (File outputDirectory : outputDirectories) {
			gen.generate(outputDirectory.getAbsolutePath(), persistenceHelperClasses);
		}
		if(moduleDescriptor != null) {
			moduleDescriptor.addPersistenceHelperClassNames(persistenceHelperClasses);
		}
	}
	
	/**
	 * Generates EJB classes for the registered managers into every output directory.
	 */
	protected void generateEjbClasses() throws SyntaxError
	{
		EjbGenerator gen = new EjbGenerator(config, metadata.getManagers());
		TargetFileMapper targetFileMapper = config.getTargetFileMapper();
		Collection<File> outputDirectories = targetFileMapper.getOutputDirectories();
		for (File outputDirectory : outputDirectories) {
			gen.generate(outputDirectory.getAbsolutePath());
		}
	}
	
	/**
	 * Writes the unique index script for all entities into every output directory.
	 */
	protected void generateUniqueIndexScript()
	{
		UniqueIndexScriptGenerator gen = new UniqueIndexScriptGenerator(config, metadata.getEntities());
		TargetFileMapper targetFileMapper = config.getTargetFileMapper();
		Collection<File> outputDirectories = targetFileMapper.getOutputDirectories();
		for (File outputDirectory : outputDirectories) {
			gen.generate(outputDirectory.getAbsolutePath());
		}
	}
	
	/**
	 * Adds a weak reference attribute plus hidden helper attributes named with Class and Ref
	 * appended, both typed String here, and sets no column names.
	 */
	private void addWeakReference(EntityDef entityDef, String weakReferenceName)
	{
		AttributeDef requiredAttr = new AttributeDef();
		requiredAttr.setWeakReference(true);
		requiredAttr.setName(weakReferenceName);
		requiredAttr.setJavaType(AttributeDef.WEAK_REFERENCE_TYPE);
		entityDef.getAttributes().add(requiredAttr);
		
		AttributeDef classAttr = new AttributeDef();
		classAttr.setName(weakReferenceName + "Class");
		classAttr.setJavaType("java.lang.String");
		classAttr.setHidden(true);
		entityDef.getAttributes().add(classAttr);
		
		AttributeDef refAttr = new AttributeDef();
		refAttr.setName(weakReferenceName + "Ref");
		refAttr.setJavaType("java.lang.String");
		refAttr.setHidden(true);
		entityDef.getAttributes().add(refAttr);
	}
	
	/**
	 * Adds get and set methods named after methodName whose bodies return null or return at once,
	 * so the accessors still exist on the entity when the unit entity is missing from the model.
	 */
	private void addStubbedOutMethods(EntityDef entityDef, String methodName)
	{	
		MethodDef getMethod = new MethodDef();
		getMethod.setName("get" + methodName);
		getMethod.setSignature("oracle.communications.inventory.api.Persistent " + 
				  "get" + methodName + "()");
		getMethod.setBody(" return null; // this is stubbed out method and not functional.");
		getMethod.setJavadoc("Get the " + methodName + " item, but this will always return null " 
																  + "because the " + methodName + " table does not exist." );
		entityDef.getMethods().add(getMethod);
		
		MethodDef setMethod = new MethodDef();
		setMethod.setName("set" + methodName);
		setMethod.setSignature("void " + 
				  "set" + methodName + "(oracle.communications.inventory.api.Persistent entity)");
		setMethod.setBody(" return; // this is stubbed out method and not functional.");
		setMethod.setJavadoc("Set the " + methodName + " item, but this is stubbed out and will just " 
				  + "return because the " + methodName + " table does not exist." );
		entityDef.getMethods().add(setMethod);
	}
	
	/**
	 * For each CapacityDef, provided and required entities get a specification relationship to
	 * fixed specification types; an entry without a provided entity goes no further. Unit and unit
	 * specification entities found in the model gain the capacity unit interface, isCapacityUnit
	 * and capacityUnitAmount attributes, a capacityUnitOfMeasure relationship and
	 * get/setCapacityAmount methods. The consumption entity gets a capacityUnit weak reference
	 * when the unit exists and stub accessors when it does not. Each listed controller must exist.
	 */
	private void parseAdditionalCapacityInfo() throws SyntaxError
	{	
		String javaInterfacePrefix = "oracle.communications.inventory.api.entity.";
		String unitJavaInterfacePrefix = "oracle.communications.inventory.api.entity.common.capacity.CapacityUnit";
		String unitSpecJavaInterfacePrefix = "oracle.communications.inventory.api.entity.common.capacity.CapacityUnitSpecification";
		String controllerJavaInterfacePrefix = "oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController";
		EntityDef consumption = null;
		Set<String> capacityKeys = capacityMap.keySet();
		Iterator<String> i = capacityKeys.iterator();
		while(i.hasNext())
		{	
			String entity = i.next();
			CapacityDef capacityDef = capacityMap.get(entity);
			String entityPrefix = capacityDef.getPrefix();
			consumption = capacityDef.getConsumption();
			
			EntityDef providedDef = capacityDef.getProvided();
			if(providedDef != null)
			{
				RelationshipDef providedToSpecificationRelDef = new RelationshipDef();
				providedToSpecificationRelDef.setName("specification");
				providedToSpecificationRelDef.setCollectionType(null);
				providedToSpecificationRelDef.setInverse(false);
				providedToSpecificationRelDef.setSchemaType("srm:CapacityProvidedSpecification");
				providedToSpecificationRelDef.setJavaInterface(null);
				providedToSpecificationRelDef.setAttribute(null);
				providedToSpecificationRelDef.setDependent(false);
				providedToSpecificationRelDef.setSpecRelationship(true);
				providedDef.getRelationships().add(providedToSpecificationRelDef);
			}
			
			EntityDef requiredDef = capacityDef.getRequired();
			if(requiredDef != null)
			{
				RelationshipDef requiredToSpecificationRelDef = new RelationshipDef();
				requiredToSpecificationRelDef.setName("specification");
				requiredToSpecificationRelDef.setCollectionType(null);
				requiredToSpecificationRelDef.setInverse(false);
				requiredToSpecificationRelDef.setSchemaType("srm:CapacityRequiredSpecification");
				requiredToSpecificationRelDef.setJavaInterface(null);
				requiredToSpecificationRelDef.setAttribute(null);
				requiredToSpecificationRelDef.setDependent(false);
				requiredToSpecificationRelDef.setSpecRelationship(true);
				requiredDef.getRelationships().add(requiredToSpecificationRelDef);
			}
			
			if(providedDef == null)
			{
				continue;
			}
			
			String unit = capacityDef.getUnit();
			EntityDef unitDef = metadata.getEntity(unit);
			if(unitDef != null)
			{
				// The unit class name is the fixed entity package prefix followed by the unit
				// entity's name.
				capacityDef.setUnitClass(javaInterfacePrefix+unitDef.getName());
				String unitJavaInterface = unitJavaInterfacePrefix;
				unitDef.getSuperinterfaces().add(unitJavaInterface);
					
				AttributeDef isCapacityUnitAmount = new AttributeDef();
				isCapacityUnitAmount.setName("isCapacityUnit");
				isCapacityUnitAmount.setJavaType("boolean");
				unitDef.getAttributes().add(isCapacityUnitAmount);
				AttributeDef capacityUnitAmount = new AttributeDef();
				capacityUnitAmount.setName("capacityUnitAmount");
				capacityUnitAmount.setJavaType("float");
				unitDef.getAttributes().add(capacityUnitAmount);
				
				RelationshipDef unitToUOMRelDef = new RelationshipDef();
				unitToUOMRelDef.setName("capacityUnitOfMeasure");
				unitToUOMRelDef.setCollectionType(null);
				unitToUOMRelDef.setInverse(false);
				unitToUOMRelDef.setSchemaType("srm:UnitOfMeasure");
				unitToUOMRelDef.setJavaInterface(null);
				unitToUOMRelDef.setAttribute(null);
				unitToUOMRelDef.setDependent(false);
				unitDef.getRelationships().add(unitToUOMRelDef);

				unitDef.getImports().add("oracle.communications.inventory.api.entity.common.capacity.CapacityAmount");
				MethodDef getCapacityAmountMethod = new MethodDef();
				getCapacityAmountMethod.setName("getCapacityAmount");
				getCapacityAmountMethod.setSignature("CapacityAmount getCapacityAmount()");
				getCapacityAmountMethod.setBody(" return new CapacityAmount(getCapacityUnitAmount(), getCapacityUnitOfMeasure());" );
				getCapacityAmountMethod.setJavadoc("Get the Capacity Unit Amount.");
				unitDef.getMethods().add(getCapacityAmountMethod);
				
				MethodDef setCapacityAmountMethod = new MethodDef();
				setCapacityAmountMethod.setName("setCapacityAmount");
				setCapacityAmountMethod.setSignature("void setCapacityAmount(CapacityAmount amount)");
				setCapacityAmountMethod.setBody(" if( amount == null) return; setCapacityUnitAmount(amount.getValue()); setCapacityUnitOfMeasure(amount.getUom());");
				setCapacityAmountMethod.setJavadoc("Set the Capacity Unit Amount fields.");
				unitDef.getMethods().add(setCapacityAmountMethod);
			
				if(consumption != null)
				{
					addWeakReference(consumption, "capacityUnit");	
				}
			}
			else if(consumption != null)
			{
					// Without a unit entity, the consumption entity gets accessors that do nothing
					// instead of a weak reference.
					addStubbedOutMethods(consumption, "CapacityUnit");
			}
			
			String unitSpec = capacityDef.getUnitSpec();
			EntityDef unitSpecDef = metadata.getEntity(unitSpec);
			if(unitSpecDef != null)
			{
				
				capacityDef.setUnitSpecClass(javaInterfacePrefix+unitSpecDef.getName());
				String unitSpecJavaInterface = unitSpecJavaInterfacePrefix;
				unitSpecDef.getSuperinterfaces().add(unitSpecJavaInterface);
							
				AttributeDef isCapacityUnitAmount = new AttributeDef();
				isCapacityUnitAmount.setName("isCapacityUnit");
				isCapacityUnitAmount.setJavaType("boolean");
				unitSpecDef.getAttributes().add(isCapacityUnitAmount);
				AttributeDef capacityUnitAmount = new AttributeDef();
				capacityUnitAmount.setName("capacityUnitAmount");
				capacityUnitAmount.setJavaType("float");
				unitSpecDef.getAttributes().add(capacityUnitAmount);
				
				RelationshipDef unitToUOMRelDef = new RelationshipDef();
				unitToUOMRelDef.setName("capacityUnitOfMeasure");
				unitToUOMRelDef.setCollectionType(null);
				unitToUOMRelDef.setInverse(false);
				unitToUOMRelDef.setSchemaType("srm:UnitOfMeasure");
				unitToUOMRelDef.setJavaInterface(null);
				unitToUOMRelDef.setAttribute(null);
				unitToUOMRelDef.setDependent(false);
				unitSpecDef.getRelationships().add(unitToUOMRelDef);
				
				unitSpecDef.getImports().add("oracle.communications.inventory.api.entity.common.capacity.CapacityAmount");
				MethodDef getCapacityAmountMethod = new MethodDef();
				getCapacityAmountMethod.setName("getCapacityAmount");
				getCapacityAmountMethod.setSignature("CapacityAmount getCapacityAmount()");
				getCapacityAmountMethod.setBody(" return new CapacityAmount(getCapacityUnitAmount(), getCapacityUnitOfMeasure());" );
				getCapacityAmountMethod.setJavadoc("Get the Capacity Unit Amount.");
				unitSpecDef.getMethods().add(getCapacityAmountMethod);
				
				MethodDef setCapacityAmountMethod = new MethodDef();
				setCapacityAmountMethod.setName("setCapacityAmount");
				setCapacityAmountMethod.setSignature("void setCapacityAmount(CapacityAmount amount)");
				setCapacityAmountMethod.setBody(" if( amount == null) return; setCapacityUnitAmount(amount.getValue()); setCapacityUnitOfMeasure(amount.getUom());");
				setCapacityAmountMethod.setJavadoc("Set the Capacity Unit Amount fields.");
				unitSpecDef.getMethods().add(setCapacityAmountMethod);
			}

			ArrayList<String> controllerList = capacityDef.getControllerList();
			if(controllerList != null && controllerList.size() > 0)
			{
				for(String controller : controllerList)
		      	{
		      		EntityDef controllerDef = metadata.getEntity(controller);
					if(controllerDef != null)
					{
						// The superinterface text carries a type argument built from the entity
						// prefix; for prefix Pipe it is the controller interface followed by <,
						// the entity package prefix and PipeCapacityConsumption>.
						String controllerJavaInterface = controllerJavaInterfacePrefix +" <"+ javaInterfacePrefix+entityPrefix+"CapacityConsumption>";
						controllerDef.getSuperinterfaces().add(controllerJavaInterface);
					  if(consumption != null)
					  {
						RelationshipDef controllerToConsumptionRelDef = new RelationshipDef();
						controllerToConsumptionRelDef.setName("capacityConsumptions");						
						controllerToConsumptionRelDef.setCollectionType("java.util.HashSet");
						controllerToConsumptionRelDef.setInverse(false);
						controllerToConsumptionRelDef.setSchemaType(consumption.getSchemaType());
						controllerToConsumptionRelDef.setJavaInterface(null);
						// Added only when a consumption entity exists, as a dependent HashSet
						// relationship to it.
						controllerToConsumptionRelDef.setDependent(true);
						controllerDef.getRelationships().add(controllerToConsumptionRelDef);
					  }
					}
					else
					{
						System.err.println("ERROR: Entity " + controller  + " expected but did not exist.");
						System.err.println("\t   Ensure entity in controller attribute exists if specified.");
						// A controller named in the capacity settings but missing from the model
						// is a SyntaxError.
						throw new SyntaxError("/package/entity/consumer/capacity/controller");
					}
		      	}
			}
		}
		
	}
	
	/**
	 * Leaves an identifier that already lists attributes alone. Otherwise it picks id for entities
	 * with the Inventory superinterface, name for those with the Specification superinterface, and
	 * for the rest the first attribute named id or name in attribute order. An entity with neither
	 * keeps an empty identifier, which is created here when none existed.
	 */
	protected void completeIdentifierFields(EntityDef def) {
		IdentifierDef flds = def.getIdentifier();
		if(flds == null) {
			flds = new IdentifierDef();
			def.setIdentifier(flds);
		} else if(flds.getAttributes().size() > 0) {
			return;
		}
		if(def.getSuperinterfaces().contains("oracle.communications.inventory.api.entity.common.Inventory")) {
			flds.addAttribute("id");
		} else if(def.getSuperinterfaces().contains("oracle.communications.inventory.api.entity.Specification")) {
			flds.addAttribute("name");
	    } else {
			Collection<AttributeDef> attrs = def.getAttributes();
			for(AttributeDef a : attrs) {
				if("id".equals(a.getName())) {
					flds.addAttribute("id");
					break;
				} else if("name".equals(a.getName())) {
					flds.addAttribute("name");
					break;
				}
			}
		}
	}
	
	/**
	 * Validation errors are only printed, so an invalid document is still returned by parse and
	 * used.
	 */
	public void error(SAXParseException exception)
	{
		System.err.println("ERML Validation Notice: SAXParseException: " + exception.toString());
	}
	
	/**
	 * Ends the JVM with status 1 instead of throwing, so the catch blocks in readInputDocuments do
	 * not receive fatal parse errors.
	 */
	public void fatalError(SAXParseException exception)
	{
		System.err.println("FATAL ERROR: SAXParseException: " + exception.toString());
		System.exit(1);
	}
	
	public void warning(SAXParseException exception)
	{
		System.err.println("ERML Validation Warning Notice: SAXParseException: " + exception.toString());
	}
	
	/**
	 * Whitespace-only text is not treated as empty.
	 */
	protected boolean isEmpty(String string)
	{
		if(string == null || string.length() == 0)
		{
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Lets callers treat an empty attribute value the same as a missing one.
	 */
	protected String nullEmptyString(String string)
	{
		if(isEmpty(string))
		{
			return null;
		}
		return string;
	}
	
    /**
     * Serialises the node with a default Transformer into a StringWriter created for this call;
     * transform errors are printed.
     */
    public void processNode(Node node) {
        try {
        	
            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans;
            
            trans = transfac.newTransformer();
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(node);
            trans.transform(source, result);
        	
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        }

    /**
     * Applies processNode to the node and then, recursively, to each descendant in document order.
     */
    public void printNode(Node node) {
    	processNode(node);
    	if (node.hasChildNodes()) {
    		NodeList children = node.getChildNodes();
    		for (int i = 0; i < children.getLength(); i++) {
    			printNode(children.item(i));
    		}
    	} 
    }
}
