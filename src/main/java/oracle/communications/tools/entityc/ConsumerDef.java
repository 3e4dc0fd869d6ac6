/*
 * Mutable holder for a consumer definition: attribute name, consumer, reservation, assignment and
 * condition class names, a type, and an assignment map. Getters and setters store and return
 * values as given, with no checks or defaults.
 */
package oracle.communications.tools.entityc;

import java.util.HashMap;

public class ConsumerDef {
    private String  attributeName;
    private String  consumerClass;
    private String  reservationClass;
    /**
     * The caller's map is kept and returned as the same instance, so changes through either
     * reference are shared; it is null until set.
     */
    private HashMap<String, String> assignmentMap;
    private String  assignmentClass;
    private String  conditionClass;
    /**
     * Free text; nothing here limits its values.
     */
    private String  type;
    
    public String getAttributeName () {
        return attributeName;
    }
    public void setAttributeName (String attributeName) {
        this.attributeName = attributeName;
    }
    public String getConsumerClass () {
        return consumerClass;
    }
    public void setConsumerClass (String consumerClass) {
        this.consumerClass = consumerClass;
    }
    public String getReservationClass () {
        return reservationClass;
    }
    public void setReservationClass (String reservationClass) {
        this.reservationClass = reservationClass;
    }
    public HashMap<String, String> getAssignmentMap () {
        return assignmentMap;
    }
    public void setAssignmentMap (HashMap<String, String> assignmentMap) {
        this.assignmentMap = assignmentMap;
    }
    public String getAssignmentClass () {
        return assignmentClass;
    }
    public void setAssignmentClass (String assignmentClass) {
        this.assignmentClass = assignmentClass;
    }
    public String getConditionClass () {
        return conditionClass;
    }
    public void setConditionClass (String conditionClass) {
        this.conditionClass = conditionClass;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }


}
