/*
 * Where a new ignore pattern is written; rootBased is true for the two locations that are not the
 * path's parent directory.
 */
package norterex;

public enum IgnoreLocation {
  parentDir(false),
  rootDir(true),
  excludesFile(true);

  public final boolean rootBased;

  IgnoreLocation(boolean rootBased) {
    this.rootBased = rootBased;
  }
}
