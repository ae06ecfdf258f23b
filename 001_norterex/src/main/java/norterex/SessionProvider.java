/*
 * Maps a repository path to its pull request cache session.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SessionProvider {
	PullRequestCache getSession(@NotNull RepoPaths paths);
}
