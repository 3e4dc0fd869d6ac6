package oracle.communications.tools.entityc;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the field children of an object element, shared by the Creators and
 * Matchers. A field is a child element named "field" with a name attribute and the value as
 * text, e.g. &lt;field name="name"&gt;"Basic"&lt;/field&gt;.
 */
public class ExtentUtil
{
    /**
     * Returns the text of the element, "" when it has none.
     */
    public static String getText(Element element)
    {
        return element.getTextContent();
    }

    /**
     * Returns the field child with the given name, created and appended when there is none, so
     * that writing a field twice leaves one field.
     */
    public Element establishField(Element objectE, String name)
    {
        NodeList nodes = objectE.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element fieldE = (Element) node;
                if (fieldE.getTagName().equals("field") && name.equals(fieldE.getAttribute("name")))
                    return fieldE;
            }
        }
        Element fieldE = objectE.getOwnerDocument().createElement("field");
        fieldE.setAttribute("name", name);
        objectE.appendChild(fieldE);
        return fieldE;
    }

    /**
     * Like establishField, for a field that holds the name of an enum constant.
     */
    public Element establishEnumField(Element objectE, String name)
    {
        Element fieldE = establishField(objectE, name);
        fieldE.setAttribute("format", "enum_name");
        return fieldE;
    }

    /**
     * Replaces the text of the field; a null value is written as the text null.
     */
    public void setTextContent(Element fieldE, String value)
    {
        fieldE.setTextContent(value == null ? "null" : value);
    }

    /**
     * Replaces the text of the field with the value in double quotes.
     */
    public void setQuotedTextContent(Element fieldE, String value)
    {
        fieldE.setTextContent("\"" + value + "\"");
    }
}
