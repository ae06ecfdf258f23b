package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The pane layout of a merge window, backed by a preferences node. The setter writes through to
 * the node immediately.
 */
public final class LayoutSettings
{
	private final PrefsNode settings;

	public LayoutSettings(@NotNull PrefsNode settings)
	{
		this.settings = settings;
	}

	/**
	 * Falls back to the three-column left-merge-right layout when nothing or an unknown name is
	 * stored.
	 */
	@NotNull
	public MergeLayout getLayout()
	{
		// The value is stored by name under the key layout; a missing or unknown name gives
		// LEFT_MERGE_RIGHT.
		return (MergeLayout) ConfigUtils.getEnum("layout", MergeLayout.LEFT_MERGE_RIGHT, MergeLayout.class, settings);
	}

	public void setLayout(@NotNull MergeLayout layout)
	{
		// Written under the same key getLayout reads, so the two keys must stay in step.
		ConfigUtils.putEnum("layout", layout, settings);
	}
}
