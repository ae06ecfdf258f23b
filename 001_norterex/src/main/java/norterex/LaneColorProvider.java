/*
 * Supplies lane positions and colors for drawing a MergeState as a stripe: the lane starts at the
 * state's stage and ends one further, and colors come from the change kind resolved for the state.
 * The untyped StripeColorProvider methods cast to MergeState and delegate to the typed ones.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LaneColorProvider implements StripeColorProvider {

	private final ColorPalette colorScheme;

	protected LaneColorProvider(@NotNull ColorPalette colorScheme) {
		this.colorScheme = colorScheme;
	}

	public int getLane(MergeState state) {
		return state.getStage();
	}

	public int getLaneEnd(MergeState state) {
		// Example: stage 2 gives start 2 and end 3.
		return state.getStage() + 1;
	}

	@Nullable
	public Color getBackgroundColor(@NotNull MergeState state) {
		ChangeKind changeKind = MatchTreeView.resolveMatchState(state);
		// When no change kind resolves, there is no color; the last flag is false here and true
		// for the foreground.
		return changeKind != null ?
			AbstractDiffColorProvider.colorFor(changeKind, colorScheme, false, false) :
			null;
	}

	@Nullable
	public Color getForegroundColor(@NotNull MergeState state) {
		ChangeKind changeKind = MatchTreeView.resolveMatchState(state);
		return changeKind != null ?
			AbstractDiffColorProvider.colorFor(changeKind, colorScheme, false, true) :
			null;
	}

	@Override
	@Nullable
	public Color getLineColor(@NotNull Object state) {
		return getForegroundColor((MergeState)state);
	}

	@Override
	@Nullable
	public Color getFillColor(@NotNull Object state) {
		return getBackgroundColor((MergeState)state);
	}

	@Override
	public int getEndIndex(Object state) {
		return getLaneEnd((MergeState)state);
	}

	@Override
	public int getStartIndex(Object state) {
		return getLane((MergeState)state);
	}
}
