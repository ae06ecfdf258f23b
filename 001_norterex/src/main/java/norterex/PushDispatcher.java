/*
 * Turns selected refs per repository into push requests. pushAll sorts each root's refs into tags,
 * branches and others and looks for one remote that they all agree on. A root with other refs or
 * no agreed remote goes to pushToRemote, the Push To dialog, and more than one such root stops
 * with a warning. Otherwise one confirmation dialog is shown, followed by a force-push check and a
 * readiness gate, after which pushNext walks the roots one at a time, confirming tracking, adding
 * one PushOptions request each, and finally running a single PushTask.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushDispatcher {
  final ActionContext3 context;
  final ActionOptions uiContext;
  final PushTargetService branchCache;

  /**
   * Adds a push mapping for one branch-like ref: HEAD becomes the default mapping, a ref with a
   * configured upstream stays unresolved, and any other ref gets an explicit target of its own
   * name without the remote prefix; with no config nothing is added.
   */
  public static void pushRef(@NotNull CommitRef3 ref, @Nullable RemoteConfig config, @NotNull PushRefMapBuilder builder) {
    Assertions.assertTrue(ref.isBranchLike());
    if (ref == CommitRef3.HEAD) {
      builder.addDefault();
    } else if (config == null) {
      ;
    } else if (TrackingConfigurator.hasUpstream(ref, config)) {
      builder.addUnresolved(ref);
    } else {
      builder.addTarget(ref, RefSpec.of(ref.getNameWithoutRemote()));
    }
  }

  public PushDispatcher(@NotNull ActionContext3 context, @NotNull ActionOptions uiContext, @NotNull PushTargetService branchCache) {
    this.context = context;
    this.uiContext = uiContext;
    this.branchCache = branchCache;
  }

  /**
   * Single-repository form of pushAll, pairing the ref list with its target model.
   */
  public void pushBranch(@NotNull RepositoryInfo repository, @NotNull List branches, PushTargetModel option) {
    this.pushAll(Collections.singletonMap(repository, new Pair(branches, option)));
  }

  /**
   * Takes a map from repository to a Pair of ref list and PushTargetModel; each root becomes a
   * PushRootEntry before any dialog appears.
   */
  public void pushAll(@NotNull Map roots) {
    List list = new ArrayList();
    Iterator iterator = roots.keySet().iterator();

    RepositoryInfo repository;
    while(iterator.hasNext()) {
      repository = (RepositoryInfo)iterator.next();
      Pair pair = (Pair)roots.get(repository);
      PushRootEntry entry = new PushRootEntry(repository, (PushTargetModel)pair.second);
      list.add(entry);
      entry.refs = new ArrayList();
      entry.refCollector = new PushRefMapBuilder();
      entry.pushGate = new TrackingConfigurator(entry.repo.getGitRepo());
      Iterator refIterator = ((List)pair.first).iterator();

      while(refIterator.hasNext()) {
        CommitRef3 commitRef = (CommitRef3)refIterator.next();
        CommitRef3 ref;
        // A HEAD placeholder is replaced by the repository's current head; when getHead returns
        // null the ref is dropped.
        if (commitRef.isHead()) {
          ref = repository.getHead();
        } else {
          ref = commitRef;
        }

        if (ref == null) {
          continue;
        }

        entry.refs.add(ref);
        // Tags and branches are queued unresolved; anything else lands in otherRefs, which later
        // forces the Push To path.
        if (ref.isTag()) {
          entry.tags.add(ref);
          entry.refCollector.addUnresolved(ref);
        } else if (ref.isBranch()) {
          entry.branches.add(ref);
          entry.refCollector.addUnresolved(ref);
        } else {
          entry.otherRefs.add(ref);
        }
      }

      RemoteConfig config = repository.getGitRepo();
      List remotes = RemoteRefUtil.collectRemotes(config);
      // With tags, the remote picked without a ref seeds entry.remote; with no tags it starts as
      // null.
      entry.remote = entry.tags.size() > 0 ? ConfiguredRemoteResolver.pickRemote(null, config, remotes, true) : null;
      Iterator branchIterator = entry.branches.iterator();

      while(branchIterator.hasNext()) {
        CommitRef3 ref = (CommitRef3)branchIterator.next();
        RefLink link = config.findBranch(ref);
        // When findBranch reports a forced link with an old ref, a warning is queued and pushAll
        // returns, so no root is pushed.
        if (link != null && link.getOldRef() != null && link.isForced()) {
          MessageDialogs.showWarningLater("sgPushCantPushLocalBranchTrackingAnotherLocalBranch", "Push", "Can't push a local branch which is tracking another local branch.", "You are trying to push a local branch which is tracking another local branch. This operation has no well-defined meaning.\n\nIf you want to update the local tracked branch, check out the tracked branch and merge the changes into it.\n\nIf you want to actually push the current branch to a remote repository, use Push To or change the tracking configuration.", false, this.context.getShellScope(), new ComponentKind[0]);
          return;
        }

        // Every branch must pick the same remote object as the tags or the branches before it.
        // E.g. tags pick A and a branch picks B: remote becomes null and the loop ends, which
        // sends this root down the Push To path.
        RemoteRefs remoteRefs = ConfiguredRemoteResolver.pickRemote(ref, config, remotes, true);
        if (remoteRefs != null && (entry.remote == null || entry.remote == remoteRefs)) {
          entry.remote = remoteRefs;
        } else {
          entry.remote = null;
          break;
        }
      }
    }

    PushRootEntry entry = null;
    Iterator iterator1 = list.iterator();

    // The nested loops exit only by return: after the last root, either the single complex root
    // goes to pushToRemote, or every root is simple and the confirmation dialog is shown.
    while(true) {
      while(true) {
        if (!iterator1.hasNext()) {
          if (entry != null) {
            this.pushToRemote(entry.repo, entry.refs, entry.option);
            return;
          }

          Map tagMap = tagsByRepo(list);
          RepositoryClientFactory factory = this.context.getClientFactory();
          Executor executor = this.uiContext.getExecutor();
          // Built from each repository's branch list before the dialog; it runs only after the
          // user confirms.
          ForcePushConfirmation confirmation = ForcePushConfirmation.create(tagMap, false, factory, this.context.getChangeFilter(), executor);
          ShellScope scope = this.context.getShellScope();
          final PushManager manager = new PushManager(factory, this.uiContext.getResolver(), executor, scope);
          // Push target resolution starts now, before the dialog, from each root's full ref list.
          manager.startResolve(PushManager.toPushTargetsMap(refsByRepo(list)));
          final StringBuilder builder0 = new StringBuilder();
          StringBuilder builder1 = new StringBuilder();
          StringBuilder builder2 = new StringBuilder();
          // builder0 collects the suffix appended to sgPushConfirm, so each push shape gets its
          // own dialog key.
          this.describePush(list, builder0, builder1, builder2);
          // With a single root, that repository's commit message store is handed to
          // runWhenJiraReady; otherwise null is passed.
          final PushRootEntry entryCopy = (PushRootEntry)CollectionUtils.getSingleOrNull(list);
          final RepositoryInfo pushRepo;
          if (entryCopy != null) {
            pushRepo = entryCopy.repo;
          } else {
            pushRepo = null;
          }

          OptionDialog.show("sgPushConfirm" + builder0.toString(), PushStrings.getPushMenuLabel(), builder1.toString(), builder2.toString(), PushStrings.getPushActionName(), this.uiContext.getOptionStore(), "git.push", scope, new Runnable() {
            public void run() {
              // Order after confirmation: force-push check, then readiness gate, then pushNext; c
              // carries whether force is required.
              confirmation.run(true, false, new AsyncContinuation() {
                public void continueWith(PushCheckResult c) {
                  Runnable runnable = new Runnable() {
                    public void run() {
                      PushRequests requests = new PushRequests(manager);
                      // pushNext removes entries as it goes, so it gets a copy and list stays
                      // intact.
                      pushNext(new ArrayList<>(list), requests, c);
                    }
                  };
                  if (pushRepo != null) {
                    manager.runWhenJiraReady(manager.getCommitMessageStore(pushRepo), runnable, uiContext.getEditorPair().getFirst(), scope);
                  } else {
                    manager.runWhenJiraReady(null, runnable, uiContext.getEditorPair().getFirst(), scope);
                  }
                }
              }, scope);
            }
          });
          return;
        }

        PushRootEntry entry2 = (PushRootEntry)iterator1.next();
        // A root is simple when it has no other refs and an agreed remote; such roots need nothing
        // here.
        if (entry2.otherRefs.size() <= 0 && entry2.remote != null) {
          ;
        } else {
          if (entry != null) {
            MessageDialogs.showWarningLater("sgPushCanPushToMultipleRoots", "Push", "Can't perform this push to multiple roots.", "This push is too complex to be captured in a single dialog. Hence, push to each repository invidually.", false, this.context.getShellScope(), new ComponentKind[0]);
            return;
          }

          entry = entry2;
        }
      }
    }
  }

  /**
   * Push To path for one repository: refs that are neither branch-like, tag nor other are dropped
   * from a copy, and then the user is warned, offered to add a remote, or shown the Push To
   * dialog.
   */
  public void pushToRemote(@NotNull RepositoryInfo repository, @NotNull List refs, PushTargetModel option) {
    List list = new ArrayList(refs);
    Iterator iterator = list.iterator();

    while(iterator.hasNext()) {
      CommitRef3 commitRef = (CommitRef3)iterator.next();
      if (!commitRef.isBranchLike() && !commitRef.isTag() && !commitRef.isOther()) {
        iterator.remove();
      }
    }

    ShellScope context = this.context.getShellScope();
    if (list.isEmpty()) {
      MessageDialogs.showWarningLater("sgPushToNoTagsOrLocalBranches", PushStrings.getPushToName(), "No tags or local branches to push.", "You can only push tags or local branches.", false, context, new ComponentKind[0]);
    } else {
      List remotes = RemoteRefUtil.collectRemotes(repository.getGitRepo());
      if (remotes.isEmpty()) {
        (new OptionDialog("sgPushToAddRemote", PushStrings.getPushToName(), "Do you want to add a remote?", "There is no remote repository configured yet. To push, you first need to configure that. After having added the remote, invoke Push again.", "Add Remote", false, context)).show(new AddRemoteTask(this, repository));
      } else {
        GitFlowConfig gitFlow = repository.getFlowConfig();
        CommitRef3 headRef = repository.getHead();
        // True only for a git-flow feature head; the force push policy created from it decides
        // whether force with lease may be modified.
        boolean z = gitFlow != null && headRef != null && gitFlow.isFeature(headRef);
        boolean forceWithLease = this.uiContext.getForcePushPolicy().create(z).isModifyAllowed();
        PushToRefDialog dialog = new PushToRefDialog(remotes, list, repository, option, forceWithLease, this.uiContext.getOptionStore(), context);
        dialog.show(new PushToTask(this, dialog, context));
      }
    }

  }

  /**
   * Recurses through the copied list: the head entry is removed and its tracking confirmed, and
   * only in that callback is its request added and the next entry started. Each entry here has a
   * non-null remote, since pushAll sent the others elsewhere. Once the list is empty, all requests
   * run together as one PushTask.
   */
  private void pushNext(final List pushRootEntries, @NotNull final PushRequests requests, @NotNull final PushCheckResult c) {
    if (pushRootEntries.size() > 0) {
      final PushRootEntry entry = (PushRootEntry)pushRootEntries.removeFirst();
      entry.pushGate.confirmTracking(entry.branches, entry.remote.getRemote(), entry.option, this.context.getShellScope(), new Runnable() {
        public void run() {
          pushRootEntry(c, requests, entry.repo, entry.remote, entry.pushGate, entry.refs, entry.option);
          pushNext(pushRootEntries, requests, c);
        }
      });
    } else {
      requests.registerRefs("action.push", this.uiContext);
      this.context.getCommandContext().run(new PushTask(requests, this.context.getShellScope()), PushAction.createProgressMonitor("Push", "git.push", this.uiContext.getOptionStore(), false));
    }
  }

  /**
   * Fills three builders for the confirmation dialog: hint becomes the key suffix, body the
   * question and subtitle the detail line. E.g. one root with branch x and tag y gives the hint
   * SingleBranchTagsAndBranchesSingleTag and the subtitle '1 branch and 1 tag will be pushed to '
   * plus the remote URL.
   */
  private void describePush(List pushRootEntries, StringBuilder hint, StringBuilder body, StringBuilder subtitle) {
    body.append("Do you want to push ");
    if (pushRootEntries.size() > 1) {
      hint.append("Entries");
      body.append("to multiple repositories?");
      int branches = 0;
      int tags = 0;

      PushRootEntry entry;
      // The loop update adds each entry's tag count after its branches are counted. E.g. two roots
      // with 3 branches and 1 tag give 'You are about to push 3 local branches and 1 tags to 2
      // repositories.' and the hint EntriesLocalTags.
      for(Iterator iterator = pushRootEntries.iterator(); iterator.hasNext(); tags += entry.tags.size()) {
        entry = (PushRootEntry)iterator.next();
        branches += entry.branches.size();
      }

      subtitle.append("You are about to push ");
      if (branches > 0) {
        hint.append("Local");
        subtitle.append(branches);
        subtitle.append(" local branches");
      }

      if (tags > 0) {
        hint.append("Tags");
        if (branches > 0) {
          subtitle.append(" and ");
        }

        subtitle.append(tags);
        subtitle.append(" tags");
      }

      subtitle.append(" to ");
      subtitle.append(pushRootEntries.size());
      subtitle.append(" repositories.");
    } else {
      // Only simple roots reach the dialog, so this entry's remote is non-null when getUrl is
      // called.
      PushRootEntry pushEntry = (PushRootEntry)pushRootEntries.getFirst();
      List branches = pushEntry.branches;
      List tags = pushEntry.tags;
      RemoteRefs remote = pushEntry.remote;
      int branchCount = branches.size();
      int tagCount = tags.size();
      if (branchCount == 1) {
        hint.append("SingleBranch");
        body.append("branch '");
        body.append(((CommitRef3)branches.getFirst()).getDisplayName());
        body.append("'");
        subtitle.append("1 branch");
      } else if (branchCount > 1) {
        hint.append("MultipleBranches");
        body.append("the selected branches");
        subtitle.append(branchCount);
        subtitle.append(" branches");
      }

      if (tagCount > 0 && branchCount > 0) {
        hint.append("TagsAndBranches");
        body.append(" and ");
        subtitle.append(" and ");
      }

      if (tagCount == 1) {
        hint.append("SingleTag");
        body.append("tag '");
        body.append(((CommitRef3)tags.getFirst()).getDisplayName());
        body.append("'");
        subtitle.append("1 tag");
      } else if (tagCount > 1) {
        hint.append("MultipleTags");
        body.append("the selected tags");
        subtitle.append(tagCount);
        subtitle.append(" tags");
      }

      body.append("?");
      subtitle.append(" will be pushed to '");
      subtitle.append(remote.getUrl());
      subtitle.append("'.");
    }

  }

  /**
   * Builds this root's ref map afresh: branches go through pushRef, tags and others are added
   * unresolved, and trackingDismissed is passed to build. Force mode comes from the check result,
   * and a null result means no force.
   */
  private void pushRootEntry(@Nullable PushCheckResult c, PushRequests pushTask, RepositoryInfo repo, RemoteRefs remote, TrackingConfigurator pushGate, @NotNull List refs, @NotNull PushTargetModel option) {
    boolean trackingDismissed = pushGate.isTrackingDismissed();
    PushRefMapBuilder refBuilder = new PushRefMapBuilder();
    RemoteConfig remotes = repo.getGitRepo();
    for (CommitRef3 reference : (List<CommitRef3>) refs) {
      if (reference.isBranch()) {
        pushRef(reference, remotes, refBuilder);
        continue;
      }

      refBuilder.addUnresolved(reference);
    }

    PushRefMap map = refBuilder.build(trackingDismissed);
    PushOptions options = new PushOptions(repo, remote.getRemote(), map, PushMode.fromForceFlag(c != null && c.isForceRequired()), option.isUpstreamAllowed());
    pushTask.addRequest(options);
  }

  /**
   * Maps each repository to its branches list, which is the input of ForcePushConfirmation.
   */
  @NotNull
  private static Map tagsByRepo(List pushRootEntries) {
    Map map = new HashMap();
    Iterator iterator = pushRootEntries.iterator();

    while(iterator.hasNext()) {
      PushRootEntry pushEntry = (PushRootEntry)iterator.next();
      map.put(pushEntry.repo, pushEntry.branches);
    }

    return map;
  }

  /**
   * Maps each repository to all its refs, which is the input of push target resolution.
   */
  @NotNull
  private static Map refsByRepo(List pushRootEntries) {
    Map map = new HashMap();
    Iterator iterator = pushRootEntries.iterator();

    while(iterator.hasNext()) {
      PushRootEntry pushEntry = (PushRootEntry)iterator.next();
      map.put(pushEntry.repo, pushEntry.refs);
    }

    return map;
  }
}
