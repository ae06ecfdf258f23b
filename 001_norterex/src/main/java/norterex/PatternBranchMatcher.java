/*
 * Adapts a compiled regex to BranchMatcher and requires the whole branch name to match, as
 * Matcher.matches does; e.g. 'rel.*' accepts 'release' but not 'prerelease'.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

class PatternBranchMatcher implements BranchMatcher {
  @NotNull
  private final Pattern pattern;

  public PatternBranchMatcher(@NotNull Pattern pattern) {
    this.pattern = pattern;
  }

  @Override
  public boolean matches(@NotNull String branchName) {
    Matcher matcher = this.pattern.matcher(branchName);

    return matcher.matches();
  }

}
