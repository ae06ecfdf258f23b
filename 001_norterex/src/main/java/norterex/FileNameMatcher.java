/*
 * Matches table rows by file name alone, without the directory. The typed text is turned into a
 * predicate by the default search pattern factory.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class FileNameMatcher extends StringMatchFunction {

  FileNameMatcher(final CommitFilesView owner, final boolean regex) {
    super(regex);
  }

  @NotNull
  @Override
  public Predicate createPredicate(@NotNull String regex) {
    Predicate matcher = SearchPatterns.DEFAULT.createPattern(regex);
    return matcher;
  }

  protected String getFileName(@NotNull BaseCommitNode file) {
    return file.getPath().getName();
  }

  @Override
  protected String extractText(final Object obj) {
    // Rows are cast to BaseCommitNode, so only commit file nodes can be matched.
    return getFileName((BaseCommitNode) obj);
  }
}
