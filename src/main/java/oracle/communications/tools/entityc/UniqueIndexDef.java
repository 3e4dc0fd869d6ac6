package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Definition of a Unique Index.
 */
public class UniqueIndexDef implements Cloneable {

    /**
     * Constructs a new Unique Index Definition.
     */
    public UniqueIndexDef() {
    }

    /**
     * Copies this Unique Index Definition.
     */
    @Override
    public Object clone() {
        // The copy is built through copyTo, so it gets its own attribute list instead of sharing
        // this one.
        UniqueIndexDef obj = new UniqueIndexDef();
        copyTo(obj);
        return obj;
    }

    /**
     * Copies this Unique Index Definition to an object.
     */
    protected void copyTo(UniqueIndexDef obj) {
        obj.setName(name);
        if (attributes.size() != 0) {
            for (String element : attributes) {
                // A null attribute here makes new String throw a NullPointerException.
                obj.attributes.add(new String(element));
            }
        }
    }

    /**
     * Returns the name of the Unique Index,
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the Unique Index name.
     *
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the attributes.
     *
     */
    public Collection<String> getAttributes() {
        // This is the live list, so callers that add to it change this index.
        return attributes;
    }

	/**
	 * Determines whether an attribute is used by this Unique Index.
	 * 
	 * @param attributeName The attribute name
	 * @return <code>true</code> if it is used, <code>false</code> otherwise
	 */
	public boolean contains(String attributeName) {
		// Null is never reported as used, even if the list holds a null.
		if (attributeName == null) {
			return false;
		}

		return attributes.contains(attributeName);
	}

	private String name;
    private Collection<String> attributes = new ArrayList<String>();
}
