package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TodoLineCollector extends TodoLineParser {
    final GitRepository repository;
    final List collected;

    TodoLineCollector(String commentPrefix, GitRepository repository, List collected) {
        super(commentPrefix);
        this.repository = repository;
        this.collected = collected;
    }

    @Override
    @Nullable
    protected String processCommand(@NotNull String commitish, @NotNull RebaseTodoCommand action, String line) {
        try {
            // A valid id that names a readable commit is used as it is; anything else goes through
            // resolveCommit.
            Sha1Digest id = ObjectIds.isValidId(commitish) ? ObjectIds.parseIdChecked(commitish) : null;
            if (id != null && this.repository.tryReadCommit(id) != null) {
                this.collected.add(new TodoEntry(id, action));
            } else {
                this.collected.add(new TodoEntry(GitRepository.resolveCommit(commitish, this.repository), action));
            }
            return null;
        } catch (GitException e) {
            return "Could not find commit " + commitish + " in line " + line;
        }
    }
}
