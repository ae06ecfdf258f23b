package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TodoFileParser extends TodoLineParser {

  final GitRepository repository;
  final List/*TodoCommit*/ commands;

  TodoFileParser(RebaseSequenceEditor editor, String commentChar, GitRepository repository,
                 List/*TodoCommit*/ commands) {
    super(commentChar);
    this.repository = repository;
    this.commands = commands;
  }

  @Override
  protected @Nullable String processCommand(@NotNull String sha1, @NotNull RebaseTodoCommand rebaseAction, String line) {
    if (rebaseAction != RebaseTodoCommand.pick && rebaseAction != RebaseTodoCommand.fixup) {
      return "Unexpected command in line: " + line;
    }

    final Sha1Digest commit;
    try {
      commit = GitRepository.resolveCommit(sha1, this.repository);
    }
    catch (GitException e) {
      return "Could not find commit " + sha1 + " in line " + line;
    }

    final Commit2 commitInfo;
    try {
      commitInfo = repository.readTreeObject(commit);
    }
    catch (GitException e) {
      return "Failed to read commit info for " + commit;
    }

    // Two or more parents means a merge. An ordinary commit with one parent and a root commit with
    // none both pass.
    if (commitInfo.getParents().size() >= 2) {
      return "The commit " + sha1 + " is a merge commit and merge commits are not supported.";
    }

    this.commands.add(new TodoCommit(commit, commitInfo, rebaseAction == RebaseTodoCommand.pick));
    return null;
  }
}
