/*
 * Unsortable text column headed "Ext." that shows the extension of each node's tree-reference
 * name; toText casts each row to ReadOnlyVcsNode, so a row of another type fails with
 * ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ExtensionColumn extends TextColumnBase {

    public ExtensionColumn() {
        super("Ext.");
    }

    public String getExtension(@NotNull ReadOnlyVcsNode entry) {
        if (entry == null) {
            $$$reportNull$$$0(0);
        }
        return FileNames.getExtension(entry.getTreeRef().getName());
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    public String toText(@NotNull Object entry) {
        return getExtension((ReadOnlyVcsNode) entry);
    }

    /**
     * Throws IllegalArgumentException naming argument 0, the only parameter of getExtension.
     */
    private static void $$$reportNull$$$0(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
