/*
 * An immutable mapping from source refs (HEAD included) to optional explicit targets, plus a flag
 * for whether tracking should be configured. toRefSpecs turns it into push refspecs. Refs without
 * a target are resolved through the remote config's push targets, falling back to the ref's own
 * full name. Keys are always visited in full-name order, so the refspec list does not depend on
 * hash order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushRefMap {
  private final Map<CommitRef3, RefTargetPair> refToTargetBranchName; // includes HEAD

  public static PushRefMap of(@NotNull Map<CommitRef3, RefTargetPair> refToTargetBranchName, boolean isTracked) {
    return new PushRefMap(refToTargetBranchName, isTracked);
  }

  /**
   * Precondition: if the map holds exactly one entry and tracking is requested, that entry must
   * have an explicit target. The map is copied, so later changes to the caller's map are not seen.
   */
  public PushRefMap(@NotNull Map<CommitRef3, RefTargetPair> refToTargetBranchName, boolean isTracked) {
    if (refToTargetBranchName.size() == 1 && isTracked) {
      Assertions.assertTrue(refToTargetBranchName.values().iterator().next().target != null);
    }

    this.refToTargetBranchName = new HashMap<>(refToTargetBranchName);
    this.configureTracking = isTracked;
  }

  @Override
  public String toString() {
    return "refToTargetBranchName=" + refToTargetBranchName + ";configureTracking=" + configureTracking;
  }

  public boolean isConfigureTracking() {
    return configureTracking;
  }

  private final boolean configureTracking;

  @Nullable
  public List<CommitRef3> getSortedRefs() {
    if (refToTargetBranchName == null) {
      return null;
    }
    return sortedKeys();
  }

  /**
   * The ref must be a key of the map; an unknown ref makes the lookup return null and the field
   * access fail.
   */
  @Nullable
  public RefSpec getTarget(CommitRef3 remoteRef) {
    return refToTargetBranchName.get(remoteRef).target;
  }

  /**
   * Each source ref yields one or more mappings. Example: key A has a forced target "x", and key B
   * has no target and the remote config reports two push targets T1 and T2. A gives one mapping to
   * the full name of fromName("x"), and B gives two mappings, to T1 and T2.
   */
  @NotNull
  public List<RefSpecMapping> toRefSpecs(@NotNull RemoteConfig remoteConfig) {
    if (refToTargetBranchName == null) {
      return Collections.singletonList(RefSpecMapping.empty());
    }

    List<RefSpecMapping> result = new ArrayList<>();
    for (CommitRef3 sourceRef : sortedKeys()) {
      RefTargetPair refTarget = refToTargetBranchName.get(sourceRef);
      RefSpec target = refTarget.target;
      List<String> allTargets = new ArrayList<>();
      if (target == null) {
        // With no explicit target, the remote config is asked for the ref's push targets. A null
        // result or an empty list both fall back to pushing the ref to its own full name.
        Pair pair = remoteConfig.getPushTargets(sourceRef, null, true, true);
        if (pair != null) {
          List<CommitRef3> refs = (List<CommitRef3>) pair.first;
          if (refs.size() > 0) {
            for (CommitRef3 each : refs) {
              allTargets.add(each.getFullName());
            }
          } else {
            allTargets.add(sourceRef.getFullName());
          }
        } else {
          allTargets.add(sourceRef.getFullName());
        }
      } else if (target.isForced()) {
        allTargets.add(CommitRef3.fromName(target.getName()).getFullName());
      } else {
        allTargets.add(CommitRef3.branchRef(target.getName()).getFullName());
      }
      try {
        // A recorded source commit takes precedence, so the commit hash is pushed rather than
        // whatever the ref points to now.
        String sourceName = refTarget.sourceCommit != null ? refTarget.sourceCommit.toHexString() : sourceRef.getName();
        for (String targetName : allTargets) {
          result.add(RefSpecMapping.of(sourceName, targetName, false));
        }
      } catch (GitException e) {
        // A parse failure here means the generated names were invalid, which is reported as an
        // internal bug instead of a push error.
        throw new BugException(e);
      }
    }
    return result;
  }

  private List<CommitRef3> sortedKeys() {
    return CollectionUtils.sortedCopy(
        refToTargetBranchName.keySet(), (Comparator<CommitRef3>) (d1, d2) -> Comparators.compareNullable(d1.getFullName(), d2.getFullName()));
  }
}
