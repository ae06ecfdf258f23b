/*
 * Walks commits from HEAD and rewrites the messages of up to five of them with the @ai marker in
 * one repository operation.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiMarkCommitsTask extends SingleRepositoryOperation {
    AiMarkCommitsTask(final AiMarkCommitsAction action, RepoPaths repoPaths) {
        super(repoPaths);
    }

    @Override
    protected @Nullable EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag cancelled) throws GitException {
        GitRepository repository = client.openRepository().getHandle();
        Repository4 jgitRepository = Repository4.read(repository, true);

        Set<Sha1Digest> startCommits = Set.of(repository.requireHead());
        ObjectSetWalker commitWalker = ObjectSetWalker.create(jgitRepository, startCommits, GitRepository.createRevWalk(repository), () -> repository);

        // marks at most five commits of the top two levels
        Map<Sha1Digest, String> markedCommits = new HashMap<>();
        // The callback accepts a commit by returning true only while fewer than five are collected
        // and the walked object's size is below two. Every other commit is refused with false, so
        // the map never holds more than five entries.
        commitWalker.processObjects(startCommits, (revTask, ctx, commit) -> {
            if (markedCommits.size() < 5 && commit.size() < 2) {
                markedCommits.put(revTask, "@ai");
                return true;
            } else {
                return false;
            }
        });

        // All collected commits are passed to the rewriter in one call, with progress reported on
        // the command output's monitor.
        CommitMessageRewriter messageRewriter = new CommitMessageRewriter(client);
        messageRewriter.rewriteMessages(markedCommits, commandOutput.getMonitor());
        return null;
    }
}
