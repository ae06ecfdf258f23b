/*
 * Base for XML elements carrying key and type attributes. Both are stored interned through
 * StringUtils.internOrNull. Any other attribute name is ignored on set and reads back as null.
 * toString shows the pair as key(type).
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public abstract class TypedElement extends ElementNode {
    private String key;
    private String type;

    protected TypedElement(String tagName) {
        super(tagName);
    }

    @Override
    public String toString() {
        return key+"("+type+")";
    }

    @Override
    public void setAttribute(String name, String value) {
        if (name.equals("key")) {
            setKey(value);
        } else if (name.equals("type")) {
            setType(value);
        }
    }

    @Override
    @Nullable public String getAttribute(String name) {
        if (name.equals("key")) {
            return key;
        } else if (name.equals("type")) {
            return type;
        }
        return null;
    }

    @Override
    public void addAttributeNames(Collection names) {
        // key is listed only when non-empty, while type is always listed, even if it was never
        // set.
        if (!StringUtils.isNullOrEmpty(key)) {
            names.add("key");
        }
        names.add("type");
    }

    public final String getKey() {
        return key;
    }

    private void setKey(String value) {
        key=StringUtils.internOrNull(value);
    }

    public final String getType() {
        return type;
    }

    private void setType(String type) {
        this.type=StringUtils.internOrNull(type);
    }
}
