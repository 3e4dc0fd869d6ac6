package oracle.communications.tools.entityc;

import java.util.ArrayList;

/**
 * Plain holder for a dependant attribute. The boolean flags default to false. The transition name
 * list starts empty, and the caller's list is stored and returned as is.
 */
public class DependantDef {
    private String attributeName;
    private boolean collection;
    private String weakReference;
    private boolean useDependentObjectActivity;
    private ArrayList<String> transitionDefNames = new ArrayList<String>();
    
    public String getAttributeName() {
        return attributeName;
    }
    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }
    public boolean isCollection() {
        return collection;
    }
    public void setCollection(boolean collection) {
        this.collection = collection;
    }
    public ArrayList<String> getTransitionDefNames() {
        return transitionDefNames;
    }
    public void setTransitionDefNames(ArrayList<String> transitionDefNames) {
        this.transitionDefNames = transitionDefNames;
    }
    public String getWeakReference () {
        return weakReference;
    }
    public void setWeakReference (String weakReference) {
        this.weakReference = weakReference;
    }
    public boolean isUseDependentObjectActivity () {
        return useDependentObjectActivity;
    }
    public void setUseDependentObjectActivity (boolean useDependentObjectActivity) {
        this.useDependentObjectActivity = useDependentObjectActivity;
    }


}
