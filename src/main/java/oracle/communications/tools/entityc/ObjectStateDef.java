/*
 * Pairs one live StateDef with a list of BusinessInteractionStateDef entries.
 * addBusinessInteractionState appends an entry and points its parent back at this object, whereas
 * setBiStates only replaces the list and sets no parents.
 */
package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.Collection;

public class ObjectStateDef
{
    private Collection<BusinessInteractionStateDef> biStates =
        new ArrayList<BusinessInteractionStateDef>();
    private StateDef liveState;

    /**
     * @return the biStates
     */
    public Collection<BusinessInteractionStateDef> getBiStates()
    {
        return biStates;
    }

    /**
     * @param biStates
     *            the biStates to set
     */
    public void setBiStates(Collection<BusinessInteractionStateDef> biStates)
    {
        this.biStates = biStates;
    }

    /**
     * @return the liveState
     */
    public StateDef getLiveState()
    {
        return liveState;
    }

    /**
     * @param liveState
     *            the liveState to set
     */
    public void setLiveState(StateDef liveState)
    {
        this.liveState = liveState;
    }

    public void addBusinessInteractionState(BusinessInteractionStateDef def)
    {
        biStates.add(def);
        // The entry is appended before setParent is called on it, so a non-null def is required.
        def.setParent(this);
    }
}
