/*
 * Remembers, in a preferences node, which target ref each ref resolves to, and keeps a
 * most-recent-first list of up to ten target refs. The constructor loads both from the settings.
 * setRef updates memory and rewrites every stored key inside one write call. resolve returns a
 * stored mapping when one is present; otherwise it derives one from the git-flow config and saves
 * it, so later calls skip the git-flow lookup.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RecentRefs {
  private final PrefsNode settings;
  private final List lastAuxiliaryRefs;
  private final Map refTargets;

  @Nullable
  public static CommitRef3 resolve(@NotNull RecentRefs refs, @Nullable CommitRef3 ref, @Nullable GitFlowConfig gitFlow) {
    if (refs == null) {
      failNotNull(0);
    }

    if (ref == null) {
      ref = CommitRef3.HEAD;
    }

    // The stored map wins whenever the ref is known, even if its stored target is null; without a
    // git-flow config, an unknown ref yields null from the map.
    if (!refs.containsRef(ref) && gitFlow != null) {
      CommitRef3 dst;
      // Feature refs fall back to the develop ref and hotfix refs to the master ref, both moved
      // under the git-flow remote; any other ref returns null without being stored.
      if (gitFlow.isFeature(ref)) {
        dst = gitFlow.getDevelopRef();
      } else {
        if (!gitFlow.isHotfix(ref)) {
          return null;
        }

        dst = gitFlow.getMasterRef();
      }

      if (dst != null) {
        dst = CommitRef3.remoteTrackingRef(gitFlow.getRemoteRef(), dst);
      }

      // Even a null dst is saved, so the next call for this ref finds it in the map and returns
      // null directly.
      refs.setRef(ref, dst);

      return dst;
    } else {
      return (CommitRef3) refs.refTargets.get(ref);
    }
  }

  public RecentRefs(PrefsNode settings) {
    this.lastAuxiliaryRefs = new ArrayList();
    this.refTargets = new HashMap();
    this.settings = settings;
    CollectionUtils.transformInto(ConfigUtils.readCollection("lastAuxiliaryRefs", new ArrayList(), settings), (Function<String, CommitRef3>) CommitRef3::fromName, this.lastAuxiliaryRefs);

    for (String ref : (ArrayList<String>) ConfigUtils.readCollection("refs", new ArrayList(), settings)) {
      // Targets are read from keys of the form "ref." plus the stored full name, matching what
      // setRef writes; a missing key leaves the target null.
      String target = settings.getString("ref." + ref, null);
      this.refTargets.put(CommitRef3.fromName(ref), target != null ? CommitRef3.fromName(target) : null);
    }

  }

  public boolean containsRef(@NotNull CommitRef3 ref) {
    if (ref == null) {
      failNotNull(1);
    }

    return this.refTargets.containsKey(ref);
  }

  public void setRef(@NotNull CommitRef3 ref, @Nullable CommitRef3 target) {
    if (ref == null) {
      failNotNull(2);
    }

    this.settings.write(() -> {
      if (target != null) {
        this.lastAuxiliaryRefs.remove(target);
        // Moves the target to the front, removing an earlier copy so it appears once; an eleventh
        // entry drops the oldest, keeping ten.
        this.lastAuxiliaryRefs.add(0, target);

        while (this.lastAuxiliaryRefs.size() > 10) {
          this.lastAuxiliaryRefs.removeLast();
        }
      }

      this.refTargets.put(ref, target);
      this.saveRefList("lastAuxiliaryRefs", this.lastAuxiliaryRefs);
      // Keys are saved sorted by full name, and each gets its own entry, whose value is null for a
      // null target.
      List refs = CollectionUtils.sortedCopy(this.refTargets.keySet(), FullNameComparator.INSTANCE);
      this.saveRefList("refs", refs);

      for (CommitRef3 entryRef : (List<CommitRef3>) refs) {
        CommitRef3 entryTarget = (CommitRef3) this.refTargets.get(entryRef);
        ConfigUtils.putString("ref." + entryRef.getFullName(), entryTarget != null ? entryTarget.getFullName() : null, this.settings);
      }

      return null;
    });
  }

  @NotNull
  public List getLastAuxiliaryRefs() {
    List refs = Collections.unmodifiableList(this.lastAuxiliaryRefs);
    if (refs == null) {
      failNotNull(3);
    }

    return refs;
  }

  private void saveRefList(String key, Collection refs) {
    ConfigUtils.writeCollection(key, CollectionUtils.transformInto(refs, (Function<CommitRef3, String>) CommitRef3::getFullName, new ArrayList()), this.settings);
  }

  /**
   * Index 3 reports a null return with IllegalStateException; every other index throws
   * IllegalArgumentException naming argument 0.
   */
  private static void failNotNull(int i) {
    RuntimeException exception;

    switch (i) {
      case 3:
        String message = String.format("@NotNull method must not return null");
        exception = new IllegalStateException(message);
        break;

      default:
        Object[] args;
        switch (i) {
          case 3:
            args = new Object[0];
            break;

          default:
            args = new Object[1];
        }

        switch (i) {
          case 3:
            break;

          default:
            args[0] = "0";
        }

        String formatted = String.format("Argument %s for @NotNull parameter must not be null", args);
        exception = new IllegalArgumentException(formatted);

    }

    throw exception;
  }
}
