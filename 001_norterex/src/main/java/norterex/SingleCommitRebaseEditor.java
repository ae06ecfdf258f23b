package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SingleCommitRebaseEditor extends RebaseSequenceEditor {

  final Sha1Digest commit;

  final boolean editAll;

  SingleCommitRebaseEditor(long id, Path repoPath, ConfigContext repository, CommandOutputSink errorReporter, Sha1Digest commit, boolean changeAllDates) {
    super(id, repoPath, repository, errorReporter);
    this.commit = commit;
    this.editAll = changeAllDates;
  }

  @Override
  protected @Nullable List planCommands(@NotNull List commands) {
    if (commands.isEmpty()) {
      log.error("Expected commits.");
      return null;
    }

    TodoCommit firstCommit = (TodoCommit)commands.get(0);

    if (!firstCommit.commit.equals(commit)) {
      log.error("Expected commit " + commit.toHexString() + " as first commit");
      return null;
    }

    final List result = new ArrayList(commands.size());
    for (Iterator i = commands.iterator(); i.hasNext(); ) {
      final TodoCommit todo = (TodoCommit) i.next();

      if (!todo.pick) {
        log.error("Unexpected fixup command for commit " + todo.commit.toHexString());
        return null;
      }

      // result is empty only for the first commit, so with editAll false and three picks only the
      // first becomes an edit.
      final boolean edit = this.editAll || result.isEmpty();
      result.add(SimpleRebaseStep.ofCommitEdit(todo.commit, edit));
    }
    
    return result;
  }
}
