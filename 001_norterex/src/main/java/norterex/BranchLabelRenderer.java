/*
 * Renders the title suffix, detail text and icon for repository tree nodes, acting only on
 * RefreshTarget items and returning false or null for any other StatusHolder. appendNodeTitle adds
 * a name note for inner nodes and, for a repository root, the branch status from
 * appendBranchStatus. appendNodeDetails writes a status label through appendTypeLabel and, for
 * roots, a longer summary from appendRepoDetails that draws on repoStates and niceNames.
 * resolveIcon goes through computeIcon, which rewrites the iconHolder and stateHolder overlays of
 * one shared CompositeImage and returns that same instance, so each call changes the image handed
 * out by earlier calls.
 */
package norterex;

import com.miratra.norterex.R;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchLabelRenderer extends LabelRenderer {
  private final TrackingStateProvider repoStates;
  private final NiceNameProvider niceNames;
  /**
   * One composite is reused as the return value of every computeIcon call; its overlays are
   * updated in place rather than rebuilt.
   */
  private final CompositeImage contentCell;
  private final BadgeSlot iconHolder;
  private final BadgeSlot stateHolder;

  /**
   * Writes one status string to out.setPath. A tracked entry gets its display name only when it is
   * not on disk, and just a spacer when it is. Any other status gets its display name, plus a
   * spacer when it is on disk, except for IGNORED, SKIPPED, MISSING and UNTRACKED. For example,
   * MISSING on disk yields only its name.
   */
  public static void appendTypeLabel(@NotNull FileStatus fileStatus, boolean isInDisk, ValueSink out) {
    StringBuilder sb = new StringBuilder();
    if (fileStatus == FileStatus.TRACKED) {
      if (!isInDisk) {
        sb.append(FileStatus.getDisplayName(fileStatus));
      } else {
        sb.append(Flags.getSpacer());
      }
    } else {
      sb.append(FileStatus.getDisplayName(fileStatus));
      if (fileStatus != FileStatus.IGNORED && fileStatus != FileStatus.SKIPPED && fileStatus != FileStatus.MISSING && fileStatus != FileStatus.UNTRACKED && isInDisk) {
        sb.append(Flags.getSpacer());
      }
    }
    out.setPath(sb.toString());
  }

  /**
   * Seeds the composite with the tracked-file icon at priority 0 in its non-visible form and takes
   * two overlays from it. computeIcon later fills iconHolder with the main image and stateHolder
   * with the badges.
   */
  public BranchLabelRenderer(@NotNull TrackingStateProvider repoStates, @NotNull Registry registry, @NotNull NiceNameProvider niceNames) {
    super(registry);
    this.repoStates = repoStates;
    this.niceNames = niceNames;
    this.contentCell = CompositeImage.of(
        IconVariant.of(FileStatus.TRACKED, 0).image(false, false),
        0, 0);

    this.iconHolder = contentCell.getOverlay();
    this.stateHolder = contentCell.getOverlay();
  }

  @Override
  @Nullable
  public PaintableImage resolveIcon(StatusHolder statusable, RepositoryListEntry repository2, @NotNull IconContext iconMode, NodeStateQuery nodeStateQuery) {
    return computeIcon(statusable, nodeStateQuery, false);
  }

  @Override
  public boolean appendNodeTitle(StatusHolder statusable, NodeStateQuery nodeStateQuery, RepositoryListEntry repository2, StyledTextSink sink) {
    if (statusable instanceof RefreshTarget) {
      RefreshTarget refreshTarget = (RefreshTarget) statusable;
      // Non-root nodes only get a note when their shown path name differs from the tree ref's own
      // name. For example, a path name of "lib" and a ref name of "library" appends " (library)".
      if (!refreshTarget.getTreeRef().equals(FsPath.ROOT)) {
        String pathName = refreshTarget.getPathName();
        String name = refreshTarget.getTreeRef().getName();
        if (!Objects.equals(pathName, name)) {
          sink.getLogger(" (" + name + ")");
        }
      } else {
        // Only the repository root shows branch or commit state in its title.
        appendBranchStatus(refreshTarget.getRepository(), isInteractive(refreshTarget), nodeStateQuery, sink);
      }
      // Any RefreshTarget reports the title as handled, even when nothing was appended.
      return true;
    }
    return false;
  }

  @Override
  public void appendNodeDetails(StatusHolder statusable, RepositoryListEntry repository2, ValueSink valueSink) {
    if (statusable instanceof RefreshTarget) {
      RefreshTarget refreshTarget = (RefreshTarget) statusable;
      if (refreshTarget.getTreeRef().equals(FsPath.ROOT)) {
        RepositoryInfo repository = refreshTarget.getRepository();
        ValidityStatus validity = repository.getValidity();
        if (validity != null) {
          // A selected registry entry is reported as cloning, and execution falls through, so the
          // type label and repository details are still written after it.
          EntryInfo entryInfo = repository2 != null ? registry.findEntry(repository2.getAbsolutePath(), false) : null;
          if (entryInfo != null && entryInfo.isSelected()) {
            valueSink.getLogger("Repository is ");
            valueSink.setPath("cloning");
          } else if (validity != ValidityStatus.VALID) {
            valueSink.getLogger("Repository at ");
            valueSink.getLogger(PathAliases.replaceAliases(repository.getRootPath()));
            valueSink.getLogger(" is ");
            valueSink.setPath(validity.toString());
            return;
          }
        }
      }

      // The node counts as on disk when either its work tree dir or its git dir is reachable in
      // any way other than NONE.
      appendTypeLabel(refreshTarget.getKey2(), refreshTarget.getWorkTreeDir() != Reachability.NONE || refreshTarget.getGitDir() != Reachability.NONE, valueSink);
      if (refreshTarget.getTreeRef().equals(FsPath.ROOT)) {
        appendRepoDetails(refreshTarget.getRepository(), isInteractive(refreshTarget), valueSink);
      }
    }
  }

  /**
   * Appends one short status suffix, chosen by precedence. A null validity writes nothing. An
   * invalid repository writes its validity in angle brackets. An in-progress operation (rebase,
   * merge, cherry-pick, revert or bisect) writes a warning tag. Otherwise it writes the head
   * branch name, or, when there is none, the first branch in italics, or else the short commit id
   * with a shortened message, or else an unknown marker.
   */
  protected final void appendBranchStatus(@NotNull RepositoryInfo repository, boolean isHeader, @NotNull NodeStateQuery nodeStateQuery, @NotNull StyledTextSink sink) {
    ValidityStatus validity = repository.getValidity();
    if (validity == null) {
      return;
    } else if (validity != ValidityStatus.VALID) {
      sink.setValue(" <" + validity + ">", R.INFO);
    } else {
      RepositoryState repoState = repository.getRepoState();
      if (repoState == RepositoryState.REBASING) {
        sink.setValue(" <rebasing>", R.WARNING);
      } else if (repoState == RepositoryState.MERGING) {
        sink.setValue(" <merging>", R.WARNING);
      } else if (repoState == RepositoryState.CHERRY_PICKING) {
        sink.setValue(" <cherry-picking>", R.WARNING);
      } else if (repoState == RepositoryState.REVERTING) {
        sink.setValue(" <reverting>", R.WARNING);
      } else if (repoState == RepositoryState.BISECTING) {
        sink.setValue(" <bisecting>", R.WARNING);
      } else {
        // refs is non-null only for header rows that have at least one branch, so the italic
        // branch case below cannot occur for other rows.
        CommitRef3 headRef = repository.getRefDatabase().findHead(true);
        Commit2 commit = repository.getHeadCommit();
        List<CommitRef3> refs = listRefsFor(repository, isHeader);
        boolean isActive = nodeStateQuery.isVisible();
        // Rows that are not visible are drawn in the INFO colour, and the whole suffix that
        // follows inherits it.
        if (!isActive) {
          sink.setForeground(R.INFO);
        }

        if (headRef != null) {
          sink.getLogger(" (");
          sink.getLogger(headRef.getDisplayName());
          sink.getLogger(")");
        } else if (refs != null) {
          CommitRef3 firstRef = refs.getFirst();
          sink.getLogger(" (");
          sink.setItalic(true);
          sink.getLogger(firstRef.getDisplayName());
          // The ellipsis only signals that more branches exist; just the first branch name is
          // shown.
          if (refs.size() >= 2) {
            sink.getLogger(UiStrings.ellipsize(""));
          }
          sink.setItalic(false);
          sink.getLogger(")");
        } else if (commit != null) {
          sink.getLogger(" (");
          String message = CommitMessageUtils.shortenToShortLimit(commit.getMessage());
          sink.getLogger(ObjectIds.toShortString(commit.getId()));
          sink.getLogger(": ");
          sink.setItalic(true);
          sink.getLogger(message);
          sink.setItalic(false);
          sink.getLogger(")");
        } else {
          sink.setForeground(R.INFO);
          sink.getLogger(" (<unknown branch/commit>)");
        }
      }
    }
  }

  /**
   * Writes the detail text as labelled rows. The Location row appears only for non-header rows.
   * Next come the local branch with its tracking data, or, when there is no head branch, the head
   * commit id and its branches. After that come an operation row when one is in progress, and
   * finally the remotes.
   */
  protected final void appendRepoDetails(@NotNull RepositoryInfo repository, boolean isHeader, @NotNull ValueSink sink) {
    if (!isHeader) {
      Path path = repository.getRootPath();
      sink.setIndex(1);
      Tooltip.writeLabel("Location", sink);
      sink.getLogger(PathAliases.createWithHome().resolve(PathUtils.getAbsolutePath(path)));
    }
    RemoteConfig remoteConfig = repository.getGitRepo();

    CommitRef3 headRef = repository.getHead();
    if (headRef != null) {
      BranchNode.appendLocalBranch(headRef, sink);
      RefLink refLink = remoteConfig.findBranch(headRef);
      BranchTracking branchTracking = repoStates.getState(repository);
      // Tracked branch, push target and ahead/behind rows appear only when repoStates has tracking
      // data for this repository.
      if (branchTracking != null) {
        CommitRef3 trackedBranch = refLink != null ? refLink.getNewRef() : null;
        BranchNode.appendTrackedBranch(headRef, branchTracking.getRemote(), trackedBranch, sink);
        BranchNode.appendPushTarget(headRef, branchTracking.getRemote(), branchTracking.getPushTarget(), sink);
        BranchNode.appendTrackingState(branchTracking.getRemote(), branchTracking.getPushTarget(), branchTracking.getAhead(), branchTracking.getBehind(), sink);
      }
    } else {
      // Without a head branch, the commit id row is written only when a head id exists; otherwise
      // this section adds nothing.
      Sha1Digest headCommit = repository.getHeadId();
      if (headCommit != null) {
        sink.setIndex(1);
        Tooltip.writeLabel("Commit", sink);
        sink.getLogger(headCommit.toHexString());

        List<CommitRef3> refs = listRefsFor(repository, isHeader);
        if (refs != null) {
          sink.setIndex(1);
          Tooltip.writeLabel(" with Refs", sink);

          // Wrap the ref list after every few entries.
          int index = 0;
          for (Iterator<CommitRef3> iter = refs.iterator(); iter.hasNext();) {
            CommitRef3 ref = iter.next();
            sink.getLogger(ref.getDisplayName());
            if (iter.hasNext()) {
              sink.getLogger(",");
              // The counter is incremented at every separator, and once it exceeds 10 a
              // setIndex(1) replaces the space and the counter resets. For example, with 15 refs
              // the break comes after the 11th name and the remaining four follow on from there.
              if (++index > 10) {
                sink.setIndex(1);
                index = 0;
              } else {
                sink.getLogger(" ");
              }
            }
          }
        }
      }
    }

    RepositoryState repoState = repository.getRepoState();
    if (repoState == RepositoryState.REBASING) {
      sink.setIndex(1);
      sink.getLogger("Rebasing");
    } else if (repoState == RepositoryState.MERGING) {
      sink.setIndex(1);
      sink.getLogger("Merging ");
      StringBuilder sb = new StringBuilder();
      // Each merge head is shown by the name niceNames supplies for it, or by its full hex id when
      // that lookup returns null, and the names are joined into one phrase.
      StringUtils.joinWithConjunction(repository.getMergeHeads().getItems(), sb, given -> {
        Sha1Digest mergeHead = (Sha1Digest) given;
        String niceName = niceNames.getNiceName(repository, mergeHead);
        return niceName != null ? niceName : mergeHead.toHexString();
      });
      sink.getLogger(sb.toString());
    } else if (repoState == RepositoryState.CHERRY_PICKING) {
      sink.setIndex(1);
      sink.getLogger("Cherry-picking");
    } else if (repoState == RepositoryState.REVERTING) {
      sink.setIndex(1);
      sink.getLogger("Reverting");
    } else if (repoState == RepositoryState.BISECTING) {
      sink.setIndex(1);
      sink.getLogger("Bisecting");
    }
    List<Remote> remotes = remoteConfig.getRemotes();
    // A single remote fits on one labelled row as URL and name. Several remotes each get their own
    // row, with the fetch URL after an indent.
    if (remotes.size() > 0) {
      sink.setIndex(1);

      if (remotes.size() == 1) {
        Tooltip.writeLabel("Remote", sink);
        Remote remote = remotes.get(0);
        ResourceUri fetchUrl = remote.getFetchUrl();
        if (fetchUrl != null) {
          sink.getLogger(fetchUrl.toString() + " (" + remote.toText() + ")");
        } else {
          sink.getLogger(remote.toText());
        }
      } else {
        for (Remote remote : remotes) {
          sink.setValue("Remote ", R.INFO);
          sink.getLogger(remote.toText());
          Tooltip.writeIndent(sink);
          ResourceUri fetchUrl = remote.getFetchUrl();
          if (fetchUrl != null) {
            sink.getLogger(fetchUrl.asString());
          }
          sink.setIndex(1);
        }
      }
    }
  }

  /**
   * Chooses the icon variant and badges for a RefreshTarget, stores them in the shared overlays
   * and returns the shared composite. It returns null for anything else. Inline use forces
   * priority 2; otherwise computeState derives the priority from reachability.
   */
  @Nullable
  protected PaintableImage computeIcon(@NotNull StatusHolder statusable, @NotNull NodeStateQuery nodeStateQuery, boolean isInline) {
    if (statusable instanceof RefreshTarget) {
      RefreshTarget refreshTarget = (RefreshTarget) statusable;
      FileStatus fileStatus = refreshTarget.getKey2();
      // Only root nodes resolve a repository, so registry lookup, repository variants and badges
      // apply to roots alone.
      RepositoryInfo repository = refreshTarget.getTreeRef().isRoot() ? refreshTarget.getRepository() : null;
      EntryInfo entryInfo = repository != null ? registry.findEntry(repository.getRootPath(), false) : null;
      int superPriority = isInline ? 2 : computeState(refreshTarget, entryInfo != null && entryInfo.isDirectory());

      PaintableImage image;
      IconVariant variant;
      // Variant precedence: selected entry, then invalid (MISSING, or BARE for any other invalid
      // state), then empty, then an operation in progress, and only then the file-status icon.
      if (repository != null) {
        ValidityStatus validity = repository.getValidity();
        if (entryInfo != null && entryInfo.isSelected()) {
          variant = IconVariant.LINKED;
        } else if (validity != null && validity != ValidityStatus.VALID) {
          if (validity == ValidityStatus.MISSING) {
            variant = IconVariant.MISSING;
          } else {
            variant = IconVariant.BARE;
          }
        } else if (repository.isEmpty()) {
          variant = IconVariant.PLACEHOLDER;
        } else if (repository.getRepoState() != RepositoryState.NORMAL) {
          variant = IconVariant.IN_OPERATION;
        } else {
          variant = IconVariant.of(fileStatus, superPriority);
        }

        image = variant.image(nodeStateQuery.isVisible(), true);

        BranchTracking branchTracking = repoStates.getState(repository);
        boolean growUp = false;
        // With tracking data, commits ahead raise the up badge and commits behind raise the down
        // badge. Without it, the registry entry's index and level drive the badges instead. A
        // hidden entry always sets the down badge.
        boolean growDown = entryInfo != null && entryInfo.isHidden();
        if (branchTracking != null) {
          growUp = branchTracking.getAhead() > 0;
          growDown |= branchTracking.getBehind() > 0;
        } else if (entryInfo != null) {
          growUp = entryInfo.getIndex() > 0;
          growDown |= entryInfo.getLevel() > 0;
        }
        setBadges(growUp, growDown, stateHolder);
      } else {
        // Non-root nodes use the status icon alone, and the badge overlay is hidden so it does not
        // carry over from a root drawn earlier.
        variant = IconVariant.of(fileStatus, superPriority);
        image = variant.image(nodeStateQuery.isVisible(), false);
        stateHolder.setVisible(false);
      }
      iconHolder.setImage(image);

      return contentCell;
    }

    return null;
  }

  /**
   * True only for the repository root of a node that has a non-empty path name.
   */
  private static boolean isInteractive(RefreshTarget refreshTarget) {
    return !refreshTarget.getPathName().isEmpty() && refreshTarget.getTreeRef().isRoot();
  }

  /**
   * Returns the repository's branches only for interactive callers and only when there is at least
   * one, so callers test for null instead of for an empty list.
   */
  @Nullable
  private static List<CommitRef3> listRefsFor(@NotNull RepositoryInfo repository, boolean isInteractive) {
    if (!isInteractive) {
      return null;
    } else {
      List<CommitRef3> commitRefs = repository.getBranches();
      return commitRefs.size() >= 1 ? commitRefs : null;
    }
  }

  /**
   * Priority 2 when either directory is directly reachable; 1 when either is indirectly reachable
   * or isError is set; otherwise 0. For example, an INDIRECT work tree with a NONE git dir gives
   * 1.
   */
  private static int computeState(RefreshTarget item, boolean isError) {
    if (item.getWorkTreeDir() == Reachability.DIRECT || item.getGitDir() == Reachability.DIRECT) {
      return 2;
    } else {
      return item.getWorkTreeDir() == Reachability.INDIRECT || item.getGitDir() == Reachability.INDIRECT || isError
          ? 1
          : 0;
    }
  }
}
