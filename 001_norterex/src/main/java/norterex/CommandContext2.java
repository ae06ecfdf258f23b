/*
 * Declares the operations callers need on a git connection: getting the repository, running
 * commands whose output goes into a list while a listener and progress sink are told, fetching
 * refs, disconnecting, and supplying a Random and optional credentials.
 */
package norterex;

import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandContext2 {
	GitRepository getConnection() throws GitStateException;

	void execute(@NotNull Textual args, @NotNull List out, boolean input, boolean err, @NotNull OutputListener o, @NotNull ProgressSink progress) throws GitException;

	/**
	 * Unlike execute, this takes no err flag and returns a boolean.
	 */
	boolean tryExecute(@NotNull Textual textual, @NotNull List list, boolean input, @NotNull OutputListener listener, @NotNull ProgressSink progress) throws GitException;

	void fetchRef(@NotNull CommitRef3 ref, @NotNull Sha1Digest exclude, @Nullable String statements, @NotNull OutputListener listener) throws GitException;

	void fetchRefs(@NotNull CommitRef3 ref, OutputListener listener) throws GitException;

	void disconnect() throws GitException;

	Random getRandom();

	@Nullable
	PersonIdent2 getCredentials() throws GitStateException;
}
