/*
 * Maps a path inside a commit tree to a file, directory or submodule kind. It resolves the tree
 * reference to a digest, looks up the entry and reads its git file mode. An unresolvable
 * reference, a missing entry or a GitException yields null rather than an error.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntryKindResolver {

  public static final Logger2 log = Log.getLogger( "deepgit.operation.jgit" );

  private final GitRepository repository;

  public EntryKindResolver(@NotNull GitRepository repository) {
    this.repository = repository;
  }

  public @Nullable EntryKind getEntryKind(@NotNull FsPath path, @NotNull TreeRef treeRef) {
    try {
      GitFileMode mode;
      Sha1Digest key = repository.resolveTreeRef( treeRef );
      if( key == null ) {
        return null;
      }
      // The root has no tree entry of its own, so once the reference resolves it is answered as a
      // directory without a lookup.
      if( path.isRoot() ) {
        return EntryKind.DIRECTORY;
      }
      TreeEntryRef entry = repository.lookupTreeEntry( path, false, key, true );
      if( entry == null || entry.getKey() == null ) {
        return null;
      }
      mode = entry.getMode();
      return toEntryKind( mode );
    } catch( GitException e ) {
      return null;
    }
  }

  private static @Nullable EntryKind toEntryKind(GitFileMode mode) {
    if( mode == GitFileMode.REGULAR_FILE || mode == GitFileMode.EXECUTABLE_FILE || mode == GitFileMode.SYMLINK ) {
      return EntryKind.FILE;
    }
    if( mode == GitFileMode.GITLINK ) {
      return EntryKind.SUBMODULE;
    }
    if( mode == GitFileMode.TREE ) {
      return EntryKind.DIRECTORY;
    }
    return null;
  }

}
