/*
 * This test builds two TransitionDef objects in memory, one with business and object state
 * transitions and one with only a dependant. It runs TransitionRegistryGenerator and checks the
 * written TransitionRegistryBean source. Generated lines are trimmed and then matched in order
 * against the expected statements. Other lines between the expected ones are ignored.
 */
package oracle.communications.tools.entityc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransitionRegistryGeneratorTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static EnumDef enumDef(String enumType)
    {
        EnumDef def = new EnumDef();
        def.setEnumType(enumType);
        return def;
    }

    /**
     * Adds one from value and sets the to value, returning the same subclass type so the call can
     * be used inline.
     */
    private static <T extends StateDef> T state(T def, String from, String to)
    {
        def.getFromValues().add(from);
        def.setToValue(to);
        return def;
    }

    @Test
    public void writesOneTransitionBlockPerDefinition() throws Exception
    {
        TransitionDef assign = new TransitionDef();
        assign.setTransitionName("assign");
        assign.setEntityType("p.Device");
        assign.setBusinessActionType(enumDef("p.BusinessAction"));
        assign.setBusinessAction("ASSIGN");
        BusinessStateDef business = new BusinessStateDef();
        business.setStateEnumType(enumDef("p.InventoryState"));
        business.setStateName("adminState");
        BusinessInteractionStateDef bi = state(new BusinessInteractionStateDef(), "UNASSIGNED", "PENDING");
        bi.setSpecName("BI");
        business.addBusinessInteractionState(bi);
        // Only the live state's to value, ASSIGNED, is checked in the output.
        business.setLiveState(state(new StateDef(), "UNASSIGNED", "ASSIGNED"));
        assign.getBusinessState().add(business);
        ObjectStateDef object = new ObjectStateDef();
        // This state has no enum type of its own, and its values come out as ObjectState
        // constants.
        object.addBusinessInteractionState(state(new BusinessInteractionStateDef(), "INACTIVE", "PENDING"));
        assign.setObjectState(object);

        TransitionDef unassign = new TransitionDef();
        unassign.setTransitionName("unassign");
        DependantDef dep = new DependantDef();
        dep.setAttributeName("ports");
        dep.setUseDependentObjectActivity(true);
        unassign.getDependants().add(dep);

        // Insertion order puts the assign block before unassign, which the ordered check relies
        // on.
        Map<String, TransitionDef> defs = new LinkedHashMap<String, TransitionDef>();
        defs.put("assign", assign);
        defs.put("unassign", unassign);
        new TransitionRegistryGenerator(defs).generate(tmp.getRoot().getPath());

        File out = new File(tmp.getRoot(), "src/oracle/communications/platform/entity/impl/TransitionRegistryBean.java");
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(out.toPath()))
            lines.add(line.trim());
        assertTrue(lines.contains("public class TransitionRegistryBean implements TransitionRegistry"));
        String os = "oracle.communications.inventory.api.ObjectState.";
        List<String> expected = Arrays.asList(
            "transition.setTransitionName(\"assign\");",
            "transition.setEntityType(p.Device.class);",
            "transition.setBusinessAction(p.BusinessAction.ASSIGN);",
            "bst.setStateName(\"adminState\");",
            "bist.setBiSpecName(\"BI\");",
            "bist.addFromValue(p.InventoryState.UNASSIGNED);",
            "bist.setToValue(p.InventoryState.PENDING);",
            "bst.addBIStateTransition(bist);",
            "livest.setToValue(p.InventoryState.ASSIGNED);",
            "bst.setLiveState(livest);",
            "transition.addBusinessStateTransition(bst);",
            "bist.addFromValue(" + os + "INACTIVE);",
            "bist.setToValue(" + os + "PENDING);",
            "ost.addBIStateTransition(bist);",
            "transition.setObjectStateTransition(ost);",
            "transitions.put(\"assign\", transition);",
            "transition.setTransitionName(\"unassign\");",
            "dep.setAttributeName(\"ports\");",
            "dep.setUseDependentObjectActivity(true);",
            "transition.addDependant(dep);",
            "transitions.put(\"unassign\", transition);");
        // After each match, at moves just past it, so every expected line must come after the
        // previous one; for example, a match at index 10 makes the next search start at 11.
        int at = 0;
        for (String line : expected) {
            int found = lines.subList(at, lines.size()).indexOf(line);
            assertTrue(line, found >= 0);
            at += found + 1;
        }
        // There is exactly one registration per definition, so two put calls.
        assertEquals(2, lines.stream().filter(l -> l.startsWith("transitions.put(")).count());
    }
}
