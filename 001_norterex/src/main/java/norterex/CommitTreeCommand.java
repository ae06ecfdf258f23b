/*
 * Creates a commit object through git plumbing rather than git commit: write-tree runs first, then
 * commit-tree receives one -p per parent, the message through a temporary file from
 * CommitCommand.writeMessageFile, and the tree id taken from the Commit2. Both runs get the same
 * environment callback, which sets author and committer names, emails and dates from the Commit2.
 * The new commit id is parsed from commit-tree's output and returned.
 */
package norterex;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitTreeCommand
	extends PathCommand
{
	/**
	 * The pattern writes no zone offset.
	 */
	private static final DateFormat isoDateFormat = DateUtils.wrapDateFormat(
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));

	@NotNull private final TempPathProvider tempFiles;

	public CommitTreeCommand(@NotNull RepoPaths pathProvider, @NotNull GitCommandRunner commandRunner, @NotNull TempPathProvider tempFiles) {
		super(pathProvider, commandRunner);

		this.tempFiles = tempFiles;
	}

	public Sha1Digest createCommit(@NotNull Commit2 commit, @NotNull OutputListener outputListener) throws GitException {
		// Each variable is set only when the Commit2 supplies a value; a null name, email or date
		// leaves that key out of the map.
		Consumer<Map<String, String>> environmentPreparator = env -> {
			putEnv("GIT_AUTHOR_NAME", commit.getAuthorName(), env);
			putEnv("GIT_AUTHOR_EMAIL", commit.getAuthorEmail(), env);
			putDateEnv("GIT_AUTHOR_DATE", commit.getAuthorDate(), env);

			putEnv("GIT_COMMITTER_NAME", commit.getCommitterName(), env);
			putEnv("GIT_COMMITTER_EMAIL", commit.getCommitterEmail(), env);
			putDateEnv("GIT_COMMITTER_DATE", commit.getCommitterDate(), env);
		};

		// write tree
		CommandLine writeTree = new CommandLine("write-tree");
		ObjectIdReceiver treeReceiver = new ObjectIdReceiver(outputListener);
		createRunner(writeTree).setProgressListener(environmentPreparator).execute(new GitMessageHandler(treeReceiver, null), new int[]{1});

		// write message
		Path messageFile = CommitCommand.writeMessageFile(commit.getMessage(), tempFiles);

		// commit tree
		CommandLine commitTree = new CommandLine("commit-tree");
		// Parents are added in list order; an empty list yields a commit with no parent.
		for (Sha1Digest parentHash: commit.getParents()) {
			commitTree.add("-p");
			commitTree.add(parentHash.toHexString());
		}
		commitTree.add("-F");
		commitTree.add(CommitCommand.toGitPath(messageFile));
		commitTree.add(commit.getTree().toHexString());
		ObjectIdReceiver commitReceiver = new ObjectIdReceiver(outputListener);
		createRunner(commitTree).setProgressListener(environmentPreparator).execute(new GitMessageHandler(commitReceiver, null), new int[]{1});

		// The id comes from commit-tree's output as collected by commitReceiver.
		return commitReceiver.getObjectId();
	}

	private void putEnv(@NotNull String key, @Nullable String value, @NotNull Map<String, String> env) {
		if (value != null) {
			env.put(key, value);
		}
	}

	private static void putDateEnv(@NotNull String key, @Nullable Date date, @NotNull Map<String, String> env) {
		if (date != null) {
			env.put(key, isoDateFormat.format(date));
		}
	}
}
