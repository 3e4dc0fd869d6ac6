/*
 * Holds the settings for a sequence-backed id generator: the name inherited from Metadata, the
 * sequence name, initial value, allocation size and priority. Defaults for the initial value and
 * allocation size are read once, when the class loads, from the properties returned by
 * ConfigurationGenerator.loadProperties. Every new instance starts from those defaults, and clone
 * copies all five values through copyTo.
 */
package oracle.communications.tools.entityc;

import java.util.Properties;

public class GeneratorDef extends Metadata
{

  public static final long DEFAULT_GENERATOR_INITIAL_VALUE;

  public static final long DEFAULT_GENERATOR_ALLOCATION_SIZE;

  /**
   * Computes into locals first so each blank static final is assigned exactly once at the end,
   * whichever path the try blocks take.
   */
  static
  {
    // Built-in fallbacks used when a property is absent or the properties cannot be loaded.
    long defaultInitialValue = 0;
    long defaultAllocationSize = 50;
    try
    {
      Properties properties = ConfigurationGenerator.loadProperties();
      String initialValueStr = properties
          .getProperty("poms.entitySequence.defaultInitialValue");
      String allocationSizeStr = properties
          .getProperty("poms.entitySequence.defaultAllocationSize");
      try
      {
        if (initialValueStr != null)
        {
          // Values are trimmed before parsing, so " 100 " reads as 100.
          defaultInitialValue = Long.valueOf(initialValueStr.trim());
          // A negative initial value is clamped, e.g. "-5" becomes 0.
          if (defaultInitialValue < 0)
          {
            defaultInitialValue = 0;
          }
        }
      }
      catch (Throwable e)
      {
        throw new SemanticError(
            "Invalid poms.entitySequence.defaultInitialValue: "
                + initialValueStr + " [" + e.toString() + "]");
      }
      try
      {
        if (allocationSizeStr != null)
        {
          defaultAllocationSize = Long.valueOf(allocationSizeStr.trim());
          // Zero or negative sizes revert to 50, e.g. "0" becomes 50.
          if (defaultAllocationSize <= 0)
          {
            defaultAllocationSize = 50;
          }
        }
      }
      catch (Throwable e)
      {
        throw new SemanticError(
            "Invalid poms.entitySequence.defaultAllocationSize: "
                + allocationSizeStr + " [" + e.toString() + "]");

      }
    }
    catch (Exception e)
    {
      // No worries, just use the defaults
    }
    // Reached on every path, so the constants always hold either the parsed values or the
    // fallbacks.
    DEFAULT_GENERATOR_INITIAL_VALUE = defaultInitialValue;
    DEFAULT_GENERATOR_ALLOCATION_SIZE = defaultAllocationSize;
  } // END static

  private String sequence;

  private long initialValue;

  private long allocationSize;

  private int priority;

  /**
   * Create a copy of this object.
   */
  public Object clone()
  {
    GeneratorDef obj = new GeneratorDef();
    copyTo(obj);
    return obj;
  }

  /**
   * Copy the members of this object to another object.
   * @param obj the object to copy to.
   */
  protected void copyTo(GeneratorDef obj)
  {
    // Lets Metadata copy its own members, such as the name, before this class adds its fields.
    super.copyTo(obj);
    obj.sequence = sequence != null ? new String(sequence) : null;
    obj.initialValue = initialValue;
    obj.allocationSize = allocationSize;
    obj.priority = priority;
  }

  public String toString()
  {
    String s = "GeneratorDef: \n" + "    name = " + getName() + "\n"
        + "    sequence = " + sequence + "\n" + "    initialValue = "
        + initialValue + "\n" + "    allocationSize = " + allocationSize + "\n"
        + "    priority = " + priority;
    return s;
  }

  public GeneratorDef()
  {
    // Snapshots the class-level defaults, so later setters change only this instance.
    initialValue = DEFAULT_GENERATOR_INITIAL_VALUE;
    allocationSize = DEFAULT_GENERATOR_ALLOCATION_SIZE;
    priority = 0;
  }

  public String getSequence()
  {
    return sequence;
  }

  public void setSequence(String sequence)
  {
    this.sequence = sequence;
  }

  public long getInitialValue()
  {
    return initialValue;
  }

  public void setInitialValue(long initialValue)
  {
    this.initialValue = initialValue;
  }

  public long getAllocationSize()
  {
    return allocationSize;
  }

  public void setAllocationSize(long allocationSize)
  {
    this.allocationSize = allocationSize;
  }

  public int getPriority()
  {
    return priority;
  }

  public void setPriority(int priority)
  {
    this.priority = priority;
  }
}
