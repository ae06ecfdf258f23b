package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a ref by its full local name.
 */
public class LocalRefName implements RefName2 {
  @NotNull
  private final CommitRef ref;


  public LocalRefName(@NotNull CommitRef ref) {
    this.ref = ref;
  }


  @Override
  public String getName() {
    return this.ref.getFullName();
  }
}
