/*
 * Base and directory entry that exposes a FileStatus, which ObjectSelection collects into its key
 * set.
 */
package norterex;

public abstract interface NamedEntry extends DirEntry, BaseEntry
{
  public abstract FileStatus getKey2();
}
