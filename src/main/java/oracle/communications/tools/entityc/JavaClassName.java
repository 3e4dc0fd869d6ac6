/*
 * Splits a dotted fully qualified name into its package part and simple class name. Both parts
 * stay null until parse runs, and isValid reports whether they were set.
 */
package oracle.communications.tools.entityc;

public class JavaClassName
{
  private String packageName;
  
  private String className;
  
  public JavaClassName()
  {
  }
  
  public JavaClassName(String fullName)
  {
    parse(fullName);
  }
  
  public void parse(String fullName)
  {
    // Example: "com.x.Foo" gives package "com.x" and class "Foo", while "Foo" gives package "" and
    // class "Foo". split drops trailing empty parts, so an input made only of dots gives an empty
    // array and leaves both parts null. A null argument throws NullPointerException.
    String[] path = fullName.split("\\.");
    if (path.length == 0)
    {
      packageName = null;
      className = null;
      return;
    }
    
    if (path.length > 1)
    {
      StringBuffer buf = new StringBuffer();
      for (int p = 0; p < path.length - 1; ++p)
      {
        if (p > 0)
          buf.append('.');
        buf.append(path[p]);
      }
      // Rejoins every segment except the last with dots, so the package keeps its original dotted
      // form.
      packageName = buf.toString();
    }
    else
      packageName = "";
    
    className = path[path.length - 1];
  }
  
  public boolean isValid()
  {
    return (packageName != null) && (className != null);
  }
  
  public String getPackageName()
  {
    return packageName;
  }
  
  public String getClassName()
  {
    return className;
  }
}
