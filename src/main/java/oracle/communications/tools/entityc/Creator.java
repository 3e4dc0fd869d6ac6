/*
 * Contract for building output from a DOM model element; may throw IOException.
 */
package oracle.communications.tools.entityc;

import java.io.IOException;

import org.w3c.dom.Element;

public interface Creator {
    public void create(Element model) throws IOException;
}
