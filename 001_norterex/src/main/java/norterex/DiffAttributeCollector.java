/*
 * Tracks the last value seen for the "diff" attribute across visit calls; reset clears it before
 * reuse.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffAttributeCollector extends AbstractAttributeCollector {

    @Nullable
    private String value;

    public DiffAttributeCollector() {
        super("diff");
    }

    @Override
    public boolean visit(@NotNull PathState attr, @Nullable FsPath path) {
        if (attr == null) {
            throwIllegalNull(0);
        }
        if (!"diff".equals(attr.getPath())) {
            return true;
        }
        PropertyValue value = attr.getState();
        if (value == PropertyValue.UNSET_VALUE) {
            this.value = null;
        } else if (value != null) {
            this.value = value.getOriginal();
        }
        return false;
    }

    @Nullable
    protected String getValue() {
        return this.value;
    }

    public void reset() {
        this.value = null;
    }

    private static void throwIllegalNull(int i) {
        String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(msg);
    }
}
