/*
 * Extends ObjectStateDef with four stored settings: the EnumDef for the state values, a state
 * name, a characteristic spec name and the byCharacteristic flag. It has one getter and setter per
 * field, with no checks or derived values.
 */
package oracle.communications.tools.entityc;

public class BusinessStateDef extends ObjectStateDef {
  private EnumDef stateEnumType;
  private boolean byCharacteristic;
  private String charSpecName;
  private String stateName;
  
  public boolean isByCharacteristic() {
    return byCharacteristic;
  }
  public void setByCharacteristic(boolean byCharacteristic) {
    this.byCharacteristic = byCharacteristic;
  }
  public String getStateName() {
    return stateName;
  }
  public void setStateName(String stateName) {
    this.stateName = stateName;
  }
  public EnumDef getStateEnumType() {
    return stateEnumType;
  }
  public void setStateEnumType(EnumDef stateEnumType) {
    this.stateEnumType = stateEnumType;
  }
  public String getCharSpecName() {
    return charSpecName;
  }
  public void setCharSpecName(String charSpecName) {
    this.charSpecName = charSpecName;
  }
}
