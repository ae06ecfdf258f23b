/*
 * Collects per-ref push targets and builds a PushRefMap from them. Adding the same ref again
 * replaces its earlier entry. Because the map is copied on build, the builder stays reusable.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class PushRefMapBuilder {
  private final Map<CommitRef3, RefTargetPair> refs = new HashMap<>();

  /**
   * HEAD with no target means the target is resolved later from the remote config.
   */
  public void addDefault() {
    refs.put(CommitRef3.HEAD, new RefTargetPair(null, null));
  }

  public void addUnresolved(@NotNull CommitRef3 ref) {
    refs.put(ref, new RefTargetPair(null, null));
  }

  /**
   * Only branch-like refs may carry an explicit target; no source commit is recorded.
   */
  public void addTarget(@NotNull CommitRef3 ref, @NotNull RefSpec spec) {
    Assertions.assertTrue(ref.isBranchLike());
    refs.put(ref, new RefTargetPair(spec, null));
  }

  public PushRefMap build(boolean configureTracking) {
    return PushRefMap.of(refs, configureTracking);
  }
}
