package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parsed XML element: its tag name, attributes in document order, child elements and text.
 */
public class ElementNode implements XmlElement {
    private final String name;
    /**
     * LinkedHashMap keeps insertion order, so names come out in document order. A repeated name
     * replaces the value but keeps its first position.
     */
    private final Map<String, String> attributes=new LinkedHashMap<>();
    private final List<XmlElement> children=new ArrayList<>();
    @Nullable private XmlElement parent;
    @Nullable private String text;

    public ElementNode(String name) {
        this.name=name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void addChild(XmlElement node) {
        // Children keep the order in which they were added.
        children.add(node);
        // Only ElementNode children get a parent link. Other XmlElement children know nothing of
        // this element, so their paths cannot reach it.
        if (node instanceof ElementNode child) {
            child.parent=this;
        }
    }

    @Override
    public Iterator getChildren() {
        // The iterator is over the live list, not a copy.
        return children.iterator();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    @Override
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    @Override
    @Nullable public String getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void addAttributeNames(Collection names) {
        names.addAll(attributes.keySet());
    }

    @Override
    public void setText(String value) {
        text=value;
    }

    @Override
    @Nullable public String getText() {
        return text;
    }

    /**
     * The names from the root down to this element, e.g. "/product/version".
     */
    @Override
    @NotNull public String getPath() {
        // Walks up to the root on every call. A root named "product" gives "/product"; its child
        // "version" gives "/product/version".
        return (parent != null ? parent.getPath() : "")+"/"+name;
    }
}
