package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names a ref by its whole refspec (source:destination), as fetch takes it.
 */
public class RemoteRefName implements FetchRefName {
  @NotNull
  private final RefSpecMapping spec;


  public RemoteRefName(@NotNull RefSpecMapping spec) {
    this.spec = spec;
  }


  @Override
  public String getName() {
    return this.spec.toSpecString();
  }
}
