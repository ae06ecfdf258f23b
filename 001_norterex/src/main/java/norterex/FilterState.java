/*
 * Holds per-commit and per-ref flags in two maps, and setting a key again replaces its flag. A
 * null ref flag is stored as a key with a null value. The getters return live read-only views.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterState {

  private final Map commitFlags = new HashMap();
  private final Map refFlags = new HashMap();

  FilterState() {
  }

  @NotNull
  public Map getCommitFlags() {
    return Collections.unmodifiableMap(this.commitFlags);
  }

  @NotNull
  public Map getRefFlags() {
    return Collections.unmodifiableMap(this.refFlags);
  }

  public void setRefFlag(@NotNull NodeRef ref, @Nullable Boolean active) {
    this.refFlags.put(ref, active);
  }

  public void setCommitFlag(@NotNull NamedRef commit, boolean active) {
    this.commitFlags.put(commit, active);
  }
}
