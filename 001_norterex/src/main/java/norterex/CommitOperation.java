/*
 * Builds menu items and context-aware actions that launch a configured external tool with
 * arguments taken from the current repository view. createOperation fills a new ExternalToolRunner
 * from the selection state and wraps it in a ToolActionMenuItem, returning null when the tool does
 * not apply. create returns an action only for tools whose file starter avoids the selection and
 * commit variables, and avoids the file variables when the tool targets files. Every path fills
 * the runner through setSelection and then asks isApplicable, so applicability reflects the last
 * selection given. performOn expects checkApplicable to have left the runner applicable.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitOperation extends ContextAwareAction {
  /**
   * Used by the working-tree branch of fillOperation; fillFromPath creates its own converter on
   * each call instead.
   */
  private static final ToolTargetConverter converter = new DefaultToolTargetConverter();

  /**
   * Owned by this action: checkApplicable refills its selection and performOn runs it, so a run
   * uses whatever checkApplicable last set.
   */
  private final ExternalToolRunner runner;

  @NotNull
  private final ExternalTool selection;

  @NotNull
  private final ContentMerger target;

  /**
   * Returns null when the selection state lacks either the repository state or the action context,
   * or when fillOperation finds the tool not applicable. Otherwise the filled runner goes to the
   * menu item with a ReportingSink bound to the context's workspace. operateOnSelection and
   * useSelectedTargetsOnly become fillOperation's includeDirtyFlag and history parameters.
   */
  @Nullable
  public static ToolActionMenuItem createOperation(@NotNull ExternalTool toolInstance, @NotNull SelectionContext selectionState, boolean operateOnSelection, boolean useSelectedTargetsOnly, @NotNull ContentMerger target, @NotNull ShellScope scope) {
    RepoContext state = selectionState.state;
    ActionContext context = selectionState.detail;
    if (state != null && context != null) {
      ExternalToolRunner runner = new ExternalToolRunner(toolInstance);
      boolean enabled = fillOperation(operateOnSelection, useSelectedTargetsOnly, runner, state, context);
      if (!enabled) {
        return null;
      } else {
        ToolActionMenuItem action = new ToolActionMenuItem(toolInstance.getName(), runner, target, new ReportingSink(toolInstance, context.getWorkspace()), scope);
        return action;
      }
    } else {
      return null;
    }
  }

  @Nullable
  public static CommitOperation create(@NotNull ExternalTool toolOperation, @NotNull com.miratra.norterex.AppContext context, RevisionViewModel revisionViewing) {
    Set variables = toolOperation.getFileStarter().getVariables();
    // Accepts a tool when the selection-file and both commit variables are absent, and either all
    // three file variables are absent or the target is not FILE. Example: a FILE-target tool that
    // uses only the file path variable gives null, while the same tool with another target gets an
    // action.
    if (!variables.contains(ExternalTool.selectionFile.getVariableName()) &&
        !variables.contains(ExternalTool.commit.getVariableName()) &&
        !variables.contains(ExternalTool.commit2.getVariableName()) &&
        (!variables.contains(ExternalTool.filePath.getVariableName()) &&
         !variables.contains(ExternalTool.fileName.getVariableName()) &&
         !variables.contains(ExternalTool.fileUri.getVariableName()) ||
         toolOperation.getTarget() != ToolTarget.FILE)) {
      CommitOperation operation = new CommitOperation(toolOperation, revisionViewing, context.getCompareManager());
      return operation;
    } else {
      return null;
    }
  }

  private CommitOperation(@NotNull ExternalTool tool, @NotNull RevisionViewModel revisionViewing, @NotNull ContentMerger target) {
    super(revisionViewing);
    this.runner = new ExternalToolRunner(tool);
    selection = tool;
    this.target = target;

    // The action starts off. contextChanged then computes its state from the current context
    // straight away, so it does not wait for the first selection change.
    this.setState(ActionState.off);
    this.setText(tool.getName());
    this.setKeyStroke(tool.getKeystroke());
    this.contextChanged();
  }

  @Override
  protected boolean checkApplicable(@NotNull RepoContext repoContext, @Nullable ActionContext context) {
    if (context != null) {
      PathRef selection = repoContext.getSelection();
      String remoteUrl = RepositoryListItem.findOriginUrl(repoContext.getRepository());
      BranchState select = repoContext.getTreeOptions().getSelection();
      CommitRef3 branch = select != null ? select.getBranch() : null;
      this.runner.setSelection(null, selection.getRepository(), Collections.emptyList(), branch, null, selection.getPath(), remoteUrl, ExternalToolRunner.createResolver());
    } else {
      fillFromPath(null, this.runner);
    }

    return this.runner.isApplicable();
  }

  @Override
  protected void performOn(@NotNull RepoContext state, @Nullable ActionContext context) {
    // Relies on checkApplicable having filled the runner for this context. The ReportingSink wraps
    // the commands the tool registers, using the tool's wait-until-finished setting.
    Assertions.requireTrue(this.runner.isApplicable());

    RepositoryRefresher sink = Assertions.requireNotNull(context).getWorkspace();
    runner.run(target, new ReportingSink(selection, sink), getErrorHandler());
  }

  /**
   * Unregisters the action.
   */
  public void unregisterAction() {
    unregister();
  }

  /**
   * Chooses the runner's input by view mode. In working-tree mode, includeDirtyFlag passes the
   * single selected status entry; otherwise all commit entries are passed. The repository and path
   * are included only when the flag is set or there are entries. In history or refs mode, history
   * takes the file options' single ref as top. Otherwise one or two selected commits set top and
   * bottom. Any other mode, and commit selections that are empty or larger than two, fall back to
   * fillFromPath.
   */
  private static boolean fillOperation(boolean includeDirtyFlag, boolean history, @NotNull ExternalToolRunner runner, @NotNull RepoContext state, @Nullable ActionContext context) {
    if (context == null) {
      return fillFromPath(null, runner);
    }

    PathRef selection = state.getSelection();

    String remoteUrl = RepositoryListItem.findOriginUrl(state.getRepository());
    ViewSection mode = state.getMode();
    DigestLabel bottomTreeish;
    if (mode == ViewSection.wt) {
      FileSet commitOptions = state.getCommitOptions();
      StatusEntry statusEntry = includeDirtyFlag ? commitOptions.getSelectedItem() : null;
      Collection entries = includeDirtyFlag ? Collections.emptyList() : commitOptions.getEntries();
      RepositoryListEntry repo;
      Path path;
      if (includeDirtyFlag || !entries.isEmpty()) {
        repo = selection.getRepository();
        path = selection.getPath();
      } else {
        repo = null;
        path = null;
      }

      runner.setSelection(statusEntry, repo, entries, null, null, path, null, converter);
      return runner.isApplicable();
    } else if (mode == ViewSection.history || mode == ViewSection.refs) {
      DisplayNamedRef top;
      DigestLabel bottom;
      if (history) {
        ReferenceItem cont = state.getFileOptions().getSingleRef();
        top = cont != null ? cont.getRef() : null;
        bottom = null;
      } else {
        CommitListState treeOptions = state.getTreeOptions();
        List commits = treeOptions.getCommits();
        if (!commits.isEmpty() && commits.size() <= 2) {
          BranchState branch = treeOptions.getSelection();
          // With one selected commit, the tree's branch selection, when present, is used as top
          // instead of the raw commit id.
          if (commits.size() == 1) {
            if (branch != null) {
              top = branch.getBranch();
              bottom = null;
            } else {
              Sha1Digest commitId = ((CommitNode)commits.getFirst()).getCommitId();
              top = commitId != null ? new DigestLabel(commitId) : null;
              bottom = null;
            }
          } else {
            CommitNode originalTop = (CommitNode)commits.getFirst();
            CommitNode originalBottom = (CommitNode)commits.get(1);
            Sha1Digest topId = originalTop.getCommitId();
            Sha1Digest bottomId = originalBottom.getCommitId();
            // If either commit has no id, the tool is reported not applicable instead of falling
            // back to the path-only selection.
            if (topId == null || bottomId == null) {
              return false;
            }

            DigestLabel topTreeish = new DigestLabel(topId);
            bottomTreeish = new DigestLabel(bottomId);
            // The newer of the two selected commits becomes the top.
            boolean reverse = originalTop.getInfo().getCommitTime() < originalBottom.getInfo().getCommitTime();
            // Example: if the first selected commit has time 100 and the second 200, reverse is
            // true and the second commit becomes top.
            top = reverse ? bottomTreeish : topTreeish;
            bottom = reverse ? topTreeish : bottomTreeish;
          }
        } else {
          return fillFromPath(selection, runner);
        }
      }

      runner.setSelection(null, selection.getRepository(), Collections.emptyList(), top, bottom, selection.getPath(), remoteUrl, ExternalToolRunner.createResolver());
      return runner.isApplicable();
    } else {
      return fillFromPath(selection, runner);
    }
  }

  /**
   * Clears revisions, entries and origin URL, keeping only the given selection's repository and
   * path (neither when the selection is null). Returns whether the tool applies with that alone.
   */
  private static boolean fillFromPath(@Nullable PathRef selection, @NotNull ExternalToolRunner runner) {
    ToolTargetConverter converter = new DefaultToolTargetConverter();
    RepositoryListEntry repo = selection != null ? selection.getRepository() : null;
    Path path = selection != null ? selection.getPath() : null;
    runner.setSelection(null, repo, Collections.emptyList(), null, null, path, null, converter);
    return runner.isApplicable();
  }
}
