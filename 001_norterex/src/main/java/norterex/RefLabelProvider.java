/*
 * Declares three callbacks: one collects refs from a graph source into a node registry, and two
 * return an optional label or decoration for given repository paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefLabelProvider {
	void collectRefs(@NotNull GraphSource source, @NotNull NodeRegistry registry);

	@Nullable
	Titled getRefLabel(@NotNull RepoPaths paths, @NotNull ExtendedRefListener listener);

	@Nullable
	RefRootKind getRefDecoration(@NotNull RepoPaths paths, @NotNull NodeRef ref);
}
