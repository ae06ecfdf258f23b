package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One entry of an index snapshot or of a cached tree, keyed by its raw path bytes. fileName holds
 * the bytes of the path itself; fileDigest holds the key as read, which for a directory entry of
 * the Index still ends with '/', and decides the order of entries (see {@link Options#ENTRY_ORDER}).
 */
public abstract class IndexItem
{
  final byte[] fileName;
  final byte[] fileDigest;
  @NotNull
  private final FsPath path;

  /**
   * The arrays are kept, not copied, so callers must not change them afterwards.
   */
  protected IndexItem(byte[] fileName, byte[] fileDigest, @NotNull FsPath path)
  {
    this.fileName = fileName;
    this.fileDigest = fileDigest;
    this.path = path;
  }

  static byte[] fileNameOf(@NotNull IndexItem item)
  {
    return item.fileName;
  }

  static byte[] fileDigestOf(@NotNull IndexItem item)
  {
    return item.fileDigest;
  }

  /**
   * Same value as getPath().
   */
  @NotNull
  public FsPath getFileInfo()
  {
    return path;
  }

  @NotNull
  public FsPath getPath()
  {
    return path;
  }

  /**
   * Decodes the path bytes again with the given decoder, e.g. one that folds case.
   */
  @NotNull
  public FsPath getPath(@NotNull PathDecoder decoder)
  {
    // Decodes fileName, so a directory's trailing '/' from fileDigest is not part of the result.
    return decoder.decode(fileName, fileName.length);
  }
}
