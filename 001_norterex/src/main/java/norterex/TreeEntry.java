/*
 * Immutable row data whose identity is its target: entries with equal targets are equal, while
 * root entries without a target equal only themselves.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

/**
 * An entry wrapping an optional target together with its icon, text and tooltip.
 */
final class TreeEntry {

    final ActionEvent target;

    final PaintableImage icon;

    final String text;

    final String tooltip;

    final boolean folder;

    TreeEntry(@Nullable ActionEvent target, @Nullable Image icon, @Nullable String text,
                             String tooltip, boolean folder) {

        this.target = target;
        this.icon = ImagePaintable.wrap(icon);
        this.text = text;
        this.tooltip = tooltip;
        this.folder = folder;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        norterex.TreeEntry that = (norterex.TreeEntry) o;

        // entries without a target are only equal to themselves
        if (this.target == null || that.target == null)
            return false;

        return this.target.equals(that.target);
    }

    @Override
    public int hashCode() {
        // Entries without a target use the identity hash, which matches equals, so two such
        // entries with the same text stay distinct in a set.
        return target != null ? target.hashCode() : System.identityHashCode(this);
    }

    /**
     * Root means no target; EntryComparator picks a separator image for these entries.
     */
    final boolean isRoot() {
        return target == null;
    }
}
