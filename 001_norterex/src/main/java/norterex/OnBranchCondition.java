/*
 * Matches an onbranch include glob against the branch that HEAD points to.
 */
package norterex;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.jetbrains.annotations.NotNull;

class OnBranchCondition extends IncludeCondition {
  private final CompiledGlob pattern;

  public static OnBranchCondition create(@NotNull String condition) throws SourceException {
    if (condition.endsWith("/")) {
      condition = condition + "**";
    }

    try {
      return new OnBranchCondition(CompiledGlob.compile(condition, false));
    }
    catch (InvalidPatternException e) {
      throw SourceException.wrapping(e);
    }
  }

  private OnBranchCondition(@NotNull CompiledGlob pattern) {
    this.pattern = pattern;
  }

  @Override
  public boolean matches(@NotNull HeadFile repo) {
    CommitRef3 ref = repo.getHead();
    // When HEAD holds no ref, this is always false.
    return ref != null && this.pattern.matches(ref.getNameWithoutRemote(), true, true);
  }
}
