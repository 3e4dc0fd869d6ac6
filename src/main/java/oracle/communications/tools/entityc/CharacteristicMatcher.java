/*
 * Decides whether an element describes the characteristic with a given name. It finds the first
 * child element whose name attribute is "name" and compares that element's text with the name
 * wrapped in double quotes.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CharacteristicMatcher
implements Matcher
{
  private String name;

  public CharacteristicMatcher(String name)
  {
    this.name = name;
  }

  @Override
  public boolean matches(Element elementE)
    throws IOException
  {
    Element nameFieldE = null;

    // <fields>

    NodeList fieldNL = elementE.getChildNodes();
    int nfieldNL = fieldNL.getLength();
    // Only element children are examined, and text nodes are skipped.
    for (int j = 0; j < nfieldNL; j++)
    {
      Node fieldN = fieldNL.item(j);
      if (fieldN.getNodeType() == Node.ELEMENT_NODE)
      {
        Element fieldE = (Element)fieldN;

        // <field>

        if (fieldE.hasAttribute("name") && fieldE.getAttribute("name").equals("name"))
        {
          nameFieldE = fieldE;

          if (null != nameFieldE)
            break;
        }
      }
    }

    // </fields>

    if (null == nameFieldE)
      return false;

    // Example: name Color matches only the text "Color" with its quotes; plain Color returns
    // false.
    if (!ExtentUtil.getText(nameFieldE).equals("\"" + name + "\""))
      return false;

    return true;
  }
}
