package oracle.communications.tools.entityc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * {@code LibraryDescription} holds what model and capability libraries have in
 * common: the library id, the ids of the libraries it depends on, and the URIs
 * of its resource libraries (jars).
 * <p>
 * A library description document holds any number of libraries:
 * <pre>
 * &lt;libraries&gt;
 *   &lt;modelLibrary name="..." version="..."&gt;
 *     &lt;dependency name="..." version="..."/&gt;
 *     &lt;resourceLibrary uri="..."/&gt;
 *     &lt;artifact uri="..."/&gt;
 *   &lt;/modelLibrary&gt;
 *   &lt;capabilityLibrary name="..." version="..."&gt;
 *     &lt;dependency name="..." version="..."/&gt;
 *     &lt;resourceLibrary uri="..."/&gt;
 *     &lt;capability class="..." schema="..."/&gt;
 *   &lt;/capabilityLibrary&gt;
 * &lt;/libraries&gt;
 * </pre>
 * Relative URIs resolve against the URI of the document.
 */
public class LibraryDescription
{
    /** The name and version of this library */
    public LibraryId id = new LibraryId();
    /** The ids of the libraries this library depends on */
    public Collection<LibraryId> libDeps = new HashSet<LibraryId>();
    /** The URIs of the resource libraries (jars) of this library */
    public Collection<URI> resLibs = new HashSet<URI>();

    /**
     * Parses a library description document and adds its model and capability
     * libraries to the given collections.
     *
     * @param in the document
     * @param base the URI of the document, against which relative URIs resolve
     * @param modelDescs receives the model library descriptions
     * @param capDescs receives the capability library descriptions
     * @throws IOException when the document cannot be read or parsed
     */
    public static void parseLibraryMetadata(InputStream in,
                                            URI base,
                                            Collection<ModelLibraryDescription> modelDescs,
                                            Collection<CapabilityLibraryDescription> capDescs)
        throws IOException
    {
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (ParserConfigurationException e)
        {
            throw new IOException(e);
        }
        catch (SAXException e)
        {
            throw new IOException(base + ": " + e.getMessage(), e);
        }

        for (Element libE : children(root))
        {
            LibraryDescription libDesc;
            if (libE.getTagName().equals("modelLibrary"))
            {
                ModelLibraryDescription modelDesc = new ModelLibraryDescription();
                modelDescs.add(modelDesc);
                libDesc = modelDesc;
            }
            else if (libE.getTagName().equals("capabilityLibrary"))
            {
                CapabilityLibraryDescription capDesc = new CapabilityLibraryDescription();
                capDescs.add(capDesc);
                libDesc = capDesc;
            }
            else
            {
                continue;
            }

            libDesc.id = parseLibraryId(libE);
            for (Element e : children(libE))
            {
                String tag = e.getTagName();
                if (tag.equals("dependency"))
                    libDesc.libDeps.add(parseLibraryId(e));
                else if (tag.equals("resourceLibrary"))
                    libDesc.resLibs.add(resolve(base, e.getAttribute("uri")));
                else if (tag.equals("artifact") && libDesc instanceof ModelLibraryDescription)
                    ((ModelLibraryDescription) libDesc).artifacts.add(resolve(base, e.getAttribute("uri")));
                else if (tag.equals("capability") && libDesc instanceof CapabilityLibraryDescription)
                {
                    CapabilityLibraryDescription.CapabilityDefinition def =
                        new CapabilityLibraryDescription.CapabilityDefinition();
                    def.className = e.getAttribute("class");
                    def.schema = resolve(base, e.getAttribute("schema"));
                    ((CapabilityLibraryDescription) libDesc).capDefs.add(def);
                }
            }
        }
    }

    private static LibraryId parseLibraryId(Element e)
    {
        LibraryId lid = new LibraryId();
        lid.name = e.getAttribute("name");
        lid.version = e.getAttribute("version");
        return lid;
    }

    /**
     * URI.resolve leaves a reference against an opaque jar: URI unchanged, so
     * the reference is resolved as a URL.
     */
    private static URI resolve(URI base, String ref)
        throws IOException
    {
        try
        {
            return new URL(base.toURL(), ref.trim()).toURI();
        }
        catch (URISyntaxException e)
        {
            throw new IOException(e);
        }
    }

    private static Collection<Element> children(Element parent)
    {
        Collection<Element> result = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
                result.add((Element) node);
        }
        return result;
    }
}
