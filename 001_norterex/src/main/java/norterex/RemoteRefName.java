package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a ref by the destination side of a refspec.
 */
public class RemoteRefName implements RefName2 {
  @NotNull
  private final RefSpec2 spec;


  public RemoteRefName(@NotNull RefSpec2 spec) {
    this.spec = spec;
  }


  @Override
  public String getName() {
    return this.spec.getDestination2();
  }
}
