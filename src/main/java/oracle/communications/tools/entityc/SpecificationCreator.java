/*
 * Fills a given DOM element as a specification object: it sets the class and version attributes,
 * then asks ExtentUtil for the element's "name" field and writes the name into it as quoted text.
 * The values given to the constructor are used unchanged on every create call.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;

import org.w3c.dom.Element;

/**
* Creator for DETAIL-SPECIFICATION-BP of EntityGroup
 */
public class SpecificationCreator implements Creator
{
    private ExtentUtil ext;
    private String name;
    private String classType;
    private String version;

    public SpecificationCreator(ExtentUtil ext, String name, String classType, String version)
    {
        this.ext = ext;
        this.name = name;
        this.classType = classType;
        this.version = version;
    }

    public void create(Element elementE) throws IOException
    {
        elementE.setAttribute("class", classType);
        elementE.setAttribute("version", version);
        Element fieldE = ext.establishField(elementE, "name");
        ext.setQuotedTextContent(fieldE, name);
    }

}
