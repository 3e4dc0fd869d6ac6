/*
 * Fills a given DOM element as a version-0 record of a fixed DAO class, with a name field set from
 * the constructor's name.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;

import org.w3c.dom.Element;

public class CharacteristicCreator
implements Creator
{
  private ExtentUtil ext;
  private String name;

  public CharacteristicCreator(ExtentUtil ext,
                               String name)
  {
    this.ext = ext;
    this.name = name;
  }

  @Override
  public void create(Element elementE)
    throws IOException
  {
    // setAttribute overwrites existing values, so repeated calls keep one class and version.
    elementE.setAttribute("class",
      "oracle.communications.platform.entity.impl.CharacteristicSpecificationDAO");
    elementE.setAttribute("version",
      "0");
    Element fieldE = ext.establishField(elementE,
                                        "name");
    ext.setQuotedTextContent(fieldE,
                             name);
  }
}
