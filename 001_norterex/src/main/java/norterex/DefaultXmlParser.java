package norterex;

import java.io.InputStream;
import java.util.List;

/**
 * Reads any XML document into plain elements that keep every attribute and their text.
 */
final class DefaultXmlParser extends AbstractXmlParser {
    public DefaultXmlParser(InputStream stream) {
        super(stream);
    }

    @Override
    public XmlElement createElement(List names, String type) {
        return new ElementNode(type);
    }

    @Override
    public ElementHolder parse() throws XmlException {
        try {
            return super.parse();
        }
        catch (ConfigFormatException e) {
            throw new XmlException(e);
        }
    }
}
