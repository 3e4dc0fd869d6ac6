package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the attributes for a function index.
 *
 */
public class FunctionIndexDef
  implements Cloneable
{
  /**
   * Equality and identity in collections rest on name alone. unique and functions do not take
   * part.
   */
  private String name;
  private String unique;
  private List<String> functions = new ArrayList<String>();

  /**
   * Create a copy of this object.
   */
  public Object clone()
  {
    FunctionIndexDef obj = new FunctionIndexDef();
    copyTo(obj);
    return obj;
  }

  /**
   * Copy the members of this object to another object.
   * @param obj the object to copy to.
   */
  protected void copyTo(FunctionIndexDef obj)
  {
    // Functions are appended to the target's list rather than replacing it. Copying into a target
    // that already has functions accumulates entries.
    obj.name = name != null? new String(name) : null;
    obj.unique = unique != null? new String(unique):null;
    if (functions.size() != 0)
    {
      for(String element : functions)
      {
        obj.functions.add(new String(element));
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
   * Sets name
   * @param name new value for name.
   */
  public void setName(String name)
  {
    this.name = name;
  }
  /**
   * Add a additional function for the function index.
   * @param function additional function part for a multicolumn function index.
   */
  public void addfunction(String function)
  {
    functions.add(function);

  }
  /**
   * Set the function names for the function index.
   */
  public void setFunctions(List<String> functions)
  {
    // The caller's list is kept as is, so later addfunction calls change that list. getFunctions
    // also returns this live list.
    this.functions = functions;
  }
  /**
   * Returns the functions for this function index.
   * @return the list of functions for this function index.
   */
  public List<String> getFunctions()
  {
    return functions;
  }

  /**
   * Compares this object to another object using the name as a key. Returns false if either name is not filled in.
   * @param obj the object to compare to.
   * @return true if this object's name matches the other object's,
   *   false otherwise.
   */
  public boolean equals(Object obj)
  {
    // Two defs are equal only when both names are non-null and equal. A def with a null name is
    // not even equal to itself.
    if (obj == null || !(obj instanceof FunctionIndexDef))
      return false;

    FunctionIndexDef target = (FunctionIndexDef)obj;
    if (name !=null && target.name != null)
    {
      if (name.equals(target.name))
        return true;
      else
        return false;
    }
    return false;
  }

  public int hashCode()
  {
    return name == null ? 0 : name.hashCode();
  }

  public String toString()
  {
    String result = "\n    FunctionIndexDef = " +
                    "\n        name: " + name +
                    "\n        unique: "+ unique +
                    "\n        function: ";

    for(String cname : functions)
    {
      result += "\n            " + cname;
    }
    return result;
  }

  /**
   * Sets uniqueness
   * @param unique new value for unique.
   */
  public void setUnique(String unique)
  {
    this.unique = unique;
  }

  /**
   * Gets unique
   * @return unique
   */
  public String getUnique()
  {
    return unique;
  }
}
