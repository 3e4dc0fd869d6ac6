package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Maps the attributes for a Identifier.
 *
 */
public class IdentifierDef
  implements Cloneable
{
  /**
   * Nothing assigns name, so every instance reports "identifier".
   */
  private static String name = "identifier";
  private Collection<String>     attributes = new ArrayList<String>();//collection of attribute names
  /**
   * Create an IdentifierDef object with an empty attribute collection.
   */
  public IdentifierDef()
  {

  }

  /**
   * Create a copy of this object.
   */
  public Object clone()
  {
    IdentifierDef obj = new IdentifierDef();
    copyTo(obj);
    return obj;
  }

  /**
   * Copy the members of this object to another object.
   * @param obj the object to copy to.
   */
  protected void copyTo(IdentifierDef obj)
  {
    if (attributes.size() != 0)
    {
      for(String element : attributes)
      {
        obj.attributes.add(new String(element));
      }
    }
  }

  /**
   * Gets name
   * @return name
   */
  public String getName()
  {
    return name;
  }

  /**
   * get the collection of Attributes
   * @return collection of attribute names
   */
  public Collection<String> getAttributes()
  {
    // This is the live collection. Adding to it directly bypasses the duplicate check in
    // addAttribute.
    return attributes;
  }

  /***
  * Determines if the collection contains the given attributeName.
  * @param attributeName the name of the queried attribute
  * @return true if the attributeName is contained in the collection or false if it is not.
  */
  public boolean contains(String attributeName)
  {
    // A null name never matches, even if null was added.
    if ( attributeName == null)
    {
      return false;
    }
    return attributes.contains(attributeName);
  }

  /**
   * add the named attribute to the collection.
   * @param attributeName the attribute to add.
   */
  public void addAttribute(String attributeName)
  {
    // Duplicates are ignored and insertion order is kept.
    if(attributes.contains(attributeName))
    {
      return;
    }
      attributes.add(attributeName);
  }
}
