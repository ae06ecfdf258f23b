/*
 * Deletes branch and tag refs selected in a branch panel by choosing and building a confirmation
 * dialog; the dialog and callback objects built here carry out the deletion. isAvailableFor and
 * isEnabledFor decide from the selection whether the action applies, and runFor checks the
 * selection and hands it to deleteSelection. From there, refs returned by getBranchRefs go to
 * confirmTagDeletion, while the remaining items become BranchState entries that deleteTags splits
 * between confirmRemoteBranchDeletion and deleteLocalBranches. Each confirmation builds its dialog
 * key from a fixed prefix plus Single or Multiple, depending on how many refs are involved.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchPanelDeleteAction extends RepositoryActionBase {

  /**
   * Read through getValueSynchronized each time a remote confirmation is built, to set the initial
   * state of its delete-from-remote check box.
   */
  static final BooleanProperty preselectDeleteFromRemoteProp = new DeleteFromRemotePreselectProp();

  /**
   * Builds the TagDeleteDialog and shows it with a no-op option handler. Exactly one ref gives the
   * Single wording with its name in the headline. Any other count, zero included, gives the
   * Multiple wording with the count: three refs produce 'Do you want to remove 3 tags?' and the
   * key sgTagDeleteConfirmMultiple. Display names go to the dialog in list order, and updateMode
   * is passed along unchanged.
   */
  public static void confirmTagDeletion(@SuppressWarnings("TypeMayBeWeakened") List<CommitRef3> state,
                                        RepoPaths repository,
                                        Set<? extends FsPath> updateMode,
                                        CommandContext callback,
                                        ShellScope handler) {
    final String title;
    final String headline;
    final String futherInformationText;
    final String kind;

    final List<String> names = new ArrayList<>();
    if (state.size() == 1) {
      final String branchName = state.getFirst().getDisplayName();
      kind = "Single";
      headline = "Do you want to delete the tag '" + branchName + "'?";
      futherInformationText = "You will not be able to restore it.";
      title = UiStrings.deleteLabel();
      names.add(branchName);
    } else {
      kind = "Multiple";
      headline = "Do you want to remove " + state.size() + " tags?";
      futherInformationText = "You will not be able to restore them.";
      title = UiStrings.deleteLabel();
      for (final CommitRef3 branch : state) {
        names.add(branch.getDisplayName());
      }
    }
    new TagDeleteDialog("sgTagDeleteConfirm" + kind,
                        UiStrings.deleteLabel(),
                        headline,
                        futherInformationText,
                        title,
                        true,
                        handler,
                        updateMode,
                        repository,
                        names,
                        callback).show(OptionHandler.NO_OP);
  }

  /**
   * Routes BranchState entries. If any entry's branch has a remote, only those entries go to
   * confirmRemoteBranchDeletion and the method returns, so entries without a remote in the same
   * list are not passed on. Only when no entry has a remote are the entries whose branch reports
   * isBranch sent to deleteLocalBranches. For example, one remote and one local entry together
   * yield only the remote confirmation, and an empty list, or one matching neither filter, shows
   * nothing.
   */
  public static void deleteTags(List<BranchState> state,
                                RepoPaths repository,
                                final ActionContext3 ctx) {
    List<BranchState> commandContexts = filterTrackedBranches(state);
    if (commandContexts.size() > 0) {
      List<CommitRef3> callback = new ArrayList<>();
      for (final BranchState entry : commandContexts) {
        callback.add(entry.getBranch());
      }
      confirmRemoteBranchDeletion(callback,
                                  repository,
                                  ctx.getCommandContext(),
                                  ctx.getShellScope());
      return;
    }
    commandContexts = filterRemoteBranches(state);
    if (commandContexts.size() > 0) {
      deleteLocalBranches(commandContexts,
                          repository,
                          ctx);
    }
  }

  /**
   * Builds a warning dialog with a delete-from-remote check box and attaches a
   * RemoteDeleteCallback that holds the dialog, repository, refs and command context. The
   * ShellScope argument is handed to the dialog. The check box text names the remote only when
   * every ref shares one.
   */
  public static void confirmRemoteBranchDeletion(List<CommitRef3> state,
                                                 RepoPaths repository,
                                                 CommandContext callback,
                                                 ShellScope unused) {
    final String title;
    final String headline;
    final String futherInformationText;
    final String content;
    final String kind;

    // common stays non-null only if every ref has a remote and all remote texts are equal. Refs on
    // origin and origin give 'origin', origin and upstream reset it to null, and a ref without a
    // remote resets it at once. An empty list leaves it null, so the generic text is used.
    String common = null;
    for (final CommitRef3 branch : state) {
      final RefName entry = branch.getRemote();
      if (entry == null) {
        common = null;
        break;
      }
      final String remoteName = entry.toText();
      if (common != null && !common.equals(remoteName)) {
        common = null;
        break;
      }
      common = remoteName;
    }
    if (common != null) {
      content = "Delete from remote repository '" + common + "'";
    } else {
      content = "Delete from remote repository";
    }

    // Single versus Multiple changes only the headline and the dialog key; the further-information
    // text is the same in both.
    if (state.size() == 1) {
      final String branchName = state.getFirst().getDisplayName();
      kind = "Single";
      headline = "Do you want to delete the branch '" + branchName + "'?";
      futherInformationText = "If you don't delete the branch from the remote repository, it may come back with the next fetch.";
      title = UiStrings.deleteLabel();
    } else {
      kind = "Multiple";
      headline = "Do you want to delete " + state.size() + " branches?";
      futherInformationText = "If you don't delete the branch from the remote repository, it may come back with the next fetch.";
      title = UiStrings.deleteLabel();
    }

    final CheckBoxDialog dialog = new CheckBoxDialog(MessageDialog.warningType,
                                                     "sgBranchDeleteRemoteConfirm" + kind,
                                                     title,
                                                     headline,
                                                     futherInformationText,
                                                     content,
                                                     preselectDeleteFromRemoteProp.getValueSynchronized(),
                                                     UiStrings.deleteLabel(),
                                                     UiStrings.cancelLabel(),
                                                     false,
                                                     unused);
    dialog.setCallback(new RemoteDeleteCallback(dialog, repository, state, callback));
  }

  /**
   * Confirms deletion of local branches. A checked-out entry is allowed only if
   * DeleteLocalBranchesOperation.canDeleteCurrent agrees for the shell scope; otherwise the method
   * returns before any dialog is built. The entries' tracked refs decide between a plain dialog
   * and one that also offers deleting those tracked refs from their remote.
   */
  public static void deleteLocalBranches(@SuppressWarnings("TypeMayBeWeakened") List<BranchState> state,
                                         RepoPaths repository,
                                         final ActionContext3 ctx) {
    final String title;
    final String headline;
    final String futherInformationText;
    final String kind;

    final List<CommitRef3> names = new ArrayList<>();
    // True if any entry is mergeable. It selects the data-loss warning and sets the def argument
    // of either dialog to false.
    boolean mergeable = false;
    final List<CommitRef3> remoteBranchNames = new ArrayList<>();
    final List<CommitRef3> trackedBranches;
    if (state.size() == 1) {
      final BranchState branchState = state.getFirst();
      if (branchState.isCheckedOut()) {
        if (!DeleteLocalBranchesOperation.canDeleteCurrent(ctx.getShellScope())) {
          return;
        }
      }
      mergeable = branchState.isMergeable();
      final CommitRef3 branch = branchState.getBranch();
      final String branchName = branch.getDisplayName();
      kind = "Single";
      headline = "Do you want to delete the local branch '" + branchName + "'?";
      title = UiStrings.deleteLabel();
      names.add(branch);
      collectTrackedBranch(branchState, remoteBranchNames);
    } else {
      kind = "Multiple";
      headline = "Do you want to delete " + state.size() + " local branches?";
      title = UiStrings.deleteLabel();
      for (final BranchState branchState : state) {
        if (branchState.isCheckedOut()) {
          if (!DeleteLocalBranchesOperation.canDeleteCurrent(ctx.getShellScope())) {
            return;
          }
        }
        // OR-ing keeps the flag true once any entry reports mergeable.
        mergeable |= branchState.isMergeable();
        names.add(branchState.getBranch());
        collectTrackedBranch(branchState, remoteBranchNames);
      }
    }

    trackedBranches = remoteBranchNames;

    // removeAll drops any tracked ref that equals a ref already being deleted, so it is not
    // offered a second time.
    trackedBranches.removeAll(names);

    //noinspection unchecked
    final CommitRef3 oneRemoteBranchOnly = (CommitRef3)CollectionUtils.getSingleOrNull(trackedBranches);
    // The mergeable warning takes precedence over the tracking texts even when tracked refs exist.
    // With no tracked refs and nothing mergeable, the generic restore warning is used.
    if (mergeable) {
      futherInformationText = "You may lose unpushed changes or it might be complicated to restore the branch(es)!";
    } else if (oneRemoteBranchOnly != null) {
      futherInformationText = "Your local branch is tracking branch '" + oneRemoteBranchOnly.getDisplayName() + "'. Decide whether you also want to delete this branch from the remote repository.";
    } else if (trackedBranches.size() >= 2) {
      futherInformationText = "Your local branches are tracking remote branches. Decide whether you also want to delete these branch from the remote repository.";
    } else {
      futherInformationText = "It might be complicated to restore deleted branches.";
    }

    // Without tracked refs, the plain local dialog is used and its LocalDeleteCallback receives
    // the refs to delete. Otherwise the BranchDeleteDialog receives both lists plus the check box
    // text and is shown directly.
    if (trackedBranches.isEmpty()) {
      final LocalBranchDeleteDialog dialog = new LocalBranchDeleteDialog(MessageDialog.warningType,
                                                                         "sgBranchDeleteLocalConfirm" + kind,
                                                                         title,
                                                                         headline,
                                                                         futherInformationText,
                                                                         UiStrings.deleteLabel(),
                                                                         UiStrings.cancelLabel(),
                                                                         !mergeable,
                                                                         ctx.getShellScope());
      dialog.setCallback(new LocalDeleteCallback(repository, names, ctx));
    } else {
      final StringBuilder b = new StringBuilder();
      // With one tracked ref, the text names it and its remote: a ref whose getNameWithoutRemote
      // is feature and whose remote text is origin gives "Delete branch 'feature' from remote
      // repository 'origin'".
      if (oneRemoteBranchOnly != null) {
        b.append("Delete branch");
        b.append(" '" + oneRemoteBranchOnly.getNameWithoutRemote() + "'");
        b.append(" from remote repository");
        // This cannot fail here, because collectTrackedBranch only adds refs with a non-null
        // remote.
        final RefName remoteName = Assertions.requireNotNull(oneRemoteBranchOnly.getRemote());
        final String remote = remoteName.toText();
        b.append(" '" + remote + "'");
      } else {
        b.append("Delete tracked branches from remote repository");
      }
      final String content = b.toString();
      final BranchDeleteDialog dlg = new BranchDeleteDialog(MessageDialog.warningType,
                                                            "sgBranchDeleteLocalConfirm" + kind,
                                                            title,
                                                            headline,
                                                            futherInformationText,
                                                            UiStrings.deleteLabel(),
                                                            UiStrings.cancelLabel(),
                                                            !mergeable,
                                                            ctx.getShellScope(),
                                                            content,
                                                            names,
                                                            trackedBranches,
                                                            repository,
                                                            ctx);
      dlg.show(OptionHandler.NO_OP);
    }
  }

  /**
   * Panel whose selected names are passed to the deletion when the selection contains remote
   * names.
   */
  private final BranchPanel repo;

  public BranchPanelDeleteAction(@NotNull BranchPanel repo, @NotNull ActionContext2 ctx, @NotNull ActionOptions inputHandler) {
    super(ctx, inputHandler);
    this.repo = repo;
  }

  @Override
  public boolean isEnabledFor(@NotNull final RepositoryActionContext event) {
    // The enabled state comes from isDeletable, which also uses the node selection for items that
    // are neither groups nor commits.
    return isDeletable(getSelection(event), event.getNodeSelection());
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext event) {
    // A single selected branch, tag, Local Branches row or remote row offers this action.
    if (event.isSingleSelection()) {
      final BranchesViewSelection selectedItem = getSelection(event);
      // Placeholder rows never offer the action, even if one of the later checks would match.
      if (selectedItem.isPlaceholder()) return false;

      return selectedItem.isBranchGroup() || selectedItem.hasCommits() || selectedItem.hasRefs() || selectedItem.hasAnyBranchRef();
    }
    return false;
  }

  @Override
  public void runFor(@NotNull final RepositoryActionContext event) {
    // If checkSelection rejects the selection, nothing is deleted. Otherwise repositoryModel
    // supplies the command context and shell scope for the dialogs.
    if (!event.checkSelection("Select the branch to delete.", true, true, true)) {
      return;
    }

    deleteSelection(getSelection(event), repo, repositoryModel);
  }

  /**
   * isEnabledFor, isAvailableFor and runFor all read the branch node through this call, so all
   * three use the same argument.
   */
  @SuppressWarnings("SameParameterValue")
  @NotNull
  private BranchesViewSelection getSelection(@NotNull final RepositoryActionContext event) {
    return event.getBranchNode(true);
  }

  /**
   * Checks in order: groups are deletable unless an item is a checked-out BranchNode, commit
   * selections always are, tag groups never are, and anything else needs a non-null node selection
   * with a single parent. A null node selection gives false.
   */
  private static boolean isDeletable(@NotNull final BranchesViewSelection selection, @Nullable NodeSelection2 nodeSelection) {
    // A branch group holding a checked-out branch cannot be deleted.
    if (selection.isBranchGroup()) {
      // check for checked-out branches
      for (Object item : selection.getItems()) {
        if (item instanceof BranchNode && ((BranchNode)item).isCheckedOut()) {
          return false;
        }
      }
      return true;
    }

    if (selection.hasCommits()) {
      return true;
    }
    if (selection.isTagGroup()) {
      return false;
    }

    return nodeSelection != null && nodeSelection.isSingleParent();
  }

  private static void deleteSelection(final BranchesViewSelection node, final BranchPanel repo, final ActionContext2 ctx) {
    // getHead supplies the RepoPaths that every later dialog and callback receives.
    final RepoPaths repository = node.getHead();
    final List<BranchNode> branchState = node.getBranchRefs();
    // Selected tags go to the tag confirmation; otherwise the selected and grouped branches go
    // through the remote/local split.
    if (branchState.size() > 0) {
      // The panel's remote entries are passed only when remote entries are part of the selection.
      collectAndDelete(ctx, branchState, repository, node.hasRemoteNames() ? repo.getSelectedNames() : Collections.emptySet());
    } else {
      // collectRefs turns the selected items into BranchState entries for the remote/local routing
      // in deleteTags.
      deleteTags(BranchNode.collectRefs(node.getItems()), repository, ctx);
    }
  }

  /**
   * Converts each BranchNode to its state ref, keeping selection order, and confirms them through
   * confirmTagDeletion. The raw set of selected remotes becomes its updateMode argument, and it is
   * empty when the selection has no remote names.
   */
  private static void collectAndDelete(ActionContext2 repositoryModel, final List<BranchNode> branchState, final RepoPaths repository, final Set selectedRemotes) {
    final List<CommitRef3> unused = new ArrayList<>(branchState.size());
    for (final BranchNode entry : branchState) {
      unused.add(entry.getState());
    }
              confirmTagDeletion(unused,
                                 repository,
                                 selectedRemotes,
                                 repositoryModel.getCommandContext(),
                                 repositoryModel.getShellScope());
  }

  /**
   * Adds the entry's tracked ref only when one exists and has a remote. This is what lets
   * deleteLocalBranches read that remote later without a null check.
   */
  private static void collectTrackedBranch(BranchState branchState, List<CommitRef3> remoteBranchNames) {
    final CommitRef3 trackedBranch = branchState.getTrackedBranch();
    if (trackedBranch == null) {
      return;
    }
    if (trackedBranch.getRemote() != null) {
      remoteBranchNames.add(trackedBranch);
    }
  }

  static void showStatus(CommandHandler gitContext, String command, CommandContext callback) {
    // The command is registered with the callback under an OperationName built from the given
    // text.
    callback.registerCommand(gitContext, new OperationName(command));
  }

  //noinspection unchecked
  private static List<BranchState> filterTrackedBranches(List<BranchState> state) {
    List<BranchState> commandContexts = new ArrayList<>();
    for (final BranchState entry : state) {
      if (!entry.getBranch().hasRemote()) {
        continue;
      }
      commandContexts.add(entry);
    }
    return commandContexts;
  }

  //noinspection unchecked
  private static List<BranchState> filterRemoteBranches(List<BranchState> state) {
    List<BranchState> commandContexts = new ArrayList<>();
    for (final BranchState entry : state) {
      if (!entry.getBranch().isBranch()) {
        continue;
      }
      commandContexts.add(entry);
    }
    return commandContexts;
  }
}
