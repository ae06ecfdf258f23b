/*
 * Adapts a commit ref to a fetch argument by giving its full ref name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LocalRefName implements FetchRefName {
  @NotNull
  private final CommitRef3 ref;


  public LocalRefName(@NotNull CommitRef3 ref) {
    this.ref = ref;
  }


  @Override
  public String getName() {
    return this.ref.getFullName();
  }
}
