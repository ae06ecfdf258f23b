package norterex;

/**
 * Puts names without a slash first.
 */
class NoSlashFilter extends ProjectedComparator<String> {

  /**
   * The source argument is not kept.
   */
  NoSlashFilter(final CompletionSourceBase source) {
  }

  /**
   * Check for slash in a string
   *
   * @param name input string
   * @return TRUE: no slash found
   */
  @Override
  protected boolean key(final String name) {
    // True sorts first, so bare file names come before paths.
    return name.indexOf('/') < 0;
  }
}
