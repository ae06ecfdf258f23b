/*
 * Pull action for repository selections: its enable and availability checks weigh selected roots,
 * wrapped refs, containers and submodule entries, and runFor picks one of three paths. With the
 * honor-remote-selection option on and a remote found on the branch node, only that remote is
 * pulled; a single pullable submodule entry opens the submodule-update dialog instead; otherwise
 * selected roots and wrapped refs are gathered by root path and handed to a scheduled
 * PullRootsOperation. The remote and roots paths use a PullLauncher created per run on the shared
 * pullContext.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class PullCommand extends RepositoryActionBase implements RunnableHost {
  /**
   * Created once in the static initializer and read on each runFor through getValueSynchronized.
   */
  private static final BooleanProperty honorRemoteSelectionOption;

  private final Action fetchMenuItem;
  @NotNull
  private final Action pullMenuItem;
  private final Action rebaseMenuItem;
  /**
   * Built once in the constructor from the same context and options, and shared by every
   * PullLauncher this command creates.
   */
  private final PushTargetService pullContext;
  private final MutableRegistry selectionModel;
  private final BranchStateStore pullListener;
  private final LicenseType pullMode;

  /**
   * Asks in a dialog whether to update the submodule named by the task context's ref name;
   * confirming runs PullSubmodulesTask with the same context and options.
   */
  public static void runSubmoduleUpdate(TaskContext taskContext, ActionContext2 context, ActionOptions options) {
    new OptionDialog(
        "sgPullSubmoduleUpdate",
        PullStrings.getPullSubmoduleTitle(),
        PullStrings.getPullSubmoduleQuestion(taskContext.getRefName()),
        PullStrings.getSubmoduleInitDescription(),
        PullStrings.getPullButtonText(),
        false,
        context.getShellScope()
    ).show(new PullSubmodulesTask(context, taskContext, options));
  }

  /**
   * True only when the collection yields a single entry whose status is uninitialized, empty,
   * inactive or missing; a null single entry gives false.
   */
  public static boolean isPullable(EntryCollection entries) {
    DetailedEntry entry = entries.single();
    if (entry == null) {
      return false;
    } else {
      WorkingTreeStatus status = entry.getStatus();
      return (
          status == WorkingTreeStatus.UNINITIALIZED ||
          status == WorkingTreeStatus.EMPTY ||
          status == WorkingTreeStatus.INACTIVE ||
          status == WorkingTreeStatus.MISSING
      );
    }
  }

  public PullCommand(
      @NotNull Action fetchMenuItem,
      @NotNull Action pullMenuItem,
      @NotNull Action rebaseMenuItem,
      @NotNull ActionContext2 context,
      @NotNull ActionOptions options,
      @NotNull MutableRegistry selectionModel,
      BranchStateStore pullListener,
      @NotNull LicenseType pullMode
  ) {
    super(context, options);
    this.fetchMenuItem = fetchMenuItem;
    this.pullMenuItem = pullMenuItem;
    this.rebaseMenuItem = rebaseMenuItem;
    this.selectionModel = selectionModel;
    this.pullListener = pullListener;
    this.pullMode = pullMode;
    this.pullContext = new PushTargetService(context, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext repositoryContext) {
    Set set = repositoryContext.getState().getContainers();
    // Roots or a pullable submodule always enable the command; without them, selected groups
    // disable it.
    if (repositoryContext.getRepositories().size() <= 0 && !isPullable(repositoryContext.getEntries())) {
      if (set.size() > 0) {
        return false;
      } else {
        // Repository list selections enable the command, except under the hobby license type.
        return repositoryContext.getState().getWrappedRefs().size() > 0 && this.pullMode != LicenseType.hobby;
      }
    } else {
      return true;
    }
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext repositoryContext) {
    // In a submodule selection only the pullable state counts; otherwise a selected repository
    // of the working-tree window offers the command, whichever of its views has the focus.
    if (repositoryContext.getEntries().hasLinkedEntry()) {
      return isPullable(repositoryContext.getEntries());
    } else if (repositoryContext.getState().getWrappedRefs().size() > 0) {
      return true;
    } else {
      ObjectSelection selection = repositoryContext.getSelection();
      NamedEntry entry = selection.single();
      // && binds before ||, so any non-empty selection is enough; otherwise a single entry whose
      // target tree root is VALID still qualifies.
      return selection.size() > 0 || entry != null && entry.getTarget().getTreeRoot().getValidity() == ValidityStatus.VALID;
    }
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext repositoryContext) {
    PullLauncher operation = new PullLauncher(
        this.pullContext,
        this.repositoryModel,
        this.repositorySettings,
        this.selectionModel,
        this.pullListener
    );
    // A null remote here, or the option being off, falls through to the submodule and roots paths.
    RemoteRefs remoteRefs = repositoryContext.getBranchNode().firstCommitOr(null);
    if (honorRemoteSelectionOption.getValueSynchronized() && remoteRefs != null) {
      operation.pullFromRemotes(repositoryContext.getRepository(), Collections.singletonList(remoteRefs));
    } else {
      EntryCollection entries = repositoryContext.getEntries();
      if (isPullable(entries)) {
        DetailedEntry entry = Assertions.requireNotNull(entries.single());
        runSubmoduleUpdate(entry.getTarget(), this.repositoryModel, this.repositorySettings);
      } else {
        // Keyed by root path, so a repository and a wrapped ref with the same root collapse to one
        // value, and the FilePath wins because wrapped refs are put second. E.g. a repository at
        // root R plus a wrapped ref at R leaves one entry, the FilePath.
        Map map = new HashMap();
        Iterator iterator = repositoryContext.getRepositories().iterator();

        RepositoryInfo repository;
        while(iterator.hasNext()) {
          repository = (RepositoryInfo)iterator.next();
          map.put(repository.getRootPath(), repository);
        }

        Iterator iterator1 = repositoryContext.getState().getWrappedRefs().iterator();

        while(iterator1.hasNext()) {
          FilePath filePath = (FilePath)iterator1.next();
          map.put(filePath.getRootPath(), filePath);
        }

        // With isPullable false, isEnabledFor only passes when roots or wrapped refs exist, which
        // this assertion relies on.
        Assertions.assertTrue(map.size() > 0);
        new PullRootsOperation(this, new HashSet<>(map.values()), this.repositoryModel, operation).schedule();
      }
    }
  }

  @Override
  public void fillMenu(@NotNull MenuBuilder menu) {
    // Disabled items stay in the menu; the three items are added in fetch, pull, rebase order.
    menu.setHideDisabled(false);
    menu.add(this.fetchMenuItem);
    menu.add(this.pullMenuItem);
    menu.add(this.rebaseMenuItem);
  }

  static {
    honorRemoteSelectionOption = new HonorRemoteSelectionProp();
  }
}
