/*
 * Holds the parent mode, rename-follow layout, compact flag and optional tip filter chosen for a
 * graph, all fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphOptions {

	public static final ParentMode DEFAULT_PREFERENCES = ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPTION;
	/**
	 * Read from the showMetaRefs setting once, when the class loads, and shared by every instance.
	 * Changing the setting later does not change isShowMetaRefs.
	 */
	public static final boolean SHOW_META_REFS = new ShowMetaRefsDesc().getValueSynchronized();

	@NotNull private final ParentMode preferences;
	@NotNull private final RenameFollowMode layout;
	private final boolean compact;
	private final RebaseStrategy tipFilter;

	public GraphOptions( @NotNull final ParentMode preferences, @NotNull final RenameFollowMode layout,
						 final boolean compact, @Nullable final RebaseStrategy tipFilter ) {
		this.preferences = preferences;
		this.layout = layout;
		this.compact = compact;
		this.tipFilter = tipFilter;
	}

	public boolean isCompact() {
		return compact;
	}

	public @NotNull ParentMode getPreferences() {
		return preferences;
	}

	public @NotNull RenameFollowMode getLayout() {
		return layout;
	}

	public boolean isShowMetaRefs() {
		return SHOW_META_REFS;
	}

	public @Nullable RebaseStrategy getTipFilter() {
		return tipFilter;
	}
}
