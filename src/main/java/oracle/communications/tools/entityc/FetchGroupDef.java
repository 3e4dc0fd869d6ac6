package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Definition of a Fetch Group. A group without a name is the entity's default fetch group.
 */
public class FetchGroupDef implements Cloneable {

    /**
     * Constructs a new Fetch Group Definition.
     */
    public FetchGroupDef() {
    }

    /**
     * Copies this Fetch Group Definition.
     */
    @Override
    public Object clone() {
        FetchGroupDef obj = new FetchGroupDef();
        copyTo(obj);
        return obj;
    }

    /**
     * Copies this Fetch Group Definition to an object.
     */
    protected void copyTo(FetchGroupDef obj) {
        obj.setName(name);
        obj.attributes.addAll(attributes);
    }

    /**
     * Returns the name of the Fetch Group.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the Fetch Group name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list of attribute names.
     */
    public Collection<String> getAttributes() {
        return attributes;
    }

	/**
	 * Determines whether an attribute belongs to this Fetch Group.
	 * 
	 * @param attributeName The attribute name
	 * @return <code>true</code> if it does, <code>false</code> otherwise
	 */
	public boolean contains(String attributeName) {
		if (attributeName == null) {
			return false;
		}

		return attributes.contains(attributeName);
	}

	private String name;
    private Collection<String> attributes = new ArrayList<String>();
}
