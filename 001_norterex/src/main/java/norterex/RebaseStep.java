package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RebaseStep {
  /**
   * > 1 for squash
   */
  @NotNull
  List/*Sha1Digest*/ getCommits();

  @NotNull
  List/*ExecLine*/ getExecs();

  boolean isEdit();
}
