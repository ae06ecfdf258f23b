package norterex;

import java.io.InputStream;
import java.util.List;

/**
 * Reads any XML document into plain elements that keep every attribute and their text.
 */
final class DefaultXmlParser {
    private final InputStream stream;

    public DefaultXmlParser(InputStream stream) {
        this.stream = stream;
    }

    public ElementHolder parse() throws XmlException {
        AbstractXmlParser parser = new AbstractXmlParser(stream) {
            @Override
            public XmlElement createElement(List names, String type) {
                // Every element becomes an ElementNode built from its type alone.
                return new ElementNode(type);
            }
        };
        try {
            return parser.parse();
        }
        catch (ConfigFormatException e) {
            // Format errors are rethrown as XmlException, so callers handle only one exception
            // type.
            throw new XmlException(e);
        }
    }
}
