/*
 * Text column whose cell text for each row, cast to FoundRepository, is its displayName field.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PathColumnProvider extends TextColumnBase {

    PathColumnProvider(RepositorySearchDialog owner, String path) {
        super(path);
    }

    protected String getLabel(@NotNull FoundRepository mx) {
        return mx.displayName;
    }

    @Override
    protected String toText(@NotNull Object O) {
        return this.getLabel((FoundRepository) O);
    }
}
