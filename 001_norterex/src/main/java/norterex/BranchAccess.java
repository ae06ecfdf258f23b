package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks proposed branch names against the branches of a repository.
 */
public interface BranchAccess
{
  /**
   * Throws if the name is not a valid ref name.
   */
  void checkValidBranchName(String value) throws ValidationException;

  void checkLocalBranchNotExisting(String value) throws ValidationException;

  void checkRemoteBranchNotExisting(String value) throws ValidationException;

  void checkNotCurrentBranch(String value) throws ValidationException;

  /**
   * A local branch name for the given ref that clashes with no existing branch or tag.
   */
  String suggestBranchName(@NotNull CommitRef3 branch);

  /**
   * True when a local branch has this name.
   */
  boolean localBranchExists(String name);

  /**
   * True when a ref with a remote has this name.
   */
  boolean remoteBranchExists(String name);

  /**
   * Display names of the local branches, sorted.
   */
  @NotNull
  List getBranches();
}
