/*
 * Element for the XML tag "obj" that keeps its id attribute itself and passes key and type on to
 * TypedElement.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * XML representation of a generic object with properties.
 */
public final class ObjectElement extends TypedElement {
    private Object id;

    public ObjectElement() {
        super("obj");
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

    @Override public String getAttribute(String name) {
        if (name.equals("id")) {
            // An unset id reads back here as an empty string, while getId returns null for the
            // same state.
            return id instanceof String ? (String)id : "";
        }
        else {
            return super.getAttribute(name);
        }
    }

    @Nullable public String getId() {
        return (String)id;
    }
}
