/*
 * Decides whether a DOM element is the specification object with a given class and name. The class
 * attribute must equal clazz exactly, and the first child element whose name attribute is "name"
 * must hold the name wrapped in double quotes.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Matcher for DETAIL-SPECIFICATION-BP element in an EntityGroup object 
 */
public class SpecificationMatcher implements Matcher
{
    private String name;
    private String clazz;

    public SpecificationMatcher(String name, String clazz)
    {
        this.name = name;
        this.clazz = clazz;
    }

    public boolean matches(Element objectE) throws IOException
    {
        if (!objectE.hasAttribute("class")) return false;
        if (!objectE.getAttribute("class").equals(clazz)) return false;

        // name field
        Element nameFieldE = null;
        // Only direct children are scanned, and non-element nodes such as whitespace text are
        // skipped.
        NodeList fieldNL = objectE.getChildNodes();
        int nfieldNL = fieldNL.getLength();
        for (int j = 0; j < nfieldNL; j++)
        {
            Node fieldN = fieldNL.item(j);
            if (fieldN.getNodeType() == Node.ELEMENT_NODE)
            {
                Element fieldE = (Element) fieldN;
                if (fieldE.hasAttribute("name") && fieldE.getAttribute("name").equals("name"))
                {
                    nameFieldE = fieldE;
                    if (nameFieldE != null) break;
                }
            }
        }
        if (nameFieldE == null) return false;
        // The text must include the quotes; e.g. for name Foo the field must read "Foo" with both
        // quote characters.
        if (!ExtentUtil.getText(nameFieldE).equals("\"" + name + "\"")) return false;

        return true;
    }

}
