/*
 * Sorts a ref walk's output into four caller-supplied lists. Loose refs go to refs, refs reported
 * through visitRef go to tags, and aliases and names get lists of their own.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ListRefVisitor implements RefVisitor {
    final List refs;
    final List tags;
    final List aliases;
    final List names;

    ListRefVisitor(final RefFileStore refStore2, final List _refs, final List _tags, final List _aliases, final List _names) {
        this.refs = _refs;
        this.tags = _tags;
        this.aliases = _aliases;
        this.names = _names;
    }

    @Override
    public void visitLooseRef(final @NotNull PackedRef _ref) {
        refs.add(_ref);
    }

    @Override
    public void visitRef(final @NotNull PackedRef _ref) {
        // Refs that arrive through visitRef are added to the tags list, not to refs.
        tags.add(_ref);
    }

    @Override
    public void visitAlias(final @NotNull RefAlias _alias) {
        aliases.add(_alias);
    }

    @Override
    public void visitName(final @NotNull String _name) {
        names.add(_name);
    }
}
