/*
 * Keeps pull requests and review comments as notes in a review database session over a Git
 * repository. A new pull request gets a note on its source branch plus a reference note on a
 * synthetic commit built on the merge base. syncReviews rewrites a pull request's recorded heads
 * when its source moved locally or on a remote. mergePullRequest rebases or merges, moves the
 * target branch, closes every pull request note and can prune the remote. The session is built
 * once per service, though some update methods open a fresh ClientSession on the same flow
 * service.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewNotesService
{
  private static final Logger2 LOG = Log.getLogger("norterex.review");


  /**
   * All reads and most writes go through this session, which the constructor builds from
   * repositoryContext.
   */
  private final @NotNull ClientSession reviewDatabase;
  private final @NotNull FlowServiceBase repositoryContext;


  public ReviewNotesService(@NotNull RepositoryClient client)
  {
    // The client is wrapped in a ClientFlowService, so both constructors end with the same session
    // setup.
    this(new ClientFlowService(client));
  }


  public ReviewNotesService(@NotNull FlowServiceBase repositoryContext)
  {
    this.repositoryContext = repositoryContext;
    reviewDatabase = new ClientSession(repositoryContext);
  }


  public void setSyncEnabled(boolean enabled)
    throws GitException
  {
    // The current build number is stored as a string together with the sync flag.
    reviewDatabase.updateSyncStatus(String.valueOf(NorteRexBuild.getInstance().getBuildNumber()), enabled);
  }


  /* Create new review "issue" note */
  public NoteEntry createReview(
    @NotNull Sha1Digest commitId,
    @Nullable FsPath path,
    @Nullable Integer newPosition,
    @NotNull String message,
    @NotNull PersonIdent2 author)
    throws GitException
  {
    // The comment's timestamp comes from the committer date of the commented commit, not the
    // current time; the author and new-side position are set on top of it.
    ReviewCommentMetadata metadata = ReviewCommentMetadata.fromDate(
      repositoryContext.getGitRepository().readTree(commitId).getCommitterDate());
    metadata.setCreated(author);
    metadata.setNewPosition(newPosition);

    return reviewDatabase.createNote(HistoryTarget.ofCommit(commitId), path, message, metadata.toMap());
  }


  public @NotNull PullRequestIndex getReviewSnapshot()
    throws GitException
  {
    // Every call queries the database and collects refs again, so the index reflects the state at
    // the time of the call.
    Collection<NoteEntry> notes = reviewDatabase.queryNotes(
      Collections.emptySet(), null, null, Collections.emptySet(), null);

    GitRepository repository = repositoryContext.getGitRepository();
    List oids = new ArrayList<>();

    // The same list is passed for both output arguments, so both kinds of collected ids end up in
    // one list.
    RefList.collectRefs(
      null,
      oids,
      oids,
      repository
    );
    PullRequestIndex index = PullRequestIndex.build(
          notes,
      repositoryContext.getCurrentRef(),
      oids,
      repository);

    return index;
  }


  public @NotNull NoteKey createPullRequest(
    @Nullable Textual remote,
    @NotNull CommitRef3 source,
    @NotNull CommitRef3 target,
    @NotNull String message,
    @NotNull List reviewers)
    throws GitException
  {
    // Only a branch target is accepted; a non-branch target fails the assertion before anything is
    // written.
    Assertions.assertTrue(target.isBranch());

    GitRepository repository = repositoryContext.getGitRepository();
    PersonIdent2 user = repositoryContext.getCurrentRef();
    // Without a configured identity no commit or note can be authored, so creation stops before
    // any object is written.
    if (user == null)
    {
      throw new GitException(
        "Git username is not configured.",
        "To create a Pull Request, you have to configure 'user.name' and 'user.email'.");
    }

    // A non-branch source is turned into a branch ref only for the note's target; the revision
    // below still resolves from the original source.
    CommitRef3 sourceBranch = !source.isBranch() ? CommitRef3.toBranchFromRef(source) : source;
    // With a remote, revisions are compared against the remote-tracking ref of the target, while
    // the stored target stays the plain branch.
    CommitRef3 targetRef = remote != null ? CommitRef3.remoteTrackingRef(remote, target) : target;

    Sha1Digest sourceRevision = repository.resolveRevisionOrFail(source);
    Sha1Digest targetRevision = repository.resolveRevisionOrFail(targetRef);

    // The random key names the pull request and also appears in the synthetic commit's message.
    NoteKey namespace = NoteKey.generate(repositoryContext.getRandom());
    // base is the new commit written by findMergeBase, whose parents are the merge base and the
    // source head, not the merge base itself.
    Sha1Digest base = findMergeBase(namespace, source, targetRef, repository, user);
    PullRequestInfo editor = PullRequestInfo.create(target, base, targetRevision, sourceRevision, user);
    editor.setAssignees(reviewers);

    // Writes the pull request note under namespace first, then a reference note on the synthetic
    // commit that points back to the first note's key.
    NoteEntry note = reviewDatabase.createNote(namespace, HistoryTarget.ofRef(sourceBranch, sourceRevision), null, message, editor.toMap());
    reviewDatabase.createNote(HistoryTarget.ofCommit(Assertions.requireNotNull(base)), null, message, PullRequestReference.of(note.getKey()).toMap());

    return namespace;
  }


  public boolean syncReviews()
    throws GitException
  {
    // Without commit refs in the database there is nothing to sync; an error during this check is
    // logged and treated as no database.
    if (!hasDatabase())
    {
      return false;
    }

    boolean found = false;
    for (ReviewPullRequest pullRequest : getReviewSnapshot().getAll(false))
    {
      // The non-short-circuit |= syncs every pull request even after one reports a change; the
      // result is true if any changed.
      found |= syncPullRequest(pullRequest);
    }
    return found;
  }


  public @NotNull Set getReviewIds()
    throws SourceException, RepositoryException, GitStateException
  {
    Set set = reviewDatabase.listIds();
    return set;
  }


  public void updateRemote(Textual remote)
    throws GitException
  {
    // The review session is refreshed for the remote first, then the flow service.
    reviewDatabase.refreshFor(remote);
    repositoryContext.refreshAll();
  }


  /**
   * Pushes the review database to the remote; returns false when the remote already had it.
   */
  public boolean pushRemote(@NotNull Textual remote, @NotNull OutputListener listener)
    throws GitException
  {
    return reviewDatabase.push(remote, listener);
  }


  public @Nullable CommitRefs getDatabaseSummary()
    throws SourceException, RepositoryException, GitStateException
  {
    return reviewDatabase.getCommitRefs();
  }


  public @NotNull FlowServiceBase getFlowService()
  {
    FlowServiceBase context = repositoryContext;
    return context;
  }


  public boolean updatePullRequestBranch(@NotNull Textual remote, @NotNull OutputListener listener)
    throws GitException
  {
    CommitRefs summary = reviewDatabase.getCommitRefs();
    // Only remotes already listed in the database summary are handled; for any other remote, the
    // method returns false without syncing.
    if (summary == null || !summary.getRefs().contains(new RefName(remote.toText())))
    {
      return false;
    }

    // Syncing first means the snapshot below includes heads recorded for the latest source
    // positions; the sync result itself is ignored.
    syncReviews();

    GitRepository repository = repositoryContext.getGitRepository();

    // map each commit to its single tip head, if there is exactly one
    Map<Sha1Digest, Sha1Digest> commitsHeadsMap = new HashMap<>();
    for (ReviewPullRequest pullRequestInfo : getReviewSnapshot().getAll(true))
    {
      List<Sha1Digest> commits = CollectionUtils.concat(pullRequestInfo.getCommits(), pullRequestInfo.getReachableCommits());
      for (Sha1Digest commit : commits)
      {
        List<Sha1Digest> heads = PullRequestIndex.getTipHeads(
          Collections.singletonList(commit),
          repository,
          pullRequestInfo.getFirstEventDetail());
        // A commit with zero or several tip heads maps to null, and the prune predicate then
        // answers false for it; for example, heads [h1] map to h1, while [h1, h2] map to null. A
        // later pull request listing the same commit overwrites an earlier entry.
        commitsHeadsMap.put(commit, heads.size() == 1 ? heads.getFirst() : null);
      }
    }

    reviewDatabase.refreshFor(remote);
    // For values known from pull requests, the predicate checks their single tip head against
    // reachables; any other value is checked directly.
    return reviewDatabase.pruneRefs(
      remote,
      false,
      (rn, reachables) -> {
        if (commitsHeadsMap.containsKey(rn))
        {
          Sha1Digest sha1Digest = commitsHeadsMap.get(rn);
          return sha1Digest != null && reachables.contains(sha1Digest);
        }
        return reachables.contains(rn);
      },
      listener
    );
  }


  public void updateReview(
    @NotNull ReviewPullRequest pullRequest,
    @Nullable String message,
    @Nullable List reviewers,
    @NotNull PersonIdent2 author)
    throws GitException
  {
    // This uses a fresh session on the same flow service rather than the shared one.
    ClientSession session = new ClientSession(repositoryContext);

    NoteEntry note = pullRequest.getFirstEvent();
    PullRequestInfo editor = PullRequestInfo.from(note);
    // Null reviewers keep the existing assignees, and a null message keeps the note's current
    // text.
    if (reviewers != null)
    {
      editor.setAssignees(reviewers);
    }
    editor.setUpdated(author);

    if (message == null)
    {
      message = note.getMessage().getContent();
    }

    // The other events of the pull request are passed as extra notes to the update; the first
    // event is left out of that list.
    Set<NoteEntry> othersNote = new HashSet<>(pullRequest.getEvents());
    othersNote.remove(note);
    session.updateNote(note, null, null, message, editor.toMap(), othersNote.toArray(new NoteEntry[0]));
  }


  public void updateReviewHead(@NotNull ReviewPullRequest info, @Nullable Sha1Digest head, @NotNull PersonIdent2 author)
    throws GitException
  {
    final ClientSession session = new ClientSession(repositoryContext);
    // Every event note, not just the first, is marked closed with the same integration commit and
    // author; a null head is stored as given.
    for (NoteEntry note : info.getEvents())
    {
      final PullRequestInfo editor = PullRequestInfo.from(note);
      editor.setClosed(true);
      editor.setUpdated(author);
      editor.setIntegrationCommit(head);
      session.updateNote(note, null, null, note.getMessage().getContent(), editor.toMap());
    }
  }


  public void mergePullRequest(
    @NotNull ReviewPullRequest pullRequestInfo,
    @NotNull PersonIdent2 mergeAuthor,
    @NotNull MergeMode mergeStrategy,
    @Nullable String commitMessage,
    @NotNull CommitRef3 sourceBranch,
    @NotNull CommitRef3 targetBranch,
    boolean pushRemote,
    @Nullable Textual remote,
    boolean updateRefs,
    @NotNull RepositoryClient client,
    @NotNull OutputListener outputListener,
    @NotNull ProgressSink progressListener)
    throws GitException
  {
    // A non-branch target fails here, before any rebase or merge runs.
    Assertions.assertTrue(targetBranch.isBranch());

    GitRepository repository = client.openRepository().getHandle();

    if (mergeStrategy == MergeMode.REBASE)
    {
      RebaseCommand command = client.createRebaseCommand();
      command.rebase(sourceBranch, null, targetBranch, false, false, true, outputListener, progressListener);
    }
    else
    {
      // For squash, the merge is told not to commit and a separate commit with the message
      // follows. Any other non-rebase mode merges with no fast-forward and commits in the merge
      // itself.
      boolean squash = mergeStrategy == MergeMode.SQUASH;
      boolean commit = mergeStrategy != MergeMode.SQUASH;
      MergeStrategy mergeStrategyArg = mergeStrategy == MergeMode.SQUASH ? MergeStrategy.SQUASH : MergeStrategy.NO_FF;

      // A squash without a message fails here, before the merge has run.
      if (squash)
      {
        if (commitMessage == null)
        {
          throw new GitException("Can't squash without having a commit message.");
        }
      }

      MergeCommand command = client.createMergeCommand();
      command.merge(sourceBranch, commit, mergeStrategyArg, commitMessage, outputListener);

      if (squash)
      {
        CommitCommand commitCommand = client.createCommitCommand();
        commitCommand.commitChanges(commitMessage, false, false, true, false, false, null, outputListener, progressListener);
      }
    }

    // The commit at HEAD after the operation is the result. The target branch is set to it first,
    // and only then is HEAD attached to the target branch as a symbolic ref.
    Sha1Digest mergeCommit = repository.requireHead();
    RefCommand cpCommand = client.createRefCommand();
    cpCommand.updateRef(targetBranch, mergeCommit, null, outputListener);

    cpCommand = client.createRefCommand();
    cpCommand.updateSymbolicRef(CommitRef3.HEAD, targetBranch, null, outputListener);

    // Pull request notes are closed only after the refs have moved, so an exception above leaves
    // them unchanged.
    updateReviewHead(pullRequestInfo, mergeCommit, mergeAuthor);

    if (updateRefs)
    {
      if (sourceBranch.isBranch())
      {
        // A local source branch is handled through a freshly loaded ref set.
        RepositoryRefs refs = RepositoryRefs.load(client);
        refs.setRef(sourceBranch, outputListener);
      }
      else
      {
        // without a local branch, a remote is required
        Assertions.assertTrue(remote != null);
      }

      // Update remote-tracking branch
      if (remote != null)
      {
        CommitRef3 remoteTrackingRef = CommitRef3.remoteTrackingRef(remote, sourceBranch);
        Sha1Digest remoteTrackingRefHead = repository.resolveRevision(remoteTrackingRef);
        // Only an existing remote-tracking ref is touched; with pushRemote, the matching branch is
        // also deleted on the remote, using its name without the remote prefix.
        if (remoteTrackingRefHead != null)
        {
          RepositoryRefs refs = RepositoryRefs.load(client);
          refs.setRef(remoteTrackingRef, outputListener);

          if (pushRemote)
          {
            GitPushCommand submoduleCommand = client.createGitPushCommand();
            submoduleCommand.deleteRemoteRef(remote, remoteTrackingRef.getNameWithoutRemote(), outputListener, progressListener);
          }
        }
      }
    }

    // After a push, the database's refs on that remote are pruned through updatePullRequestBranch,
    // whose result is ignored.
    if (pushRemote && remote != null)
    {
      updatePullRequestBranch(remote, outputListener);
    }
  }


  public void deletePullRequest(
    ReviewPullRequest pullRequest,
    String commitMessage,
    boolean deleteObjects)
    throws GitException
  {
    // The collection starts from the pull request's own events; a set ensures a note reached twice
    // is deleted only once.
    Set<NoteEntry> notes = new HashSet<>(pullRequest.getEvents());

    Set paths = new HashSet<>();
    Collection<NoteEntry> allNotes = reviewDatabase.queryNotes(null, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), null); // load all notes not only from this Pull Request.
    for (NoteEntry prNote : allNotes)
    {
      // Only reference notes, as written by createPullRequest and syncPullRequest, that point at
      // this pull request's first event are added.
      PullRequestReference prLink = PullRequestReference.tryFrom(prNote);
      if (null == prLink)
      {
        continue;
      }

      if (Objects.equals(prLink.getReference(), pullRequest.getFirstEventDetail()))
      {
        notes.add(prNote);

        // With deleteObjects, the commits collected from each reference note's commit are
        // gathered; a commit missing from the repository is logged and skipped.
        if (deleteObjects)
        {
          // 1. collect the commits that become unreachable
          GitRepository repository = repositoryContext.getGitRepository();

          Sha1Digest prCommitId = Assertions.requireNotNull(prNote.getTarget().getCommit());
          if (!repository.hasObjectOfType(prCommitId, ObjectType.commit))
          {
            LOG.warn("Commit '" + prCommitId + "' referenced by pull request '" + pullRequest.getFirstEventDetail() +
              "' through head '" + prNote.getKey() + "' not present in repository.");
            continue;
          }

          RenamePathWalker walker = RenamePathWalker.forRepository(repository);
          RenamePathWalker.addPaths(walker, repository);
          walker.addTargetPath(prCommitId);

          List unreachableCommits = new ArrayList<>();
          walker.collectPaths(
            null,
            unreachableCommits,
            null,
            Flag.NONE);

          paths.addAll(unreachableCommits);
        }
      }
    }

    if (deleteObjects)
    {
      LOG.info("Following commits were found to be unreachable after delete pull request '" + pullRequest.getFirstEventDetail() + "': " + paths);

      // 2. review comments on those commits are deleted as well, also when they belong to other pull requests
      Collection<NoteEntry> allComments = reviewDatabase.queryNotes(null, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), null);
      for (NoteEntry comment : allComments)
      {
        // Only notes carrying review comment metadata are considered here; pull request and
        // reference notes are skipped.
        if (ReviewCommentMetadata.fromMessage(comment) == null)
        {
          continue;
        }

        if (paths.contains(comment.getTarget().getCommit()))
        {
          LOG.info("Deleting obsolete comment '" + comment.getKey() + "'");
          notes.add(comment);
        }
      }

    }

    // All collected notes are removed in one delete call with the given message.
    reviewDatabase.deleteNotes(notes, commitMessage);
  }


  public @Nullable ReviewNoteEntry findOwnComment(@NotNull ReviewPullRequest pullRequest)
    throws GitStateException
  {
    // The match needs both the configured email and the current source head, so a comment left on
    // an older head is not found; with no email, the result is null.
    PersonIdent2 personIdent = repositoryContext.getCurrentRef();
    String email = personIdent != null ? personIdent.getEmail() : null;
    if (email == null)
    {
      return null;
    }

    Sha1Digest head = pullRequest.getSourceHead();
    for (ReviewNoteEntry item : pullRequest.getReviewers())
    {
      if (Objects.equals(email, item.getAuthor().getEmail())
          && Objects.equals(head, item.getHead()))
      {
        return item;
      }
    }

    return null;
  }


  public void addComment(
    @NotNull ReviewPullRequest pullRequest,
    @Nullable ReviewKind type,
    @Nullable String message)
    throws GitException
  {
    PersonIdent2 personIdent = repositoryContext.getCurrentRef();
    String email = personIdent != null ? personIdent.getEmail() : null;
    if (email == null)
    {
      throw new GitException("Could not determine your Git email address.");
    }

    // Replace own previous comments with new one
    ReviewNoteEntry previousComment = findOwnComment(pullRequest);
    if (previousComment != null)
    {
      // The old comment is deleted in its own call before the new one is created, so a failure in
      // creation leaves neither.
      reviewDatabase.deleteNotes(Collections.singletonList(previousComment.getNote()), null);
    }

    ReviewNote noteMetadata = ReviewNote.create(
      personIdent,
      pullRequest.getSourceHead(),
      type);

    // The comment is attached to the pull request's first event note rather than a commit; a null
    // message is stored as an empty string.
    reviewDatabase.createNote(
      HistoryTarget.ofNote(pullRequest.getFirstEventDetail()),
      null,
      StringUtils.nullToEmpty(message),
      noteMetadata.toMap());
  }


  public void dumpDatabase()
    throws GitException
  {
    ClientSession session = new ClientSession(repositoryContext);

    LOG.info("Review database dump for " + session.getDescription());

    Collection<NoteEntry> notes = session.queryNotes(null, null, null, null, null);
    // Notes are sorted by the plain string of their key, so the dump order stays stable across
    // runs.
    notes = CollectionUtils.sortedCopy(notes, (Comparator<NoteEntry>) (a, b) -> Comparators.compareNullable(a.getKey().toPlainString(), b.getKey().toPlainString()));
    for (NoteEntry note : notes)
    {
      FsPath commentFileName = note.getPath();

      LOG.info(note.getKey() + " " + (commentFileName != null ? commentFileName : "-") + " " + note.getTarget());

      Set retainedInOids = note.getIncludedIds();
      if (retainedInOids != null && retainedInOids.size() > 0)
      {
        LOG.info("  Retained in: " + retainedInOids);
      }

      Set missingInOids = note.getExcludedIds();
      if (missingInOids != null && missingInOids.size() > 0)
      {
        LOG.info("  Missing in: " + missingInOids);
      }

      NoteMessage commentMessage = note.getMessage();

      List replacesOids = commentMessage.getReplaces();
      if (replacesOids.size() > 0)
      {
        LOG.info("  Replaces: " + replacesOids);
      }

      List<String> properties = CollectionUtils.sortedNaturalCopy(commentMessage.getAttributeKeys());
      for (String name : properties)
      {
        String value = commentMessage.getAttribute(name);
        LOG.info("  " + name + ": " + value);
      }

      // Only a 16-character slice of the text is logged.
      String text = StringUtils.substringPadded(commentMessage.getContent(), 0, 16);
      LOG.info("  Text: " + text + "...");
    }
  }


  /**
   * Returns true when it rewrote the pull request note. It returns false when the source branch
   * doesn't resolve, when no target resolves locally or through any remote, or when the source
   * head is unchanged.
   */
  private boolean syncPullRequest(@NotNull ReviewPullRequest pullRequest)
    throws GitException
  {
    CommitRef3 sourceBranch = pullRequest.getHead();

    GitRepository repository = repositoryContext.getGitRepository();
    List<Sha1Digest> sourceCommits = new ArrayList<>();

    Sha1Digest sourceCommit = repository.resolveRevision(sourceBranch);
    if (sourceCommit == null)
    {
      return false;
    }
    else
    {
      sourceCommits.add(sourceCommit);
    }

    CommitRef3 targetBranch = pullRequest.getTarget();

    // A missing local target falls back to the first remote-tracking target that resolves in the
    // loop below.
    if (repository.resolveRevision(targetBranch) == null)
    {
      targetBranch = null;
    }

    // collect the source revisions of all remotes
    CommitRefs refsInfo = Assertions.requireNotNull(reviewDatabase.getCommitRefs());
    for (RefName remoteName : refsInfo.getRefs())
    {
      CommitRef3 remoteSourceBranch = CommitRef3.remoteTrackingRef(remoteName, sourceBranch);
      Sha1Digest remoteCommit = repository.resolveRevision(remoteSourceBranch);
      // Duplicates are skipped; for example, a local branch and a remote both at commit c give a
      // single entry.
      if (null != remoteCommit && !sourceCommits.contains(remoteCommit))
      {
        sourceCommits.add(remoteCommit);
      }

      // update target branch value if required
      if (targetBranch == null)
      {
        CommitRef3 targetRemoteBranch = CommitRef3.remoteTrackingRef(remoteName, pullRequest.getTarget());
        if (null != repository.resolveRevision(targetRemoteBranch))
        {
          targetBranch = targetRemoteBranch;
        }
      }
    }

    if (targetBranch == null)
    {
      return false;
    }

    PersonIdent2 user = repositoryContext.getCurrentRef();

    List<Sha1Digest> commits = pullRequest.getCommits();
    List<Sha1Digest> sourceHeads = PullRequestIndex.getTipHeads(commits, repository, pullRequest.getFirstEventDetail());
    // When every local and remote source commit is already a tip of the recorded commits, only the
    // source head needs updating.
    if (sourceHeads.containsAll(sourceCommits))
    {
      // all sources are reachable in current commits
      // if values equal, just end this branch
      if (Objects.equals(pullRequest.getSourceHead(), sourceCommit))
      {
        return false;
      }

      // if not, all we need to do is to update pull request head.
      NoteEntry prNote = pullRequest.getFirstEvent();
      PullRequestInfo editor = PullRequestInfo.from(prNote);
      editor.setSourceHead(sourceCommit);
      editor.setUpdated(user);
      reviewDatabase.updateNote(prNote, HistoryTarget.ofRef(sourceBranch, sourceCommit), null, prNote.getMessage().getContent(), editor.toMap());
      return true;
    }

    // Find new merge base commit from pull request review:
    Sha1Digest mergeBase = findMergeBase(pullRequest.getFirstEventDetail(), sourceBranch, targetBranch, repository, user != null ? user : pullRequest.getAuthor());

    List<Sha1Digest> reviewers = new ArrayList<>();
    List<Sha1Digest> dismissed = new ArrayList<>(pullRequest.getReachableCommits());

    // Walking the reversed list and inserting at index 0 keeps the original order. For example,
    // commits [a, b, c] with b dismissed give reviewers [a, c] and dismissed [b, then the old
    // reachable commits].
    for (Sha1Digest id : CollectionUtils.reversedCopy(commits))
    {
      if (Objects.equals(id, mergeBase))
      {
        // the merge base is handled below
        continue;
      }
      else if (isReachable(Collections.singletonList(mergeBase), id, repository))
      {
        // merge base is in commit's history
        dismissed.add(0, id);
      }
      else
      {
        reviewers.add(0, id);
      }
    }

    // The merge base goes to dismissed if isReachable reports it against the kept heads; otherwise
    // it goes to the front of reviewers, unless it is already dismissed.
    if (!reviewers.contains(mergeBase) && isReachable(reviewers, mergeBase, repository))
    {
      dismissed.add(0, mergeBase);
    }
    else if (!dismissed.contains(mergeBase))
    {
      reviewers.add(0, mergeBase);
    }

    Assertions.assertTrue(reviewers.size() > 0);

    // Ensure we do not mark any reviewer as dismissed
    dismissed.removeAll(reviewers);

    NoteEntry prNote = pullRequest.getFirstEvent();
    PullRequestInfo editor = PullRequestInfo.from(prNote);
    editor.setSourceHead(sourceCommit);
    editor.setHeads(reviewers);
    editor.setReachableHeads(dismissed);
    editor.setUpdated(user);
    // The note moves to the new source commit, and a new reference note is added on the new
    // synthetic commit; earlier reference notes are left in place.
    reviewDatabase.updateNote(prNote, HistoryTarget.ofRef(sourceBranch, sourceCommit), null, prNote.getMessage().getContent(), editor.toMap());
    reviewDatabase.createNote(HistoryTarget.ofCommit(Assertions.requireNotNull(mergeBase)), null, prNote.getMessage().getContent(), PullRequestReference.of(pullRequest.getFirstEventDetail()).toMap());
    return true;
  }


  private boolean hasDatabase()
  {
    try
    {
      return reviewDatabase.getCommitRefs() != null;
    }
    catch (GitException e)
    {
      LOG.error(e.getMessage());
      return false;
    }
  }


  /**
   * Both sides are reduced to tip heads first; an empty target result gives false, and only the
   * first target head is walked.
   */
  private static boolean isReachable(
    @NotNull List<Sha1Digest> commits,
    @Nullable Sha1Digest commit,
    @NotNull GitRepository repository)
    throws GitException
  {
    List<Sha1Digest> sourceHeads = PullRequestIndex.getTipHeads(commits, repository, null);
    List<Sha1Digest> targetHeads = PullRequestIndex.getTipHeads(Collections.singletonList(commit), repository, null);
    if (targetHeads.isEmpty())
    {
      return false;
    }

    Sha1Digest targetHead = targetHeads.getFirst();

    RenamePathWalker walker = RenamePathWalker.forRepository(repository);
    for (Sha1Digest commitToWalk : sourceHeads)
    {
      walker.addSourcePath(repository.resolveRevisionOrFail(new DigestLabel(commitToWalk)));
    }
    walker.addTargetPath(repository.resolveRevisionOrFail(new DigestLabel(targetHead)));

    return walker.isRenameFound(Flag.NONE);
  }


  /**
   * Exactly one merge base is required; zero or several throw. For merge base m and source head s,
   * the returned id is a new commit with parents [m, s] and s's tree, named after namespace.
   */
  private static Sha1Digest findMergeBase(
    @NotNull NoteKey namespace,
    @NotNull CommitRef3 source,
    @NotNull CommitRef3 target,
    @NotNull GitRepository repository,
    @NotNull PersonIdent2 author)
    throws GitException
  {
    List<Sha1Digest> mergeBases = RenamePathWalker.listRenames(
      repository.resolveRevisionOrFail(source),
      repository.resolveRevisionOrFail(target),
      repository, Flag.NONE);
    if (mergeBases.size() != 1)
    {
      throw new GitException("Could not determine unique merge base between " +
        source.getShortName() + " and " + target.getShortName() + ".");
    }

    Sha1Digest base = mergeBases.getFirst();

    // Write a commit with the source tree whose parents are the merge base and the source head
    Sha1Digest sourceHead = repository.resolveRevisionOrFail(source);

    List<Sha1Digest> parents = new ArrayList<>();
    parents.add(base);
    parents.add(sourceHead);

    return repository.writeCommit(
      repository.readTree(sourceHead).getTree(),
      parents,
      author,
      author,
      "Pull Request " + namespace.toPlainString());
  }
}
