/*
 * Maps object ids to the ids that replace them, built from refs under refs/replace/. Each ref's
 * name suffix is the replaced id, and its target is the replacement. When the feature switch is
 * off, load returns a disabled map with no table. Otherwise callers use resolve to follow
 * replacement chains and getReplacements to take a copy of the table.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitReplaceMap {

  private static final Logger2 LOG = Log.getLogger("git.object.replace");

  public static final GitReplaceMap NONE = new GitReplaceMap(null, false);
  /**
   * Read once when the class is initialised, so later changes to the setting do not change this
   * value.
   */
  public static final boolean ENABLED = new GitReplaceOption().getValueSynchronized();

  @Nullable
  private final Map<Sha1Digest, Sha1Digest> replacements;
  private final boolean enabled;

  @NotNull
  public static GitReplaceMap load(@NotNull RefFileStore walk) {
    if (!ENABLED) {
      return new GitReplaceMap(null, false);
    }

    final String prefix = "refs/replace/";

    final Map<Sha1Digest, Sha1Digest> replacements = new HashMap<>();

    walk.walkRefs(prefix, false, ref -> {
      String abbr = ref.getName().substring(prefix.length());
      try {
        Sha1Digest target = ObjectIds.parseIdChecked(abbr);
        replacements.put(target, ref.getObjectId());
      } catch (InvalidObjectIdException e) {
        // A ref name that is not a valid id is logged and skipped. A later ref naming the same id
        // overwrites the earlier entry.
        LOG.warn("Invalid git-replace for '" + abbr + "'");
      }
    });

    return new GitReplaceMap(replacements, true);
  }

  private GitReplaceMap(@Nullable Map<Sha1Digest, Sha1Digest> replacements, boolean enabled) {
    this.replacements = replacements;
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public boolean isEmpty() {
    return this.replacements == null || this.replacements.isEmpty();
  }

  @SneakyThrows
  @NotNull
  public Sha1Digest resolve(@NotNull Sha1Digest id) {
    if (this.replacements == null) {
      return id;
    }

    Sha1Digest current = id;
    // Follows at most five replacement hops: with A→B and B→C, A resolves to C. A sixth hop, as in
    // a cycle such as A→A, ends in ReplaceDepthException.
    for (int i = 0; i <= 5; i++) {
      Sha1Digest next = this.replacements.get(current);
      if (next == null) {
        return current;
      }
      current = next;
    }

    throw new ReplaceDepthException(id);
  }

  public @NotNull Map<Sha1Digest, Sha1Digest> getReplacements() {
    if (this.replacements != null) {
      // Returns a copy, so callers cannot change the lookup table.
      return new HashMap<>(this.replacements);
    } else {
      return Collections.emptyMap();
    }
  }

}
