/*
 * Hook for extra per-row content in the commit log: badges for commits and ref entries, custom
 * cell painting, a selectability check, and revelation handling that works through a menu builder.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RowDecorator
{
	/**
	 * Fallback that adds no badges and answers false to every check.
	 */
	static final RowDecorator DEFAULT = new NoOpRowDecorator();

	@NotNull
	List getBadges(@NotNull final RepoPaths paths, @NotNull final Sha1Digest sha1Digest);

	@NotNull
	List<? extends TextSegment> getRefBadges(@NotNull final ChangeStatusInfo info, @NotNull final CompareSide compareSide);

	boolean isSelectable(@NotNull final RepoPaths paths, @NotNull final CompareSide compareSide);

	boolean paintCell(@NotNull final RepoPaths paths, int nodeIndex, int push, int style, final TextSegment enabled, final org.eclipse.swt.graphics.GC gc, final ColorTheme colors);

	boolean isRevealable(@NotNull final SourceSelection selection, @NotNull final TextSegment commit);

	boolean prepareRevelation(@NotNull final SourceSelection selection, @NotNull final TextSegment commit, @NotNull final MenuBuilder node);
	
	boolean paintRevelation(@NotNull final SourceSelection selection, @NotNull final Object revelation, int commit, int action, @NotNull final MenuBuilder compareSide, final boolean gc);
	
}
