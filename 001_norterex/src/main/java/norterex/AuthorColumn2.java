/*
 * Supplies the Author column, whose display and sort key is the row's getHash value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AuthorColumn2 extends StringKeyColumn {
    public AuthorColumn2() {
        super("Author");
    }

    @Override
    public String getKey(@NotNull CommentRow node) {
        return node.getHash();
    }
}
