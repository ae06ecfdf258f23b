/*
 * Element for the XML tag "prop" that stores its value attribute as a string and adds it to the
 * attribute names.
 */
package norterex;

import java.util.Collection;

/**
 * XML representation of a property with simple value.
 */
public final class PropertyElement extends TypedElement {
    private String value;

    public PropertyElement() {
        super("prop");
    }

    @Override
    public void setAttribute(String name, String newValue) {
        if (name.equals("value")) {
            setValue(newValue);
        }
        else {
            super.setAttribute(name, newValue);
        }
    }

    @Override
    public String getAttribute(String name) {
        if (name.equals("value")) {
            // Returns null when no value attribute has been set.
            return value;
        } else {
            return super.getAttribute(name);
        }
    }

    @Override
    public void addAttributeNames(Collection names) {
        super.addAttributeNames(names);
        // Added after the super call, so value follows key and type in the name order.
        names.add("value");
    }

    public String getValue() {
        return value;
    }

    private void setValue(String newValue) {
        value=newValue;
    }
}
