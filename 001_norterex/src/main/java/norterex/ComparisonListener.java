/*
 * Callbacks for one comparison run: start, integer progress updates, and completion with path and
 * file lists.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ComparisonListener {
	void onBegin();

	void onProgress(int progress);

	void onComplete(@NotNull List paths, @NotNull List files);
}
