/*
 * Element for the XML tag "ref" that keeps an id attribute and lists it after key and type; all
 * other attributes go to TypedElement.
 */
package norterex;

import java.util.Collection;

/**
 * XML representation of a property with reference to a {@link ObjectElement}.
 */
public final class ReferenceElement extends TypedElement {
    private String id;

    public ReferenceElement() {
        super("ref");
    }

    @Override
    public void setAttribute(String name, String value) {
        if (name.equals("id")) {
            id=value;
        }
        else {
            super.setAttribute(name, value);
        }
    }

    @Override
    public String getAttribute(String name) {
        if (name.equals("id")) {
            return id;
        } else {
            return super.getAttribute(name);
        }
    }

    @Override
    public void addAttributeNames(Collection names) {
        super.addAttributeNames(names);
        // id is listed even when unset, unlike key in TypedElement, which is listed only when
        // non-empty.
        names.add("id");
    }

    public String getId() {
        return id;
    }
}
