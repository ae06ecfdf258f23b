/*
 * Collects refs, symbolic aliases and names into caller-supplied lists during a ref walk. Any
 * visitLooseRef call throws a BugException instead of recording the ref.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class FilteringRefVisitor implements RefVisitor {
    final List refs;
    final List aliases;
    final List names;

    FilteringRefVisitor(final RefFileStore refStore2, final List _refs, final List _aliases, final List _names) {
        this.refs = _refs;
        this.aliases = _aliases;
        this.names = _names;
    }

    @Override
    public void visitLooseRef(final @NotNull PackedRef _ref) {
        throw new BugException();
    }

    @Override
    public void visitRef(final @NotNull PackedRef _ref) {
        refs.add(_ref);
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
