/*
 * Per-parent record of one path's difference, built by TreeDiffWalker.recordChange during the walk
 * and turned into a TreeDiffEvent by reportChange afterwards. Besides the path, id and action held
 * by ChangedPath, it keeps the raw path bytes, the computed status, the parent and target modes
 * and object ids, and a content mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileChange extends ChangedPath {

  final byte[] rawPath;

  final FileChangeStatus statusType;

  final GitFileMode parentRawMode;

  @Nullable
  final Sha1Digest oldTree;

  final GitFileMode rawMode;

  @Nullable
  final Sha1Digest newTree;

  /**
   * Target-side mode, or the parent-side mode when the target side is MISSING, so a deleted entry
   * still has a real kind.
   */
  final GitFileMode contentMode;

  protected FileChange(String path,
                       @Nullable Sha1Digest id,
                       @Nullable ChangeAction statusCode,
                       byte[] rawPath,
                       FileChangeStatus statusType,
                       @NotNull GitFileMode parentRawMode,
                       @Nullable Sha1Digest oldTree,
                       @NotNull GitFileMode rawMode,
                       @Nullable Sha1Digest newTree,
                       GitFileMode contentMode)
  {
    super(path, id, statusCode);
    this.rawPath = rawPath;
    this.statusType = statusType;
    this.parentRawMode = parentRawMode;
    this.oldTree = oldTree;
    this.rawMode = rawMode;
    this.newTree = newTree;
    this.contentMode = contentMode;
  }
}
