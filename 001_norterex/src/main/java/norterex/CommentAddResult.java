package norterex;

/**
 * Where a comment was placed in a diff: located once its line was found, modified when the
 * comment could be added there.
 */
final class CommentAddResult {
  final boolean located;
  /**
   * Can be false even when located, if the comment could not be added at the found line.
   */
  final boolean modified;

  CommentAddResult(boolean located, boolean modified) {
    this.located = located;
    this.modified = modified;
  }
}
