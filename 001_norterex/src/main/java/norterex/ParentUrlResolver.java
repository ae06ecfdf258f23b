/*
 * Contract for finding the parent URL of a repository URL, which may fail with I/O or Git errors.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface ParentUrlResolver {
	@NotNull
	ParentUrlResult getParentUrl(
			@NotNull ResourceUri url, @NotNull ShellScope shellScope) throws IOException, GitException;
}
