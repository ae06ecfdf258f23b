/*
 * Folds the text, eol, filter, ident and working-tree-encoding attributes of one path into fields,
 * with each later attribute overwriting the earlier value. reset returns every field to its empty
 * state before the next path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TextAttributeCollector extends AbstractAttributeCollector {

    @Nullable
    AttributeState text;
    @Nullable
    AttributeState eol;
    @Nullable
    String filterName;
    @Nullable
    String workingTreeEncoding;
    boolean ident;

    public TextAttributeCollector() {
        super("text", "eol", "filter", "ident", "working-tree-encoding");
    }

    @Override
    public boolean visit(@NotNull PathState attr, @Nullable FsPath path) {
        if (attr == null) {
            throwIllegalNull(0);
        }
        String name = attr.getPath();
        // A null, set or unset filter leaves no name; only a "filter=x" value is kept.
        // working-tree-encoding below follows the same rule.
        if ("filter".equals(name)) {
            PropertyValue value = attr.getState();
            this.filterName = (value == null || value == PropertyValue.SET_VALUE || value == PropertyValue.UNSET_VALUE) ? null : value.getOriginal();
        } else if ("ident".equals(name)) {
            this.ident = attr.getState() == PropertyValue.SET_VALUE;
        } else if ("text".equals(name)) {
            // Set gives TRUE, unset FALSE, "auto" AUTO and "input" TRUE. Any other value, and the
            // null state, keep the earlier setting, so "text=auto" followed by "text=foo" stays
            // AUTO.
            PropertyValue value2 = attr.getState();
            if (value2 == PropertyValue.SET_VALUE) {
                this.text = AttributeState.TRUE;
            } else if (value2 == PropertyValue.UNSET_VALUE) {
                this.text = AttributeState.FALSE;
            } else if (value2 != null) {
                String str = value2.getOriginal();
                if ("auto".equals(str)) {
                    this.text = AttributeState.AUTO;
                } else if ("input".equals(str)) {
                    this.text = AttributeState.TRUE;
                }
            }
        } else if ("eol".equals(name)) {
            // Unset gives FALSE and "auto" gives AUTO. Any other non-null state, whether plain set
            // or "eol=lf", gives TRUE, while null leaves eol unchanged.
            PropertyValue value3 = attr.getState();
            if (value3 == PropertyValue.UNSET_VALUE) {
                this.eol = AttributeState.FALSE;
            } else if (value3 != null) {
                if ("auto".equals(value3.getOriginal())) {
                    this.eol = AttributeState.AUTO;
                } else {
                    this.eol = AttributeState.TRUE;
                }
            }
        } else if ("working-tree-encoding".equals(name)) {
            PropertyValue value4 = attr.getState();
            this.workingTreeEncoding = (value4 == null || value4 == PropertyValue.SET_VALUE || value4 == PropertyValue.UNSET_VALUE) ? null : value4.getOriginal();
        }
        // Always true, unlike the diff and eol collectors, which return false once they handle
        // their attribute.
        return true;
    }

    public void reset() {
        this.text = null;
        this.eol = null;
        this.filterName = null;
        this.ident = false;
        this.workingTreeEncoding = null;
    }

    private static void throwIllegalNull(int i) {
        String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(msg);
    }
}
