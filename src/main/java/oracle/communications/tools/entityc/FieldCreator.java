/*
 * Stamps class and version attributes onto a DOM object element, then writes one child field
 * element per queued name/value pair. addField and addEnumField only queue entries, so they must
 * run before create. At create time ExtentUtil builds each child, through establishEnumField for
 * enum names and establishField otherwise, and sets its text. The second constructor lets a caller
 * supply, and so share, the value map.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.w3c.dom.Element;

public class FieldCreator implements Creator
{
  private ExtentUtil ext;

  private String classType;

  private String version;

  /**
   * Keyed by field name. Adding the same name twice keeps only the last value.
   */
  private Map<String, String> fieldValueXFieldName;

  /**
   * A name added once through addEnumField stays here, so a later addField for that name still
   * takes the enum path.
   */
  private Collection<String> enumFields;

  public FieldCreator(ExtentUtil ext, String classType, String version)
  {
    this(ext, classType, version, new HashMap<String, String>());
  }

  public FieldCreator(ExtentUtil ext, String classType, String version,
      Map<String, String> fieldValueXFieldName)
  {
    this.ext = ext;
    this.classType = classType;
    this.version = version;
    this.fieldValueXFieldName = fieldValueXFieldName;
    this.enumFields = new HashSet<String>();
  }

  public void create(Element objectE) throws IOException
  {
    objectE.setAttribute("class", classType);
    objectE.setAttribute("version", version);

    // The entries come out in HashMap order when the default constructor is used, so field element
    // order is not tied to add order.
    for (Map.Entry<String, String> entry : fieldValueXFieldName.entrySet())
    {
      String name = entry.getKey();
      String value = entry.getValue();

      Element fieldE;
      if (enumFields.contains(name))
        fieldE = ext.establishEnumField(objectE, name);
      else
        fieldE = ext.establishField(objectE, name);

      ext.setTextContent(fieldE, value);
    }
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
