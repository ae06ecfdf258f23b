/*
 * Callback run for each commit, together with the view it came from.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NetProcessor {
	boolean process(@NotNull CommitHandle entry, @NotNull RepositoryView view) throws GitException;
}
