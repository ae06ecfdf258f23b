/*
 * Shared base for collectors that read chosen attributes out of attribute states. A subclass
 * passes the attribute names it handles, and containsKey reports whether a name is among them, so
 * one object serves as both key filter and key visitor.
 */
package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractAttributeCollector implements KeyVisitor, KeyFilter {

    private final String[] names;

    protected AbstractAttributeCollector(String... names) {
        this.names = names;
    }

    @Override
    public final boolean containsKey(@NotNull String attrName) {
        if (attrName == null) {
            throwIllegalNull(0);
        }
        // Linear, case-sensitive scan of the array passed to the constructor, stored without
        // copying; an empty list matches nothing and duplicate names are harmless.
        String[] strArr = this.names;
        for (String name : strArr) {
            if (attrName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return Arrays.toString(this.names);
    }

    private static void throwIllegalNull(int i) {
        String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(msg);
    }
}
