package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one XML document from a stream into a tree of elements that {@link #createElement} makes;
 * attributes go to {@link XmlElement#setAttribute}, collected text to {@link XmlElement#setText}.
 */
abstract class AbstractXmlParser extends DefaultHandler {
    private final InputStream stream;
    /**
     * Names of the open elements, from the root down to the parent of the element being created.
     */
    private final List<String> names=new ArrayList<>();
    private final Deque<XmlElement> open=new ArrayDeque<>();
    private final Deque<StringBuilder> texts=new ArrayDeque<>();
    private XmlElement root;

    protected AbstractXmlParser(InputStream stream) {
        this.stream=stream;
    }

    /**
     * The names list is a copy of the open element names, empty for the root; throwing here
     * rejects the whole document.
     */
    public abstract XmlElement createElement(List names, String type) throws ConfigFormatException;

    public ElementHolder parse() throws ConfigFormatException {
        try {
            SAXParser parser=SAXParserFactory.newInstance().newSAXParser();
            parser.parse(stream, this);
        }
        catch (ParserConfigurationException e) {
            throw new ConfigFormatException(e);
        }
        catch (SAXException e) {
            // startElement wraps a ConfigFormatException in a SAXException to get it through the
            // SAX callback, so it is unwrapped here and callers see the original exception.
            if (e.getException() instanceof ConfigFormatException cause) {
                throw cause;
            }
            throw new ConfigFormatException(e);
        }
        catch (IOException e) {
            throw new ConfigFormatException(e);
        }
        // A parse that ends without ever calling startElement leaves root unset.
        if (root == null) {
            throw new ConfigFormatException("Document has no root element.");
        }
        return new ElementHolder(root);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        XmlElement element;
        try {
            // A copy is passed because names keeps changing while the parse goes on.
            element=createElement(new ArrayList<>(names), qName);
        }
        catch (ConfigFormatException e) {
            throw new SAXException(e);
        }
        for (int i=0; i<attributes.getLength(); i++) {
            element.setAttribute(attributes.getQName(i), attributes.getValue(i));
        }
        XmlElement parent=open.peek();
        if (parent != null) {
            parent.addChild(element);
        }
        else {
            root=element;
        }
        open.push(element);
        // Each element gets its own buffer, so an element's text never includes the text of its
        // children.
        texts.push(new StringBuilder());
        names.add(qName);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        XmlElement element=open.pop();
        // Whitespace between child elements is layout, not text.
        String text=texts.pop().toString().trim();
        if (!text.isEmpty()) {
            element.setText(text);
        }
        // Removed only after the element's children are done, so names stays in step with the open
        // stack.
        names.removeLast();
    }

    @Override
    public void characters(char[] buffer, int offset, int length) {
        // SAX may deliver one text in several calls, so the chunks are appended to the innermost
        // open element's buffer.
        StringBuilder text=texts.peek();
        // Characters reported while no element is open are dropped.
        if (text != null) {
            text.append(buffer, offset, length);
        }
    }
}
