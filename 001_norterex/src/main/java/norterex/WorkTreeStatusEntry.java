/*
 * Describes a working-tree file for status checks. The kind, executable bit, times, size and link
 * target all come from the FileStat in entry, and the name is the file path as text. getType
 * builds a hash source from the path, the file location, the attributes and the filters. entry
 * must be set before those getters are used, and filePath before getType.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Status entry backed by a file in the working tree.
 */
class WorkTreeStatusEntry extends VisitorInfo {

  private final AttributesProvider attributesProvider;
  private final FilterManager filterManager;
  boolean ignored;

  /**
   * Location of the file in the working tree.
   */
  @Nullable
  Path filePath;

  FileStat entry;

  protected WorkTreeStatusEntry(AttributesProvider attributesProvider, FilterManager filterManager) {
    this.attributesProvider = attributesProvider;
    this.filterManager = filterManager;
  }

  @Override
  protected boolean isTrackedOnly() {
    return this.ignored;
  }

  @Override
  public FileKind getData() {
    return this.entry.getKind();
  }

  @Override
  public boolean isExecutable() {
    return this.entry.isExecutable();
  }

  @Override
  public long getModifiedTime() {
    return this.entry.getModifiedTime();
  }

  @Override
  public long getChangedTime() {
    return this.entry.getChangedTime();
  }

  @Override
  public long getSize() {
    return this.entry.getSize();
  }

  @Override
  public String getName() {
    // String.valueOf renders a null filePath as the text "null" instead of throwing.
    return String.valueOf(this.filePath);
  }

  @Override
  @Nullable
  public String getPath() {
    return this.entry.getLinkTarget();
  }

  @Override
  public BlobHashSource getType() {
    return StatusSourceProvider.createSource(this.path, Assertions.requireNotNull(this.filePath), this.attributesProvider, this.filterManager);
  }

}
