/*
 * Gathers check statuses for the local repository and turns them into the next StatusSnapshot.
 * collect first records the head commit of each local branch that has an upstream with a remote.
 * It then keys each pull request item that has a review state by its tip commit and ref, and sends
 * both sets to StatusSource.fetch in a single call. The returned pair groups checks by ref and by
 * tip. combine reduces each group to one CombinedStatus, and the two resulting maps become a
 * snapshot whose version is one past the fallback's.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusCollector {
  private final @NotNull StatusSource source;
  private final @NotNull StatusSnapshot fallback;

  public StatusCollector(@NotNull StatusSource source, @NotNull StatusSnapshot fallback) {
    this.source = source;
    this.fallback = fallback;
  }

  public @NotNull StatusSnapshot collect(@NotNull RepoContext4 context,
                                         @NotNull List items,
                                         @NotNull Defaults defaults) throws GitException {
    RemoteConfig config = context.getGraph();
    Repository4 refs = context.getRefStore();
    // Each entry pairs a local head commit with its upstream branch and is sent to the source as a
    // branch to query.
    final var heads = new HashSet<HeadInfoImpl>();
    // Maps each local branch ref to its head commit, so older checks can be discarded later.
    var byRef = new HashMap<CommitRef3, Sha1Digest>();
    // Check all upstreams
    refs.getRefNames().forEach(ref -> {
      if (!ref.isBranch()) {
        return;
      }
      CommitRef3 remoteRef = config.getUpstreamRef(ref);
      // Branches with no upstream, or with an upstream that has no remote, are skipped and receive
      // no ref status.
      if (remoteRef == null || !remoteRef.hasRemote()) {
        return;
      }
      Sha1Digest head = refs.getId(ref);
      heads.add(new HeadInfoImpl(head, CommitRef3.toBranchFromRef(remoteRef)));
      byRef.put(ref, head);
    });

    // Check all pull requests with a review state
    var labels = MultiMap.newSetMultimap();
    for (PullRequestItem item : (List<PullRequestItem>) items) {
      // Items without a review state are left out of the query and get no tip status.
      if (item.getReviewState() == null) {
        continue;
      }
      CommitRef3 ref = item.getRepository().getRef();
      Sha1Digest tip = item.getRecord().getBranchRef().getSites().loadCredentials();
      labels.put(new HeadInfoImpl(tip, ref), item);
    }

    // Query the status source
    var response = source.fetch(heads, labels.keys(), defaults);
    // The pair's first element groups checks by ref, and its second groups them by pull request
    // tip.
    var byRemoteRef = (MultiMap) response.first;
    var byTip = (MultiMap) response.second;

    // Combine by ref
    var refSnapshot = new HashMap<CommitRef3, CombinedStatus>();
    for (CommitRef3 ref : (Set<CommitRef3>) byRemoteRef.keys()) {
      // This is null for a ref not recorded above, and then only checks with a null commit count
      // as current.
      var head = byRef.get(ref);

      Set<StatusCheck> checks = byRemoteRef.get(ref);
      var safeChecks = checks
          .stream()
          .filter(c -> Objects.equals(head, c.getRef()))
          .collect(Collectors.toSet());
      CombinedStatus status;

      // Checks for the current head are preferred. If none match, all checks are combined so the
      // ref still gets a status, and StatusSnapshot.create marks it outdated when its commit
      // differs.
      if (safeChecks.size() > 0) {
        status = combine(safeChecks);
      } else {
        status = combine(checks);
      }
      refSnapshot.put(ref, status);
    }

    // Combine by PR tip
    var tipSnapshot = new HashMap<HeadInfoImpl, CombinedStatus>();
    for (HeadInfoImpl tip : (Set<HeadInfoImpl>) byTip.keys()) {
      tipSnapshot.put(tip, combine(byTip.get(tip)));
    }

    return StatusSnapshot.next(refSnapshot, tipSnapshot, refs, source.getRepository(), fallback);
  }

  /**
   * Sorts checks by name and splits them by state. The summary is the first check of the most
   * severe non-empty group, in the order failure, other, pending, success. For example, with a
   * succeeding and b pending, b becomes the summary and the state is pending. Outdated checks join
   * no group, so an empty set, or one holding only outdated checks, throws BugException.
   */
  private static @NotNull CombinedStatus combine(Set checks) {
    List sorted = CollectionUtils.sortedCopy(checks, Comparator.comparing(StatusCheck::getName));
    List successes = null, 
        failures = null, 
        pendings = null, 
        others = null;
    for (StatusCheck check : (List<StatusCheck>) sorted) {
      var state = check.getState();
      successes = addIf(check, successes, state == CheckState.success);
      failures = addIf(check, failures, state == CheckState.failure);
      pendings = addIf(check, pendings, state == CheckState.pending);
      others = addIf(check, others, state == CheckState.other);
    }
    StatusCheck summary;
    if (failures != null) {
      summary = (StatusCheck) failures.getFirst();
    } else if (others != null) {
      summary = (StatusCheck) others.getFirst();
    } else if (pendings != null) {
      summary = (StatusCheck) pendings.getFirst();
    } else if (successes != null) {
      summary = (StatusCheck) successes.getFirst();
    } else {
      throw new BugException();
    }
    return new CombinedStatus(summary.getDescription(), summary.getState(), summary.getRef(), summary.getName(),
        summary.getDate(), summary.getContext(), sorted, failures, others, successes);
  }

  /**
   * Creates the list only on the first match, so a state with no checks stays null.
   */
  private static @Nullable List addIf(StatusCheck c, @Nullable List accumulator, boolean match) {
    if (!match) {
      return accumulator;
    }
    if (accumulator == null) {
      accumulator = new ArrayList<>();
    }
    accumulator.add(c);
    return accumulator;
  }
}
