/*
 * Decides whether a DOM object element carries an expected set of attributes and field values,
 * mirroring what FieldCreator writes. matches first requires every registered attribute to be
 * present with an exactly equal value. It then scans the direct child elements tagged "field" that
 * have a name attribute. Each child whose name is expected must have matching text, and enum
 * fields must also have format="enum_name". The element matches only when every expected field
 * name was seen; fields nobody asked about are ignored.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldMatcher implements Matcher
{
  private Map<String, String> attributeValueXAttributeName;

  private Map<String, String> fieldValueXFieldName;

  private Collection<String> enumFields;

  public FieldMatcher(Map<String, String> fieldValueXFieldName)
  {
    this.fieldValueXFieldName = fieldValueXFieldName;
    this.attributeValueXAttributeName = new HashMap<String, String>();
    this.enumFields = new HashSet<String>();
  }

  public FieldMatcher()
  {
    this(new HashMap<String, String>());
  }

  public boolean matches(Element objectE) throws IOException
  {
    // With no registered attributes this loop passes at once and only the fields decide the
    // result.
    for (Map.Entry<String, String> entry : attributeValueXAttributeName
        .entrySet())
    {
      String name = entry.getKey();
      String value = entry.getValue();

      if (!objectE.hasAttribute(name))
        return false;

      if (!objectE.getAttribute(name).equals(value))
        return false;
    }

    NodeList fieldNs = objectE.getChildNodes();
    int nfieldNs = fieldNs.getLength();
    Collection<String> done = new HashSet<String>();

    for (int i = 0; i < nfieldNs; i++)
    {
      Node fieldN = fieldNs.item(i);
      if (fieldN.getNodeType() != Node.ELEMENT_NODE)
        continue;

      Element fieldE = (Element) fieldN;
      if (!fieldE.getTagName().equals("field"))
        continue;
      if (!fieldE.hasAttribute("name"))
        continue;
      String fieldName = fieldE.getAttribute("name");

      // Unlisted fields are skipped, so extra fields on the element never cause a mismatch.
      if (!fieldValueXFieldName.containsKey(fieldName))
        continue;

      if (enumFields.contains(fieldName))
      {
        if (!fieldE.hasAttribute("format"))
          return false;
        if (!fieldE.getAttribute("format").equals("enum_name"))
          return false;
      }
      String value = fieldValueXFieldName.get(fieldName);
      // A null expected value means the field text must be the literal "null".
      if (value == null)
        value = "null";

      String text = ExtentUtil.getText(fieldE);
      // Repeated field elements with the same name must each match, because any one mismatch
      // returns false.
      if (!text.equals(value))
        return false;

      done.add(fieldName);
    }
    // Catches expected fields that are absent. Example: expecting {a=1, b=2} against an element
    // holding only field a with text "1" gives done={a}, which is not {a,b}, so the result is
    // false. An empty expectation with no attributes returns true.
    if (!done.equals(fieldValueXFieldName.keySet()))
      return false;

    return true;
  }

  public void addObjectAttribute(String attributeName, String attributeValue)
  {
    attributeValueXAttributeName.put(attributeName, attributeValue);
  }

  public void addField(String fieldName, String fieldValue)
  {
    fieldValueXFieldName.put(fieldName, fieldValue);
  }

  public void addEnumField(String fieldName, String fieldValue)
  {
    fieldValueXFieldName.put(fieldName, fieldValue);
    enumFields.add(fieldName);
  }
}
