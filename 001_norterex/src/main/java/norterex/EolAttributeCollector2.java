/*
 * Tracks the last value seen for the "eol" attribute across visit calls; reset clears it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EolAttributeCollector2 extends AbstractAttributeCollector {

    @Nullable
    private String value;

    public EolAttributeCollector2() {
        super("eol");
    }

    @Override
    public boolean visit(@NotNull PathState attr, @Nullable FsPath path) {
        if (attr == null) {
            throwIllegalNull(0);
        }
        if (!"eol".equals(attr.getPath())) {
            return true;
        }
        PropertyValue state = attr.getState();
        if (state == PropertyValue.UNSET_VALUE) {
            this.value = null;
        } else if (state != null) {
            this.value = state.getOriginal();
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

    private static void throwIllegalNull(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
