package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable position of a review target: repository, line, file content and zero-or-more
 * row/column.
 */
public final class ReviewContext {

  private final FileContent mode;
  /**
   * Row and column are package-visible fields without getters.
   */
  final int rowIndex;
  final int columnIndex;
  private final TreeItemState repository;
  private final Line source;

  ReviewContext(
      @NotNull final TreeItemState repository,
      @NotNull final Line source,
      @NotNull final FileContent mode,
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

  public Line getSource() {
    return source;
  }

  public FileContent getMode() {
    return mode;
  }
}
