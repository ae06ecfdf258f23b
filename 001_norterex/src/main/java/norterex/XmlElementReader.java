/*
 * XML parser that maps each element type name (obj, prop, ref or collection) to a new element
 * object and rejects any other name with ConfigFormatException. Character data is passed on to the
 * base parser only when includeText is set; otherwise it is dropped.
 */
package norterex;

import java.io.InputStream;
import java.util.List;

class XmlElementReader extends AbstractXmlParser {
    private final boolean includeText;

    public XmlElementReader(InputStream stream, boolean includeText) throws ConfigFormatException {
        super(stream);
        this.includeText=includeText;
    }

    @Override
    public XmlElement createElement(List names, String type) throws ConfigFormatException {
        if (type.equals("obj")) {
            return new ObjectElement();
        } else if (type.equals("prop")) {
            return new PropertyElement();
        } else if (type.equals("ref")) {
            return new ReferenceElement();
        } else if (type.equals("collection")) {
            return new CollectionElement();
        } else {
            throw new ConfigFormatException("Don't know element type '"+type+"'.");
        }
    }

    @Override
    public void characters(char[] buffer, int offset, int length) {
        if (!includeText) {
            return;
        }
        super.characters(buffer, offset, length);
    }
}
