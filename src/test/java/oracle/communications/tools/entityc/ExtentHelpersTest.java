/*
 * JUnit tests that pair each creator with its matcher on a fresh DOM object element. Each creator
 * runs twice to show that fields are not duplicated. The matcher must then accept the element and
 * reject it once one criterion is changed.
 */
package oracle.communications.tools.entityc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What each creator writes into an element, its matcher finds.
 */
public class ExtentHelpersTest
{
    private final ExtentUtil ext = new ExtentUtil();

    /**
     * Each test gets its own empty document whose root is the object element, so field counts
     * start at zero.
     */
    private Element newElement() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element objectE = doc.createElement("object");
        doc.appendChild(objectE);
        return objectE;
    }

    @Test
    public void fieldCreatorElementIsFoundByFieldMatcher() throws Exception
    {
        Element objectE = newElement();
        FieldCreator creator = new FieldCreator(ext, "a.Device", "2");
        creator.addField("name", "\"d1\"");
        creator.addEnumField("kind", "ROUTER");
        creator.addField("note", null);
        creator.create(objectE);
        creator.create(objectE);
        // Three fields after two create calls shows that the second call added no new field
        // elements.
        assertEquals(3, objectE.getElementsByTagName("field").getLength());

        FieldMatcher matcher = new FieldMatcher();
        matcher.addObjectAttribute("class", "a.Device");
        matcher.addObjectAttribute("version", "2");
        matcher.addField("name", "\"d1\"");
        matcher.addEnumField("kind", "ROUTER");
        matcher.addField("note", null);
        assertTrue(matcher.matches(objectE));

        // A SWITCH criterion for kind conflicts with the stored ROUTER value, so the match must
        // now fail.
        matcher.addEnumField("kind", "SWITCH");
        assertFalse(matcher.matches(objectE));
    }

    @Test
    public void characteristicCreatorElementIsFoundByCharacteristicMatcher() throws Exception
    {
        Element objectE = newElement();
        CharacteristicCreator creator = new CharacteristicCreator(ext, "Speed");
        creator.create(objectE);
        creator.create(objectE);
        // The creator writes a single field, and calling create again keeps the count at one.
        assertEquals(1, objectE.getElementsByTagName("field").getLength());
        assertTrue(new CharacteristicMatcher("Speed").matches(objectE));
        assertFalse(new CharacteristicMatcher("Color").matches(objectE));
    }

    @Test
    public void specificationCreatorElementIsFoundBySpecificationMatcher() throws Exception
    {
        Element objectE = newElement();
        SpecificationCreator creator = new SpecificationCreator(ext, "Basic", "a.DeviceSpec", "1");
        creator.create(objectE);
        creator.create(objectE);
        assertEquals(1, objectE.getElementsByTagName("field").getLength());
        assertTrue(new SpecificationMatcher("Basic", "a.DeviceSpec").matches(objectE));
        // A specification matches only when both the name and the class agree; each of these two
        // checks changes just one of them.
        assertFalse(new SpecificationMatcher("Premium", "a.DeviceSpec").matches(objectE));
        assertFalse(new SpecificationMatcher("Basic", "a.PortSpec").matches(objectE));
    }
}
