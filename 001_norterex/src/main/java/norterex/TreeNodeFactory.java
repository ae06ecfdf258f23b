/*
 * Builds actions and menu items that run an external tool on the log window's current selection.
 * populateTree turns the selection into the runner's target, trying in order: a directory item, up
 * to two branch refs, up to two commit refs, the changed files, then the file list. The tool
 * applies when the runner reports so afterwards. The action form keeps one runner and executes
 * with the target set by its latest applicability check, while createNode builds a fresh runner
 * for each menu item.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeNodeFactory extends BaseFileAction {

  /**
   * Shared converter that turns selected items into tool target names, contexts and paths.
   */
  private static final ToolTargetConverter PATH_PROVIDER = new FileToolTargetConverter();

  private final ExternalToolRunner treeModel;
  private final ActionContext2 settings;
  private final ContentMerger context;

  /**
   * Creates the action for the given tool.
   */
  public static BaseFileAction create(
    @NotNull ExternalTool tool, @NotNull ActionContext2 settings,
    @NotNull ContentMerger context, @NotNull LogWindowSelection selection
  ) {
    return new TreeNodeFactory(tool, settings, context, selection);
  }

  /**
   * Turns each commit that has an id into a list of its parent refs followed by a label for its
   * own id; commits without an id are skipped. Because the result is a set, identical lists
   * collapse into one. A commit with two parents yields three elements, the first being the first
   * parent's ref; a root commit yields only its own label.
   */
  @NotNull
  public static Set collectPaths(List commitNodeDetails) {

    Set<List> paths = new HashSet<>();

    for (CommitNode commitNodeDetail : (List<CommitNode>) commitNodeDetails) {
      Sha1Digest commitId = commitNodeDetail.getCommitId();

      if (commitId != null) {
        List path = new ArrayList<>();

        for (BranchRow commitNodeParentDetail : (List<BranchRow>) commitNodeDetail.getParents()) {
          path.add(commitNodeParentDetail.getRef());
        }

        path.add(new DigestLabel(commitId));

        paths.add(path);
      }
    }

    return paths;
  }

  /**
   * Creates a menu item for the tool, or returns null if the tool
   * is not applicable to the given selection.
   */
  @Nullable
  public static ToolActionMenuItem createNode(
    @NotNull ExternalTool tool,
    @NotNull LogWindowSelection selection, @NotNull ContentMerger context,
    @NotNull CommandContext commandContext, @NotNull ShellScope shellScope
  ) {
    ExternalToolRunner model = new ExternalToolRunner(tool);

    // The item is offered only when the tool applies; its text is the tool name indented by two
    // spaces.
    return populateTree(model, selection)
      ? new ToolActionMenuItem("  " + tool.getName(), model, context, commandContext, shellScope)
      : null;
  }

  private TreeNodeFactory(
    @NotNull ExternalTool tool,
    ActionContext2 settings, ContentMerger context, @NotNull LogWindowSelection selection
  ) {
    super(selection);

    treeModel = new ExternalToolRunner(tool);

    this.settings = settings;
    this.context = context;

    // update() runs only after the runner, settings and context fields are in place.
    setState(ActionState.off);
    setText(tool.getName());
    setKeyStroke(tool.getKeystroke());
    update();
  }

  protected boolean isApplicable(@NotNull LogWindowSelection selection) {
    return populateTree(treeModel, selection);
  }

  protected void refreshFrom(@NotNull LogWindowSelection selection) {
    // The runner uses the target stored by the most recent isApplicable call, and runs with the
    // command context and shell scope from the settings.
    treeModel.run(context, settings.getCommandContext(), settings.getShellScope());
  }

  /**
   * The first matching selection kind wins. Every case passes the repository root path, which is
   * null without a repository, and the origin URL found for it. When no kind matches, setSelection
   * is not called, and isApplicable reports on the runner's previous target.
   */
  private static boolean populateTree(@NotNull ExternalToolRunner exetool, @NotNull LogWindowSelection selection) {

    NamedEntry currentItem = selection.getSelection().single();
    Model currentFile = selection.getFileState().getSingleEntry();
    EntryCollection changedFiles = selection.getEntries();
    RepositoryListEntry repository = selection.getState().getFirstRef();
    RepositoryInfo node = selection.getRepositoryOrNull();
    Path folderPath = node != null ? node.getRootPath() : null;
    String remoteId = RepositoryListItem.findOriginUrl(node);
    Collection files = changedFiles.getEntries();

    if (selection.isDirectories()) {
      NodeInfo selectedRemote;

      // A single selected item takes precedence. Otherwise the selected object is used only if it
      // is a NodeInfo, else null.
      if (currentItem != null) {
        selectedRemote = currentItem;
      } else {
        Object so = selection.getSelectedObject();
        if (so instanceof NodeInfo) {
          selectedRemote = (NodeInfo) so;
        } else {
          selectedRemote = null;
        }
      }

      exetool.setSelection(
        selectedRemote, repository, Collections.emptyList(), null, null,
        folderPath, remoteId, PATH_PROVIDER
      );
    } else if (selection.isBranches()) {

      List localRefs = selection.getBranchNode().getRefs();
      int alertsSize = localRefs.size();

      // With one or two branches, the first gives the current ref. Only exactly two also give a
      // selected ref, so zero, three or more branches leave both null.
      CommitRef3 currentRef = (
        (alertsSize == 1) || (alertsSize == 2)
      ) ? ((BranchNode) localRefs.getFirst()).getState() : null;

      CommitRef3 selectedRef = (alertsSize == 2) ? ((BranchNode) localRefs.get(1)).getState() : null;

      exetool.setSelection(
        null, repository, Collections.emptyList(), currentRef, selectedRef,
        folderPath, remoteId, PATH_PROVIDER
      );
    } else if (selection.isGraphMode()) {

      // The first element of each path is the commit's first parent ref, or its own id label when
      // it has no parents.
      Set commitPaths = collectPaths(selection.getCommits(false, false, false, true));

      int pathsSize = commitPaths.size();

      Iterator commitPaths2 = commitPaths.iterator();

      // Same one-or-two rule as for branches, applied to the distinct paths in the set's iteration
      // order.
      DisplayNamedRef firstContributor = (pathsSize == 1) || (pathsSize == 2)
        ? (DisplayNamedRef) ((List) commitPaths2.next()).getFirst() : null;

      DisplayNamedRef secondContributor = (pathsSize == 2)
        ? (DisplayNamedRef) ((List) commitPaths2.next()).getFirst() : null;

      exetool.setSelection(
        null, repository, Collections.emptyList(), firstContributor, secondContributor,
        folderPath, remoteId, PATH_PROVIDER
      );
    } else if (files.size() > 0) {
      exetool.setSelection(
        null, repository, files, null, null,
        folderPath, remoteId, PATH_PROVIDER
      );
    } else if (selection.isFiles()) {
      // A single selected item wins over the file state's single entry.
      exetool.setSelection(
        currentItem != null ? currentItem : currentFile, repository,
        selection.getNodeList(), null, null,
        folderPath, remoteId, PATH_PROVIDER
      );
    }

    return exetool.isApplicable();
  }

  @Override
  protected boolean doAccept(@NotNull CommandAwareComponent component) {
    // Assumes every component offered is a LogWindowSelection; anything else fails the cast.
    return isApplicable((LogWindowSelection) component);
  }

  @Override
  protected void execute(@NotNull Object component) {
    refreshFrom((LogWindowSelection) component);
  }
}
