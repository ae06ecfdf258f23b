package norterex;

/**
 * Base for status entries.
 */
abstract class VisitorInfo implements EntryMetadata {

  /**
   * These fields are protected and not final, so subclasses set them after construction.
   */
  protected boolean isIgnored;
  protected FsPath path;

  /**
   * What true means is decided by each subclass.
   */
  protected abstract boolean isTrackedOnly();
}
