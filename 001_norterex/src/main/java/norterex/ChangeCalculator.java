/*
 * Contract for computing a result list from a list of changes, given a file session, node cache,
 * progress callback and cancel flag.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ChangeCalculator {
	List calculate(@NotNull List changes, @NotNull FileSession session, @NotNull NodeCache cache, @NotNull ProgressCallback progress, @NotNull Flag cancelToken) throws IOException, CancelledException4, GitException;
}
