/*
 * Builds and shows the menu offered when commits or refs are dropped onto a target. buildActions
 * handles ref sources: a HEAD source may yield a checkout, and other draggable refs may yield
 * reset, update-ref, merge, merge-subtree or rebase actions, with a null separator between the two
 * groups. buildDropActions handles commit sources and yields at most one cherry-pick. showDropMenu
 * takes such a list and shows either a short popup message or a cursor menu that ends in Cancel.
 * Each action is an AbstractDropAction subclass built with this builder and the caller's
 * ActionContext3, and repository validity decides which actions are allowed.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DropMenuBuilder {
  /**
   * Shared setting that isDropTarget reads; when it is set, any ref qualifies as a drop target.
   */
  public static final BooleanProperty ALL_REFS_DRAG_PROPERTY = new AllRefsDragProperty();
  /**
   * Popup for one-line messages. showDropMenu hides it first so an old message does not stay over
   * a new menu.
   */
  private final TinyPopup dropSupport = new TinyPopup();
  /**
   * Anchor for the popups and source of the menu's shell. Once it is disposed, showDropMenu does
   * nothing.
   */
  private final Control control;
  final ActionOptions options;
  final EnvironmentAction repoContext;

  /**
   * A valid repository always allows drops, and a bare one only when allowedForBare is true.
   * buildRefActions passes true only for the update-ref case. Any other status returns false.
   */
  public static boolean isDropAllowed(@NotNull final RepositoryInfo repository, final boolean allowedForBare) {
    if (repository == null) {
      throwNullValue(0);
    }

    final ValidityStatus status = repository.getValidity();
    return status == ValidityStatus.VALID || allowedForBare && status == ValidityStatus.BARE;
  }

  public DropMenuBuilder(final Control control, final ActionOptions options, @Nullable final EnvironmentAction repoContext) {
    this.control = control;
    this.options = options;
    this.repoContext = repoContext;
  }

  public boolean isDropTarget(@NotNull final CommitRef3 ref) {
    if (ref == null) {
      throwNullValue(1);
    }

    // HEAD, branches and tags always qualify. Meta refs qualify only when all commands are
    // allowed on special commits. The property lets every ref qualify.
    return ref.isHead()
        || ref.isBranch()
        || ref.isTag()
        || CommitRef3.isMetaRef(ref) && this.options.getGraphSettings().isAllowCommandsOnSpecialCommits()
        || DropMenuBuilder.ALL_REFS_DRAG_PROPERTY.getValueSynchronized();
  }

  @NotNull
  public List buildActions(@NotNull final List sources, @NotNull final DropTargetInfo target, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (sources == null) {
      throwNullValue(2);
    }

    if (target == null) {
      throwNullValue(3);
    }

    if (repository == null) {
      throwNullValue(4);
    }

    if (actionContext == null) {
      throwNullValue(5);
    }

    // Checkout actions from HEAD sources come first, then a separator, then the per-ref actions.
    final List actions = new ArrayList();
    final List commitSources = new ArrayList();
    sources.forEach(commitSource -> {
      if (commitSource instanceof RepoContextSource) {
        commitSources.add((RepoContextSource) commitSource);
      }
    });

    // Only sources whose state equals CommitRef3.HEAD reach buildBranchActions here.
    // RefDropAction.ofBranch builds such sources.
    for (final RepoContextSource sourceCommit : (List<RepoContextSource>) commitSources) {
      final CommitRef3 ref = sourceCommit.getState();
      if (CommitRef3.HEAD.equals(ref)) {
        actions.addAll(this.buildBranchActions(sourceCommit.getBranchState(), target, repository, actionContext));
      }
    }

    // null marks a separator in the menu
    actions.add(null);

    // Refs that are not HEAD must also pass isDropTarget. A ref that is not a head, branch, tag or
    // allowed meta ref is skipped unless the drag property is set.
    for (final RepoContextSource sourceCommit : (List<RepoContextSource>) commitSources) {
      final CommitRef3 ref = sourceCommit.getState();
      if (!CommitRef3.HEAD.equals(ref) && this.isDropTarget(ref)) {
        actions.addAll(this.buildRefActions(sourceCommit, target, repository, actionContext));
      }
    }

    // The separator alone keeps actions non-empty, so the check runs on a copy passed through
    // CollectionUtils.clear. The original list, separator included, is returned only when that
    // copy still has entries; otherwise an empty list is returned.
    final List refsInList = new ArrayList(actions);
    CollectionUtils.clear(refsInList);
    final List result;
    if (refsInList.size() > 0) {
      result = actions;
    } else {
      result = Collections.emptyList();
    }

    if (result == null) {
      throwNullValue(6);
    }

    return result;
  }

  @NotNull
  public Collection buildDropActions(@NotNull final List sources, @NotNull final DropTargetInfo target, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (sources == null) {
      throwNullValue(7);
    }

    if (target == null) {
      throwNullValue(8);
    }

    if (repository == null) {
      throwNullValue(9);
    }

    if (actionContext == null) {
      throwNullValue(10);
    }

    // Only CommitNodeInfo entries are used, and together they can yield at most one cherry-pick
    // action.
    final List commitSources = new ArrayList();

    for (final Object commitSource : sources) {
      if (commitSource instanceof CommitNodeInfo) {
        commitSources.add((CommitNodeInfo) commitSource);
      }
    }

    final List actions = new ArrayList();
    // No cherry-pick is offered unless the target has a ref and is enabled; in that case the
    // result is empty.
    final CommitRef3 ref = target.getState();
    if (ref != null && target.getEnabled()) {
      final AbstractDropAction action = this.createCherryPickAction(commitSources, ref, repository, actionContext);
      if (action != null) {
        actions.add(action);
      }
    }

    if (actions == null) {
      throwNullValue(11);
    }

    return actions;
  }

  /**
   * Hides any earlier popup first. An empty list shows a message, and a single disabled action
   * shows a 'not possible' message with its description. In other cases a menu opens at the
   * cursor.
   */
  public void showDropMenu(final List actions) {
    this.dropSupport.hide();
    if (this.control.isDisposed()) {
      return;
    }

    if (actions.isEmpty()) {
      final String caption = "There is no action available for this drop operation.";
      this.dropSupport.show("There is no action available for this drop operation.", PopupPlacement.CURSOR, false, this.control, NoOpRunnable.NO_OP);
      return;
    }

    if (actions.size() == 1) {
      final DropAction action = (DropAction) actions.getFirst();
      if (!action.isEnabled()) {
        this.dropSupport.show("Drop operation " + action.getDescription() + " is not possible.", PopupPlacement.CURSOR, false, this.control, NoOpRunnable.NO_OP);
        return;
      }

      if (!action.isAutoExecutable()) {
        action.execute();
        return;
      }
    }

    final Shell shell = this.control.getShell();
    // Null entries become separator marks rather than items. Each real action is wrapped in a
    // DropMenuAction tied to this builder, with its title as text and its enabled state copied
    // over.
    PopupMenus.showMenuAtCursor(filler -> {
      for (final DropAction action : (List<DropAction>) actions) {
        if (action == null) {
          filler.markSeparatorNeeded();
        } else {
          final Action menuAction = new DropMenuAction(this, action);
          menuAction.setText(action.getTitle());
          menuAction.setEnabled(action.isEnabled());
          filler.add(menuAction);
        }
      }

      // Cancel always comes last, after a separator, so even a menu of disabled actions has one
      // item that can be picked.
      filler.markSeparatorNeeded();
      filler.add(new NoOpTask(this, "Cancel"));
    }, shell);
  }

  /**
   * Offers a checkout when the dragged HEAD and the target share the same branch state. An
   * unresolved state, a bare or invalid repository, or a different branch state gives no action.
   */
  private List buildBranchActions(@NotNull final BranchState2 sourceSettings, @NotNull final DropTargetInfo target, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (sourceSettings == null) {
      throwNullValue(12);
    }

    if (target == null) {
      throwNullValue(13);
    }

    if (repository == null) {
      throwNullValue(14);
    }

    if (actionContext == null) {
      throwNullValue(15);
    }

    if (!BranchState2.isResolved(sourceSettings, true)) {
      return Collections.emptyList();
    }

    if (isDropAllowed(repository, false) && Objects.equals(sourceSettings, target.getBranchState())) {
      // A branch target that HEAD is not already on gets a checkout by branch name. Any other
      // target gets a checkout of its commit.
      if (target.getState() != null && target.getState().isBranch() && !isHeadAt(target, repository)) {
        return Collections.singletonList(
            new LocalNodeFactory(
                this,
                CheckoutTexts.getCheckoutMenuLabel(),
                "Check Out '" + target.getState().getDisplayName() + "'",
                repository,
                actionContext,
                target,
                actionContext
            )
        );
      } else {
        final Sha1Digest sha1Digest = target.getRepository();
        // The commit checkout is left out when the repository has no head ref and its head id
        // already equals the target commit.
        return repository.getHead() == null && Objects.equals(repository.getHeadId(), sha1Digest)
            ? Collections.emptyList()
            : Collections.singletonList(
            new RemoteNodeFactory(
                this,
                CheckoutTexts.getCheckoutMenuLabel(),
                "Check Out " + ObjectIds.abbreviate(sha1Digest),
                repository,
                actionContext,
                sha1Digest,
                actionContext
            )
        );
      }
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Builds up to three actions for a ref other than HEAD dropped on a target. The first part moves
   * refs: a reset when the source is the repository's head ref, otherwise an update of the source
   * ref. The second part depends on where HEAD is.
   */
  private List buildRefActions(@NotNull final RepoContextSource source, @NotNull final DropTargetInfo target, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (source == null) {
      throwNullValue(16);
    }

    if (target == null) {
      throwNullValue(17);
    }

    if (repository == null) {
      throwNullValue(18);
    }

    if (actionContext == null) {
      throwNullValue(19);
    }

    final BranchState2 sourceSettings = source.getBranchState();
    if (!BranchState2.isResolved(sourceSettings, true)) {
      return Collections.emptyList();
    }

    // True when source and target have equal branch states. It decides between merge with rebase
    // and merge subtree below.
    final boolean sameRemote = Objects.equals(sourceSettings, target.getBranchState());
    final CommitRef3 sourceRef = source.getState();
    final CommitRef3 targetRef = target.getState();
    final Sha1Digest targetDigest = target.getRepository();
    final List actions = new ArrayList();
    // A reset needs a non-bare repository and a target commit that differs from the head id.
    // Dropping HEAD's own ref onto its own commit therefore adds nothing.
    if (Objects.equals(sourceRef, repository.getHead())) {
      if (!Objects.equals(targetDigest, repository.getHeadId()) && isDropAllowed(repository, false)) {
        actions.add(
            this.createResetAction(
                targetDigest,
                describeTarget(target),
                repository,
                actionContext
            )
        );
      }
    } else if (source.getRepository() != null && isDropAllowed(repository, true) && !Objects.equals(source.getRepository(), targetDigest)) {
      // Update-ref also works in a bare repository. It needs the source to carry a commit that
      // differs from the target; sources built by RefDropAction.ofBranch carry none.
      actions.add(
          this.createUpdateRefAction(
              source,
              targetDigest,
              describeTarget(target),
              repository,
              actionContext
          )
      );
    }

    // Without a target ref, only the reset or update-ref action can be offered.
    if (targetRef == null) {
      return actions;
    } else if (isHeadAt(target, repository) && isDropAllowed(repository, false)) {
      // When HEAD sits on the target ref and branch states match, merge and a rebase onto the
      // source ref are offered. For example, dragging 'feature' there gives 'Merge 'feature'' and
      // 'Rebase HEAD to 'feature''. When states differ, merge subtree is offered unless the source
      // state is local-empty.
      if (sameRemote) {
        actions.add(this.createMergeAction(source, repository, actionContext));
        actions.add(this.createRebaseAction(sourceRef, repository, actionContext));
      } else if (!sourceSettings.isLocalEmpty()) {
        actions.add(this.createMergeSubtreeAction(source, repository, actionContext));
      }

      return actions;
    } else {
      // In other cases, a rebase onto the target ref is offered only when branch states match and
      // the source is HEAD or the repository's head ref.
      if (sameRemote && (sourceRef.isHead() || Objects.equals(sourceRef, repository.getHead()))) {
        actions.add(this.createRebaseAction(targetRef, repository, actionContext));
      }

      return actions;
    }
  }

  /**
   * The description comes from describeTarget: the target's ref name without remote, or else its
   * abbreviated commit.
   */
  private AbstractDropAction createResetAction(@NotNull final Sha1Digest targetCommit, @NotNull final String targetDescription, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (targetCommit == null) {
      throwNullValue(20);
    }

    if (targetDescription == null) {
      throwNullValue(21);
    }

    if (repository == null) {
      throwNullValue(22);
    }

    if (actionContext == null) {
      throwNullValue(23);
    }

    return new ClosedRepoViewFactory(this, ResetTexts.getCaption(), "Reset HEAD to " + targetDescription, repository, actionContext, targetCommit, actionContext);
  }

  /**
   * The label uses the source ref's display name and the target description.
   */
  private AbstractDropAction createUpdateRefAction(@NotNull final RepoContextSource source, @NotNull final Sha1Digest targetCommit, @NotNull final String targetDescription, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (source == null) {
      throwNullValue(24);
    }

    if (targetCommit == null) {
      throwNullValue(25);
    }

    if (targetDescription == null) {
      throwNullValue(26);
    }

    if (repository == null) {
      throwNullValue(27);
    }

    if (actionContext == null) {
      throwNullValue(28);
    }

    return new RepoSourceViewFactory(this, "Update Ref", "Set '" + source.getState().getDisplayName() + "' to " + targetDescription, repository, actionContext, source, targetCommit);
  }

  private AbstractDropAction createMergeAction(@NotNull final RepoContextSource source, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (source == null) {
      throwNullValue(29);
    }

    if (repository == null) {
      throwNullValue(30);
    }

    if (actionContext == null) {
      throwNullValue(31);
    }

    return new CommitViewFactory(this, "Merge", "Merge '" + source.getState().getDisplayName() + "'", repository, actionContext, source, actionContext);
  }

  private AbstractDropAction createMergeSubtreeAction(@NotNull final RepoContextSource source, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (source == null) {
      throwNullValue(32);
    }

    if (repository == null) {
      throwNullValue(33);
    }

    if (actionContext == null) {
      throwNullValue(34);
    }

    return new BranchViewFactory(this, "Merge Subtree", "Merge subtree '" + source.getState().getDisplayName() + "'", repository, actionContext, source);
  }

  /**
   * The rebase goes onto the ref passed here. buildRefActions passes the source ref when HEAD is
   * at the target and the target ref otherwise.
   */
  private AbstractDropAction createRebaseAction(@NotNull final CommitRef3 targetCommit, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (targetCommit == null) {
      throwNullValue(35);
    }

    if (repository == null) {
      throwNullValue(36);
    }

    if (actionContext == null) {
      throwNullValue(37);
    }

    return new DirectTreeLoader(this, "Rebase", "Rebase HEAD to '" + targetCommit.getDisplayName() + "'", repository, actionContext, targetCommit, actionContext);
  }

  /**
   * Returns null, meaning no cherry-pick, when there are no sources, when any source's branch
   * state has no single path from getSingle(true), or when CherryPicker.singleRevision finds no
   * pair for the collected paths.
   */
  @Nullable
  private AbstractDropAction createCherryPickAction(@NotNull final List commitSources, @NotNull final CommitRef3 target, @NotNull final RepositoryInfo repository, @NotNull final ActionContext3 actionContext) {
    if (commitSources == null) {
      throwNullValue(38);
    }

    if (target == null) {
      throwNullValue(39);
    }

    if (repository == null) {
      throwNullValue(40);
    }

    if (actionContext == null) {
      throwNullValue(41);
    }

    if (commitSources.isEmpty()) {
      return null;
    } else {
      final List commits = new ArrayList();
      // A set, so several commits from one path add that path only once.
      final Set refs = new HashSet();

      for (final CommitNodeInfo commitSource : (List<CommitNodeInfo>) commitSources) {
        final FsPath ref = commitSource.getBranchState().getSingle(true);
        if (ref == null) {
          return null;
        }

        commits.add(commitSource.getCommitId());
        refs.add(ref);
      }

      final NullablePair pair = CherryPicker.singleRevision(refs, actionContext.getShellScope());
      if (pair == null) {
        return null;
      } else {
        // Commits are handed on in the reverse of the order their sources arrived.
        Collections.reverse(commits);
        String commitsTitle;
        // A single commit is named by its abbreviated id; two or more are simply called 'commits'.
        if (commits.size() == 1) {
          commitsTitle = ObjectIds.abbreviate((Sha1Digest) commits.getFirst());
        } else {
          commitsTitle = "commits";
        }

        return new ListTreeLoader(
            this,
            CherryPickStrings.getWindowTitle(),
            "Cherry-Pick " + commitsTitle + " to '" + target.getDisplayName() + "'",
            repository,
            actionContext,
            commits,
            pair,
            target,
            actionContext
        );
      }
    }
  }

  /**
   * True when the target's ref equals the repository's head ref. Under Objects.equals, two nulls
   * also count as equal.
   */
  private static boolean isHeadAt(@NotNull final DropTargetInfo target, @NotNull final RepositoryInfo repository) {
    if (target == null) {
      throwNullValue(42);
    }

    if (repository == null) {
      throwNullValue(43);
    }

    return Objects.equals(repository.getHead(), target.getState());
  }

  /**
   * Gives the quoted ref name without remote when the target has a ref, and the abbreviated target
   * commit otherwise.
   */
  private static String describeTarget(@NotNull final DropTargetInfo target) {
    if (target == null) {
      throwNullValue(44);
    }

    return target.getState() != null ? "'" + target.getState().getNameWithoutRemote() + "'" : ObjectIds.abbreviate(target.getRepository());
  }

  /**
   * Check codes are numbered across the whole class. Codes 6 and 11 guard return values and throw
   * IllegalStateException. The others give the argument position, e.g. 28 (a null actionContext in
   * createUpdateRefAction) gives 'Argument 4'.
   */
  private static void throwNullValue(final int parameterNumber) {
    Object[] arguments;
    String message;
    RuntimeException exception;
    switch (parameterNumber) {
      case 6:
      case 11:
        arguments = new Object[0];
        message = String.format("@NotNull method must not return null", arguments);
        exception = new IllegalStateException(message);
        break;
      default:
        switch (parameterNumber) {
          case 3:
          case 8:
          case 13:
          case 17:
          case 21:
          case 25:
          case 30:
          case 33:
          case 36:
          case 39:
          case 43:
            arguments = new Object[]{"1"};
            break;
          case 4:
          case 9:
          case 14:
          case 18:
          case 22:
          case 26:
          case 31:
          case 34:
          case 37:
          case 40:
            arguments = new Object[]{"2"};
            break;
          case 5:
          case 10:
          case 15:
          case 19:
          case 23:
          case 27:
          case 41:
            arguments = new Object[]{"3"};
            break;
          case 28:
            arguments = new Object[]{"4"};
            break;
          default:
            arguments = new Object[]{"0"};
        }

        message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
        exception = new IllegalArgumentException(message);
    }

    throw exception;
  }

}
