/*
 * Immutable holder for the inputs of a three-way conflict: a base, a left and a right file, each
 * with a path, a display title and a ReaderFactory for its content, plus a merge target path and
 * merge content. The constructor stores all eleven values as given, and each getter returns one of
 * them with no copying or validation. Unlike the other arguments, the merge path and merge content
 * carry no @NotNull marker.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class ConflictFiles {
  private final Path base;
  private final String baseTitle;
  private final Path left;
  private final String leftTitle;
  private final Path right;
  private final String rightTitle;
  private final Path merge;
  /**
   * Content factories pair up with the paths above; mergeContent is likewise unannotated.
   */
  private final ReaderFactory baseContent;
  private final ReaderFactory leftContent;
  private final ReaderFactory rightContent;
  private final ReaderFactory mergeContent;

  public ConflictFiles(@NotNull Path base, @NotNull String baseTitle, @NotNull Path left, @NotNull String leftTitle, @NotNull Path right, @NotNull String rightTitle, Path merge, @NotNull ReaderFactory baseContent, @NotNull ReaderFactory leftContent, @NotNull ReaderFactory rightContent, ReaderFactory mergeContent) {
    this.base = base;
    this.baseTitle = baseTitle;
    this.left = left;
    this.leftTitle = leftTitle;
    this.right = right;
    this.rightTitle = rightTitle;
    this.merge = merge;
    this.baseContent = baseContent;
    this.leftContent = leftContent;
    this.rightContent = rightContent;
    this.mergeContent = mergeContent;
  }

  public Path getBasePath() {
    return this.base;
  }

  public String getBaseTitle() {
    return this.baseTitle;
  }

  public Path getLeftPath() {
    return this.left;
  }

  public String getLeftTitle() {
    return this.leftTitle;
  }

  public Path getRightPath() {
    return this.right;
  }

  public String getRightTitle() {
    return this.rightTitle;
  }

  public Path getMergePath() {
    return this.merge;
  }

  public ReaderFactory getBaseContent() {
    return this.baseContent;
  }

  public ReaderFactory getLeftContent() {
    return this.leftContent;
  }

  public ReaderFactory getRightContent() {
    return this.rightContent;
  }

  public ReaderFactory getMergeContent() {
    return this.mergeContent;
  }
}
