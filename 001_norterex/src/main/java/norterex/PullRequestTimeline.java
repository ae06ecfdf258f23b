/*
 * Turns pull-request data into immutable timeline snapshots. load re-reads cached pull-request
 * refs into new metadata, and appendEvent wraps a new list of hosted pull requests into a new
 * event record. Both pass through build, which takes whatever it lacks from the previous snapshot
 * and derives the visible items. merge settles a concurrent update by comparing event ids. Each
 * snapshot carries two counters: sequence, which rises with every build, and the event id from
 * sequenceNumber, which rises only with appendEvent.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.miratra.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestTimeline
{
   /**
    * The starting snapshot has sequence 0, event id 0, no entries, metadata, event or ref info,
    * and a summary with null URLs and root paths.
    */
   public static final PullRequestTimeline EMPTY = new PullRequestTimeline(0, Collections.emptyList(), null, null, null, new RefPair(null, null, FsPath.ROOT, FsPath.ROOT, FsPath.ROOT), null);
   /**
    * The anchor settings are read through getValueSynchronized on every build, so a changed value
    * takes effect from the next build on.
    */
   private static final BooleanProperty ANCHOR_ASSIGNED_PROP = new AnchorAssignedToSourceBranchProp();
   private static final BooleanProperty ANCHOR_REVIEWER_PROP = new AnchorReviewerToSourceBranchProp();
   private static final BooleanProperty ANCHOR_AUTHOR_PROP = new AnchorAuthorToSourceBranch();
   private static final BooleanProperty ANCHOR_OTHER_PROP = new AnchorOtherToSourceBranch();
   private static final BooleanProperty ANCHOR_REMOTE_PROP = new AnchorToRemoteSourceBranchIfLocalNotPresent();
   private static final FsPath COMMIT_TYPE = FsPath.fromPath("commit");
   private static final FsPath TREE_TYPE = FsPath.fromPath("tree");
   private static final FsPath BLOB_TYPE = FsPath.fromPath("blob");
   @Nullable
   public static ResourceUri rootUrl(@Nullable GitHubSite site)
   {
      if (site == null)
      {
         return null;
      }
      return GitHubSite.getRootUrl(site);
   }

   @Nullable
   public static PullRequestTimeline merge(@NotNull PullRequestTimeline current, @NotNull PullRequestTimeline existing, @NotNull PullRequestTimeline latest)
   {
      // Example: current 4 and latest 4 return current as is. Current 3, existing 3 and latest 4
      // rebuild with the latest event. Current 3, existing 2 and latest 4 give null.
      final long currentIndex = current.sequenceNumber();
      final long existingIndex = existing.sequenceNumber();
      if (currentIndex >= latest.sequenceNumber())
      {
         return current;
      }

      // only advance when the current timeline is still the one the update was based on
      if (currentIndex != existingIndex)
      {
         return null;
      }
      // The rebuild keeps current's metadata and ref info and takes only the event from latest.
      return build(current.repositoryState, latest.event, current, current.info);
   }

   static PullRequestTimeline load(@NotNull Repository4 repo, @NotNull GitRepository gitRepo, @NotNull PullRequestTimeline previous, @NotNull RefSnapshot info, @Nullable GitHubRepository repositoryId, @Nullable ResourceUri user) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException
   {
      Map<Sha1Digest, PullRequestRef> pullRequests = HostingDataCache.collectPullRequests(repo, gitRepo);
      // Re-keys the cached refs from commit digest to version number; if two refs share a version,
      // the one visited last in HashMap order wins.
      Map<Long, PullRequestRef> map = new HashMap<>();
      pullRequests.keySet().forEach(k -> {
         final PullRequestRef ref = pullRequests.get(k);
         map.put(ref.getVersion(), ref);
      });
      final PullRequestMetadata repositoryState = new PullRequestMetadata(user, repositoryId, map);
      // The previous event is kept, so loading never changes the event id.
      return build(repositoryState, previous.event, previous, info);
   }

   static PullRequestTimeline appendEvent(@NotNull GitHubRepository sourceId, @NotNull GitHubRepository targetId, @NotNull AuthorName author, @NotNull List<GitHubPullRequest> pullRequests, @NotNull ProviderType provider, @NotNull PullRequestTimeline current, @NotNull Remote remote)
   {
      // The new event's id is one above the current one, and the null metadata makes build reuse
      // the previous metadata.
      final PullRequestRecord event = new PullRequestRecord(current.sequenceNumber() + 1, sourceId, targetId, author, pullRequests, provider, remote);
      return build(null, event, current, current.info);
   }

   private PullRequestTimeline(long sequenceNumber, @Nullable List<PullRequestItem> items, @Nullable PullRequestMetadata version, @Nullable PullRequestRecord event, @Nullable RefSnapshot info, RefPair summary, @Nullable GitHubRepository repositoryId)
   {
      this.sequence = sequenceNumber;
      // List.copyOf makes an unmodifiable copy and throws NullPointerException on a null element;
      // a null list stays null.
      this.entries = items != null ? List.copyOf(items) : null;
      this.repositoryState = version;
      this.event = event;
      this.info = info;
      this.summary = summary;
      this.repositoryId = repositoryId;
   }



   @Override
   public String toString()
   {
      return describe();
   }

   public RefSnapshot getInfo()
   {
      return this.info;
   }

   public List<PullRequestItem> getEntries()
   {
      return this.entries;
   }

   public @Nullable PullRequestItem findItem(@NotNull CommitRef3 ref)
   {
      // Only items with a build-status ref can match, compared by its ref name; the first match is
      // returned.
      for (PullRequestItem item : this.entries)
      {
         PullRequestRef pullRequest = item.getBuildStatus();
         if (pullRequest != null && pullRequest.getRefName().equals(ref))
         {
            return item;
         }
      }

      return null;
   }

   public RefPair getSummary()
   {
      return this.summary;
   }

   @Nullable
   public GitHubRepository getRepository()
   {
      return this.repositoryId;
   }

   public boolean hasEvent()
   {
      return this.event != null;
   }

   public String describe()
   {
      // Example: event id 3 with two entries gives "3(2)" followed by the identity tag.
      return this.sequenceNumber() + "(" + this.entries.size() + ")" + DebugFlags.identityTag(this);
   }

   private long sequenceNumber()
   {
      // A snapshot without an event reports 0.
      return this.event != null ? this.event.id : 0;
   }

   private static PullRequestTimeline build(@Nullable PullRequestMetadata version, @Nullable PullRequestRecord event, @NotNull PullRequestTimeline previous, @NotNull RefSnapshot info)
   {
      // Missing metadata or a missing event falls back to the previous snapshot's, so a caller can
      // replace just one of the two.
      if (version == null)
      {
         version = previous.repositoryState;
      }
      if (event == null)
      {
         event = previous.event;
      }
      final ResourceUri repositoryUrl = version != null ? version.uri : null;
      final GitHubRepository repositoryId = version != null ? version.repository : null;
      final GitHubRepository sourceRepositoryId = event != null ? event.sourceBranch : null;
      // Items are derived only when metadata and event exist, the metadata has both a URL and a
      // repository, and that repository equals the event's source repository. Otherwise the
      // snapshot has no entries.
      if (version != null && event != null && repositoryUrl != null && repositoryId != null && Objects.equals(repositoryId, sourceRepositoryId))
      {
         final GitHubRepository targetId = event.targetBranch;
         final AuthorName author = event.state;
         List<PullRequestItem> items = new ArrayList<>();
         // Collectors.toMap throws IllegalStateException if two local items, or two remote items,
         // share a ref, so each ref must be unique within its set.
         Map<CommitRef3, PullRequestReview> reviewsByName = ((Set<PullRequestReview>) info.getIgnoredRefs()).stream().collect(Collectors.toMap(r -> r.getRef(), r -> r));
         Map<CommitRef3, PullRequestReviewBase> activitiesByName = info.getRemoteItems().stream().collect(Collectors.toMap(r -> r.getRef(), r -> r));
         for (GitHubPullRequest snapshot : (List<GitHubPullRequest>) event.reviewers)
         {
            Assertions.requireNotNull(snapshot.getName());
            // A pull request is used when its branch ref or its repository ref lies in the target
            // repository; one matching neither is skipped.
            final boolean processedInSource = Objects.equals(snapshot.getBranchRef().getRepositoryId(), targetId);
            final boolean processInFork = Objects.equals(snapshot.getRepository().getRepositoryId(), targetId);
            if (!processedInSource && !processInFork)
            {
               continue;
            }
            boolean anchorToSourceBranch;
            // The branch order decides the anchor setting: labels holding event.state come first,
            // then assignees, then authorship, then any other request on the source side. A
            // request matched only on the fork side and not authored by event.state falls through
            // every branch and gets no item.
            if (snapshot.getLabels().contains(author) && processedInSource)
            {
               anchorToSourceBranch = ANCHOR_ASSIGNED_PROP.getValueSynchronized();
               items.add(createItem(version, event, reviewsByName, activitiesByName, snapshot, anchorToSourceBranch, targetId));
            }
            else if (snapshot.getAssignees().contains(author) && processedInSource)
            {
               anchorToSourceBranch = ANCHOR_REVIEWER_PROP.getValueSynchronized();
               items.add(createItem(version, event, reviewsByName, activitiesByName, snapshot, anchorToSourceBranch, targetId));
            } else if (isAuthor(author, snapshot))
            {
               if (processInFork)
               {
                  // An authored request on the fork side is always outgoing on the fork branch,
                  // and no anchor setting is consulted.
                  items.add(createItemWithDirection(version, event, reviewsByName, activitiesByName, snapshot, PullRequestDirection.outgoing, snapshot.getRepository().getRef(), targetId));
               }
               else
               {
                  Assertions.assertTrue(processedInSource);
                  anchorToSourceBranch = ANCHOR_AUTHOR_PROP.getValueSynchronized();
                  items.add(createItem(version, event, reviewsByName, activitiesByName, snapshot, anchorToSourceBranch, targetId));
               }
            } else if (processedInSource)
            {
               anchorToSourceBranch = ANCHOR_OTHER_PROP.getValueSynchronized();
               items.add(createItem(version, event, reviewsByName, activitiesByName, snapshot, anchorToSourceBranch, targetId));
            }
         }

         // The summary resolves the target repository's original path against the metadata URL.
         final ResourceUri repositoryResourceUrl = ResourceUri.resolve(repositoryUrl, targetId.getOriginalPath().getPathString());
         RefPair summary = new RefPair(repositoryUrl, repositoryResourceUrl, COMMIT_TYPE, TREE_TYPE, BLOB_TYPE);
         // Here the snapshot's repository is the target, not the metadata repository.
         return new PullRequestTimeline(previous.sequence + 1, items, version, event, info, summary, targetId);
      }
      else
      {
         final ResourceUri repositoryResourceUrl;
         // Without both a URL and a repository, the resource URL stays null.
         if (repositoryUrl != null && repositoryId != null)
         {
            repositoryResourceUrl = ResourceUri.resolve(repositoryUrl, repositoryId.getOriginalPath().getPathString());
         }
         else
         {
            repositoryResourceUrl = null;
         }

         RefPair summary = new RefPair(repositoryUrl, repositoryResourceUrl, COMMIT_TYPE, TREE_TYPE, BLOB_TYPE);
         return new PullRequestTimeline(previous.sequence + 1, Collections.emptyList(), version, event, info, summary, repositoryId);
      }
   }

   private static @NotNull PullRequestItem createItem(@NotNull PullRequestMetadata version, @NotNull PullRequestRecord event, @NotNull Map<CommitRef3, PullRequestReview> reviewsByName, @NotNull Map<CommitRef3, PullRequestReviewBase> activitiesByName, @NotNull GitHubPullRequest pullRequest, boolean anchorToSourceBranch, @NotNull GitHubRepository branchRef)
   {
      final boolean anchorToRemoteBranch = ANCHOR_REMOTE_PROP.getValueSynchronized();
      final CommitRef3 forkRef = pullRequest.getRepository().getRef();
      PullRequestDirection direction = null;
      CommitRef3 ref = null;
      // Because && binds first, a local review on the fork branch makes the item outgoing whatever
      // the remote setting is. The setting only adds the test for the fork branch's
      // remote-tracking ref under event.extras.
      if (reviewsByName.containsKey(forkRef) || anchorToRemoteBranch && activitiesByName.containsKey(CommitRef3.remoteTrackingRef(event.extras, forkRef)))
      {
         direction = PullRequestDirection.outgoing;
         ref = forkRef;
      }
      else
      {
         // Otherwise the item is incoming and anchored to the pull request's branch ref.
         direction = PullRequestDirection.incoming;
         ref = pullRequest.getBranchRef().getRef();
      }

      return createItemWithDirection(version, event, reviewsByName, activitiesByName, pullRequest, direction, ref, branchRef);
   }

   private static @NotNull PullRequestItem createItemWithDirection(@NotNull PullRequestMetadata version, @NotNull PullRequestRecord event, @NotNull Map<CommitRef3, PullRequestReview> reviewsByName, @NotNull Map<CommitRef3, PullRequestReviewBase> activitiesByName, @NotNull GitHubPullRequest pullRequest, PullRequestDirection direction, CommitRef3 ref, @NotNull GitHubRepository branchRef)
   {
      // The ref argument is only checked to be a branch; the head used below is chosen again from
      // the final direction.
      Assertions.assertTrue(ref.isBranch());
      final long pullRequestId = pullRequest.getCommitSequenceKey().getSequence();
      // The build status comes from the metadata entry keyed by the pull request's commit sequence
      // number, and it is null when there is no entry.
      final PullRequestRef snapshot = (PullRequestRef) version.attributes.get(pullRequestId);
      final ReferenceItem buildStatus = snapshot != null ? new ReferenceItem(snapshot.getRepository(), snapshot.getRefName()) : null;
      final boolean assigned = pullRequest.getLabels().contains(event.state);
      final ReviewStatus status = reviewStatusOf(event, pullRequest);
      final RepositoryId sourceRepositoryId = pullRequest.getBranchRef().getRepositoryId();
      final RepositoryId repositoryId = pullRequest.getRepository().getRepositoryId();
      // These tests show which side of the request lies in the target repository, and they can
      // override the requested direction.
      final boolean fromTarget = sourceRepositoryId.equals(branchRef);
      final boolean fromFork = Objects.equals(repositoryId, branchRef);
      // both sides in the same repository: the requested direction is kept
      if (fromTarget)
      {
         if (!fromFork)
         {
            // Only the branch side lies in the target, so the direction is forced to incoming.
            direction = PullRequestDirection.incoming;
         }
      } else if (fromFork)
      {
         // Only the repository side lies in the target, so the direction is forced to outgoing.
         direction = PullRequestDirection.outgoing;
      } else
      {
         // Neither side in the target repository throws BugException carrying the three ids.
         throw new BugException("repositoryId=" + branchRef + ";targetId=" + sourceRepositoryId + ";sourceId=" + repositoryId);
      }

      final CommitRef3 identifyingHead = direction == PullRequestDirection.outgoing ? pullRequest.getRepository().getRef() : pullRequest.getBranchRef().getRef();
      // A local review for the head takes precedence; otherwise the remote-tracking ref under
      // event.extras is looked up, and review may stay null.
      PullRequestReviewBase review = reviewsByName.get(identifyingHead);
      if (review == null)
      {
         review = activitiesByName.get(CommitRef3.remoteTrackingRef(event.extras, identifyingHead));
      }

      final Sha1Digest commitId;
      try
      {
         // The commit id comes from loadCredentials on the repository's options; a GitException
         // there is rethrown unchecked as BugException.
         commitId = pullRequest.getRepository().getOptions().loadCredentials();
      }
      catch (GitException e)
      {
         throw new BugException(e.getMessage(), e);
      }
      // The head branch is always the repository-side ref, whatever direction was chosen.
      final CommitRef3 headBranch = pullRequest.getRepository().getRef();
      HeadInfoImpl headInfo = new HeadInfoImpl(commitId, headBranch);
      return new PullRequestItem(direction, pullRequest, headInfo, event.author, review, snapshot, buildStatus, assigned, status);
   }

   @Nullable
   private static ReviewStatus reviewStatusOf(@NotNull PullRequestRecord event, GitHubPullRequest pullRequest)
   {
      boolean assigned = pullRequest.getAssignees().contains(event.state);
      Set<ReviewState> pendingFor = pullRequest.getReviewers();
      ReviewStatus status = null;
      // Priority is pending, then changes requested, then assignment. For example, reviewer states
      // {changes_requested, pending} give pending, and a request with neither state and no
      // assignment gives null.
      if (pendingFor.contains(ReviewState.pending))
      {
         status = ReviewStatus.pending;
      }
      else if (pendingFor.contains(ReviewState.changes_requested))
      {
         status = ReviewStatus.requestForChanges;
      }
      else if (assigned)
      {
         status = ReviewStatus.requested;
      }

      return status;
   }

   private static boolean isAuthor(AuthorName user, GitHubPullRequest pullRequest)
   {
      AuthorName item = pullRequest.getAuthorName();
      // Objects.equals makes a null author name match only a null user.
      return Objects.equals(item, user);
   }

   /**
    * Rises by one in every build, independently of the event id.
    */
   private final long sequence;
   private final List<PullRequestItem> entries;
   private final PullRequestMetadata repositoryState;
   private final PullRequestRecord event;
   private final RefSnapshot info;
   private final RefPair summary;
   @Nullable
   private final GitHubRepository repositoryId;
}
