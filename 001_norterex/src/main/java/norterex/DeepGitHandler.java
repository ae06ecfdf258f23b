/*
 * Decides whether blame can be opened for a log window selection and, if it can, opens it through
 * BlameOpener at the line currently visible in the changes panel. Selections with entries go
 * straight to BlameOpener. A single node without entries is resolved as a submodule link, and
 * blame runs on the linked path at the submodule revision. refreshState runs in the constructor so
 * availability is computed as soon as the handler exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DeepGitHandler extends BaseFileAction<LogWindowSelection> {
  private static final Logger2 LOG = Log.getLogger("norterex.deepgit");

  private final ChangesPanel pathProvider;
  private final BlameHost pathHandler;
  private final ShellScope settings;


  public DeepGitHandler(@NotNull LogWindowSelection selection, @NotNull ChangesPanel pathProvider,
                        @NotNull BlameHost pathHandler, @NotNull ShellScope settings) {
    super(selection);
    this.pathProvider = pathProvider;
    this.pathHandler = pathHandler;
    this.settings = settings;
    refreshState();
  }


  @Override
  protected boolean doAccept(@NotNull LogWindowSelection selection) {
    // A single selected node is required. When entries exist, BlameOpener alone decides; otherwise
    // the node needs a submodule revision and must be a FILE entry.
    ChangeStatusInfo path = selection.getSingleNode();
    if (path == null) {
      return false;
    }
    EntryCollection nodes = selection.getEntries();
    do {
      if (! nodes.isNotEmpty()) {
        break;
      }
      return BlameOpener.isBlameableNode(nodes);
    } while (false);
    return SubmoduleNode.toLinkTarget(path).second != null && path.getRefSpec() == EntryKind.FILE;
  }

  @Override
  protected boolean isAvailable(@NotNull LogWindowSelection selection) {
    // Non-empty selected entries are judged by BlameOpener.isTopLevelNode; an empty set falls back
    // to the base class rule.
    EntryCollection nodes = selection.getSelectedEntries();
    do {
      if (! nodes.isNotEmpty()) {
        break;
      }
      return BlameOpener.isTopLevelNode(nodes);
    } while (false);
    return super.isAvailable(selection);
  }

  @Override
  protected void execute(@NotNull LogWindowSelection selection) {
    // Falls back to the selected change when there is no single node; if neither exists, only a
    // warning is logged.
    ChangeStatusInfo path = selection.getSingleNode();
    if (path == null) {
      path = selection.getSelectedChange();
    }
    if (path != null) {
      RepositoryInfo repo = selection.findRepository(false);
      TaskContext entries = new ChangedEvent(repo, path.getRef());

      // The visible line is looked up once and passed to whichever blame call runs below.
      Integer startLine = pathProvider.getVisibleLine(entries);
      EntryCollection nodes = selection.getEntries();
      do {
        if (nodes.isNotEmpty()) {
          BlameOpener.blame(entries, startLine, null, pathHandler, settings);
          return;
        }
        // The pair's first value is the linked path and its second value is the submodule
        // revision; the cast assumes both value types.
        NullablePair pair = SubmoduleNode.toLinkTarget(path);
        Sha1Digest subModuleRevision = (Sha1Digest) pair.second;
        BlameOpener.blame(new ChangedEvent(repo, (FsPath) pair.first), startLine, subModuleRevision, pathHandler, settings);
      } while (false);
    } else {
      LOG.warn("No more path selected.");
    }
  }

}
