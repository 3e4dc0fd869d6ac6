package oracle.communications.tools.entityc;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A capability plug-in for ModelCompilerTest: the DAO of an entity with keepHistory="true" gets
 * the name of its history table, from the historyTable attribute or a history element.
 */
public class HistoryListener extends CapabilityBaseListener
{
    public void parseCapability(EntityDef entity, String capabilityName, String capabilityValue)
    {
        if (capabilityName.equals("keepHistory") || capabilityName.equals("historyTable"))
            entity.getCapabilities().put(capabilityName, capabilityValue);
    }

    public void parseCapability(EntityDef entity, Element element)
    {
        if (element.getLocalName().equals("history"))
            entity.getCapabilities().put("historyTable", element.getAttribute("table"));
    }

    public void pluginAttributes(EntityGenerator generator, PrintWriter writer, EntityDef entity,
                                 String capabilityName, Object capabilityValue)
    {
        if (capabilityName.equals("historyTable") && "true".equals(entity.getCapabilities().get("keepHistory")))
            writer.println("    @Transient private String historyTable = \"" + capabilityValue + "\";");
    }
}
