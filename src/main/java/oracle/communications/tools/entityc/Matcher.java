package oracle.communications.tools.entityc;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Tests whether a DOM model element is the one sought. I/O failures propagate to the caller.
 */
public interface Matcher {
    public boolean matches(Element model) throws IOException;
}
