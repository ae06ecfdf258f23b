/*
 * Walks a path segment by segment: each next call returns the source's top-level part and replaces
 * source with source.resolve of that part, and returns null once source is the root.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResultCursor {

    @NotNull
    FsPath source;

    public ResultCursor(@NotNull final FsPath source) {
        this.source = source;
    }

    @Nullable
    public FsPath next() {
        if (this.source.isRoot()) {
            return null;
        }

        final FsPath top = Assertions.requireNotNull(this.source.getTopLevel());
        this.source = this.source.resolve(top);

        return top;
    }
}
