/*
 * Holds one composite index definition: a name, a uniqueness value kept as text, and an ordered
 * list of column names. clone builds a new instance and copyTo fills it with copies of each
 * string, so the clone gets its own column list. Equality and hashing depend on the name alone.
 */
package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.List;

/**
 * EntityC Composite Index Definition Object.
 */
public class CompositeIndexDef implements Cloneable
{
    private String name;
    private String unique;
    private List<String> columnNames = new ArrayList<String>();
    
    public Object clone()
    {
        CompositeIndexDef obj = new CompositeIndexDef();
        copyTo(obj);
        return obj;
    }
    
    /**
     * Column names are appended to the target's existing list rather than replacing it, so copying
     * into a fresh instance yields exactly this instance's columns in order.
     */
    protected void copyTo(CompositeIndexDef obj)
    {
        obj.name = (this.name != null?new String(this.name) : null);
        obj.unique = (this.unique != null?new String(this.unique) : null);
        if(this.columnNames.size() != 0)
        {
            for(String element : this.columnNames)
            {
                obj.columnNames.add(new String(element));
            }
        }
    }
    
    public String getName () 
    {
        return this.name;
    }
    
    public void setName (String name) 
    {
        this.name = name;
    }
    
    public void addColumnName(String columnName)
    {
        this.columnNames.add(columnName);
    }
    
    public void setColumnNames(List<String> columnNames)
    {
        // The given list is stored as is, so later changes by the caller show up here, and
        // getColumnNames returns this same list.
        this.columnNames = columnNames;
    }
    
    public List<String> getColumnNames()
    {
        return this.columnNames;
    }
    
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof CompositeIndexDef))
        {
            return false;
        }
        
        CompositeIndexDef target = (CompositeIndexDef) obj;
        // Both names must be non-null, so an instance with a null name equals nothing, not even
        // itself.
        if (this.name != null && target.name != null)
        {
            if (this.name.equals(target.name))
            {
                return true;
            }
        }

        return false;
    }

    public int hashCode()
    {
        return this.name == null ? 0 : this.name.hashCode();
    }

    /**
     * Debugging method.
     * @return debugging output
     */
    public String toString() 
    {
        String result =   
            "\n    CompositeIndexDef = "
            +"\n        name: " + this.name 
            +"\n        unique: " + this.unique 
            +"\n        column name: ";
        // Each column name goes on its own line, indented below the "column name:" label.
        for(String cname : this.columnNames)
            result += "\n            " + cname;
        
        return result;
    }

    public void setUnique(String unique)
    {
        this.unique = unique;
    }

    public String getUnique()
    {
        return unique;
    }
}
