/*
 * Holder with only final fields that ties a blame entry and blame node to a tree item state. The
 * row and column indexes are package-visible fields instead of getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ReviewContext {

  private final BlameNode mode;
  final int rowIndex;
  final int columnIndex;
  private final TreeItemState repository;
  private final BlameEntry source;

  ReviewContext(
      @NotNull final TreeItemState repository,
      @NotNull final BlameEntry source,
      @NotNull final BlameNode mode,
      final int row,
      final int col) {
    this.repository = repository;
    this.source = source;
    this.mode = mode;
    this.rowIndex = row;
    this.columnIndex = col;
  }

  public TreeItemState getRepository() {
    return repository;
  }

  public BlameEntry getSource() {
    return source;
  }

  public BlameNode getMode() {
    return mode;
  }
}
