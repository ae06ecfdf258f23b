/*
 * Repository action that pushes what is selected in a branches view. isAvailableFor and
 * isEnabledFor decide from the selection whether the action is offered and whether it can run;
 * runFor schedules a PushRefsRunner with the selection. pushRefs passes the chosen refs, or HEAD,
 * to a new PushDispatcher. A selected remote instead goes to pushToRemote, which opens a
 * PushToRemoteAction listing the repository's remotes with a different URL. That dialog's
 * PushToRemoteCallback then submits the push task.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PushToRemoteHandler extends RepositoryActionBase {
  private final PushModelFactory targetResolver;
  private final PushTargetService targetService;

  public PushToRemoteHandler(@NotNull PushModelFactory targetResolver, @NotNull ActionContext2 context, @NotNull ActionOptions options) {
    super(context, options);
    this.targetResolver = targetResolver;
    this.targetService = new PushTargetService(context, options);
  }

  @Override
  public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
    // Enabled as soon as any of the four selection checks holds, whatever the repository state.
    BranchesViewSelection refState = this.getRefState(context);
    if (refState.hasMixedRefs() ||
        refState.containsBranchRef() ||
        refState.hasAnyBranchRef() ||
        refState.firstCommit() != null)
      return true;
    // When none of them holds, HEAD decides: a missing repository or a null HEAD disables the
    // action.
    return context.getRepositoryOrNull() != null && context.getRepositoryOrNull().getHead() != null;
  }

  @Override
  public void runFor(@NotNull RepositoryActionContext context) {
    BranchesViewSelection refState = this.getRefState(context);
    (new PushRefsRunner(this, context.getRepository(), this.repositoryModel, refState)).schedule();
  }

  @Override
  public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
    BranchesViewSelection refState = this.getRefState(context);
    // With nothing selected, the action is offered only for an entry whose repository has a remote.
    if (!refState.hasMixedRefs() && !refState.containsBranchRef() && !refState.hasAnyBranchRef() && refState.firstCommit() == null) {
      NamedEntry entry = context.getSelection().single();
      // Example: a single entry whose Git repo has no remotes hides the action, and so does a
      // selection that is not a single entry.
      return entry != null && !entry.getRepository().getGitRepo().getRemotes().isEmpty();
    } else {
      return isEnabledFor(context);
    }
  }

  @NotNull
  private BranchesViewSelection getRefState(@NotNull RepositoryActionContext context) {
    // Every selection check in this class goes through this one lookup, so all of them see the
    // same selection state.
    BranchesViewSelection refState = context.getBranchNode(true);
    return refState;
  }

  @NotNull
  private PushDispatcher createPusher() {
    // A new dispatcher is built for each push, but it shares this handler's PushTargetService and
    // therefore its cached upstream suggestion.
    return new PushDispatcher(this.repositoryModel, this.repositorySettings, this.targetService);
  }

  void pushRefs(@NotNull RepositoryInfo repo, @NotNull BranchesViewSelection refState) {
    PushDispatcher pusher = this.createPusher();
    PushTargetModel model = this.targetResolver.create(repo);
    // Only one kind of ref is pushed, in order of preference: local, then remote, then tags, then
    // the branches of a selected remote, then HEAD.
    if (refState.hasMixedRefs()) {
      pusher.pushToRemote(repo, BranchNode.collectBranches((Collection)refState.getRefs()), model);
    } else if (refState.containsBranchRef()) {
      pusher.pushToRemote(repo, BranchNode.collectBranches((Collection)refState.getRefs()), model);
    } else if (refState.hasAnyBranchRef()) {
      pusher.pushToRemote(repo, BranchNode.collectBranches((Collection)refState.getBranchRefs()), model);
    } else if (refState.firstCommit() != null) {
      // The value from firstCommit is passed on as a RemoteRefs. Its branches are offered for
      // pushing to another remote through the dialog, not through the dispatcher.
      pushToRemote(repo, refState.firstCommit());
    } else {
      ShellScope shellScope = this.repositoryModel.getShellScope();
      CommitRef3 head = repo.getHead();
      // A null HEAD ends the action with an info message instead of pushing.
      if (head == null) {
        MessageDialogs.showInfoLater("sgPushToHeadDoesNotPointToABranch", PushStrings.getPushMenuLabel(),
            "HEAD does not point to a branch.",
            "You have to create a branch for the current commit first.", false, shellScope);
        return;
      }

      pusher.pushToRemote(repo, Collections.singletonList(head), model);
    }

  }

  private void pushToRemote(@NotNull RepositoryInfo repo, @NotNull RemoteRefs remote) {
    ShellScope shellScope = this.repositoryModel.getShellScope();
    // Every remote with the source's URL is dropped, not only the source itself; e.g. two remote
    // names pointing at one URL both disappear.
    List list = RemoteRefUtil.collectRemotes(repo.getGitRepo());
    Iterator iterator = list.iterator();
    while (iterator.hasNext()) {
      RemoteRefs remoteRefs = (RemoteRefs)iterator.next();
      if (remoteRefs.getUrl().equals(remote.getUrl()))
        iterator.remove();
    }
    // Returning here keeps the dialog's check that at least one remote is offered from failing.
    if (list.isEmpty()) {
      MessageDialogs.showInfoLater("sgPushToNoMoreGitRemoteFound", PushStrings.getPushToName(),
          "No more Git remote found.",
          "There is no other Git-remote to which branches of the selected remote could be pushed.", false, shellScope);
      return;
    }
    // The force-push option is shown only when the policy, built from whether the change filter
    // matches HEAD, allows modification.
    boolean trackingEnabled = this.repositoryModel.getChangeFilter().matchesRef(repo.getHead(), repo.getCredentials(), repo.getConfig());
    boolean showReset = this.repositorySettings.getPolicy().create(trackingEnabled).isModifyAllowed();
    PushToRemoteAction dialog = new PushToRemoteAction(remote.getKey(), list, showReset, this.repositorySettings.getOptionStore(), this.repositoryModel.getShellScope());
    // The dialog's handler submits the push using the choices that hasChildShells captured.
    dialog.show(new PushToRemoteCallback(this, dialog, remote, repo, shellScope));
  }
}
