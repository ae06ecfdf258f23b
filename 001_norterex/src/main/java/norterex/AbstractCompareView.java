package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A changes view for entries of type K whose sides come from sources of type S. It is built in
 * the given parent at once and listens to the text component preferences.
 */
public abstract class AbstractCompareView<K, S extends CommitSource> extends AbstractChangesView {

	@NotNull
	protected final DateFormatFactory dateFormatFactory;
	/**
	 * Whether the view is enabled before its first entry is shown.
	 */
	private boolean initiallyEnabled = true;
	/**
	 * Set when the next entry is shown at the scroll position of the current one.
	 */
	private boolean keepScrollPosition;

	protected AbstractCompareView(
			@NotNull ComparePreferences options,
			@NotNull RepositoryClientFactory environmentFactory,
			@NotNull DocumentFactory documentFactory,
			@NotNull CompareExecutorContext context,
			TaskQueue taskQueue,
			@NotNull ShellScope shellScope,
			FontProvider fontProvider,
			@NotNull UsageStats usageStats,
			Preferences preferences,
			@NotNull CompareContext compareContext,
			boolean hasSideWindow,
			@NotNull DateFormatFactory dateFormatFactory,
			@NotNull ShellBinding shellBinding,
			@NotNull ChangeRegistry changeRegistry,
			@NotNull Composite parent) {
		super(options, environmentFactory, documentFactory, context, taskQueue, shellScope, fontProvider, usageStats,
				preferences, compareContext, hasSideWindow, shellBinding.getDialog());
		this.dateFormatFactory = dateFormatFactory;
		changeRegistry.register("settings.preferences.textcomponents", this);
		createView(parent);
		// the status toolbar panel lies in the view's container, so that each tab adds one control to each card panel of
		// the window (RepoControlsEntry.disposeControls) and the panel goes with the view
		createContent(getContainer());
	}

	@NotNull
	protected abstract FsPath getRevision(@NotNull K entry);

	@NotNull
	protected abstract RepoPaths getRowKey(@NotNull K entry);

	/**
	 * Called once the entry's comparison is loaded from its source.
	 */
	protected abstract void showDetails(@NotNull K entry, @NotNull S source);

	protected abstract boolean matches(TaskContext other);

	/**
	 * The entry offset steps away from the focused one, which it selects.
	 */
	@Nullable
	protected abstract K getEntryAt(int index);

	@NotNull
	protected abstract S createDetail(@NotNull K entry);

	protected abstract boolean isEditable(@NotNull K entry);

	/**
	 * The next entry is shown at the scroll position of the current one rather than where the
	 * scroll target of its selection says.
	 */
	protected final void rememberScrollPosition() {
		keepScrollPosition = true;
	}

	@Override
	protected void applyKey(@NotNull Object selected, @NotNull ScrollTarget flags, @NotNull Language model, boolean changed) {
		final ScrollTarget target = keepScrollPosition ? ScrollTarget.PRESERVE : flags;
		keepScrollPosition = false;
		super.applyKey(selected, target, model, changed);
	}

	/**
	 * For example "Changes of Foo.java" while an entry is shown.
	 */
	@NotNull
	@Override
	protected String getHeader() {
		final Object key = getCurrentNode();
		return key != null ? "Changes of " + getRevision((K) key).getName() : "Changes";
	}

	/**
	 * Must be called before the view is built.
	 */
	protected final void setInitiallyEnabled(boolean enabled) {
		this.initiallyEnabled = enabled;
	}

	@Override
	protected Control buildViewContents(DiffColorScheme colorScheme, Composite parent) {
		Control control = super.buildViewContents(colorScheme, parent);
		getContainer().setEnabled(initiallyEnabled);
		return control;
	}

	@NotNull
	@Override
	protected final RepoPaths getDiffSource(@NotNull Object key) {
		return getRowKey((K) key);
	}

	@NotNull
	@Override
	protected final CommitSource getSnapshotFor(@NotNull Object key) {
		return createDetail((K) key);
	}

	/**
	 * A shown entry enables the view.
	 */
	@Override
	protected final void applyInput(@NotNull Object selected, @NotNull Object model) {
		getContainer().setEnabled(true);
		showDetails((K) selected, (S) model);
	}

	@Override
	protected final boolean isVisibleChange(TaskContext change) {
		return matches(change);
	}

	@Override
	protected final boolean hasChanges(@NotNull Object key) {
		return isEditable((K) key);
	}

	@NotNull
	@Override
	protected final FsPath getPathFor(@NotNull Object key) {
		return getRevision((K) key);
	}

	@Nullable
	@Override
	protected final K findNextEntry(int lookDirection) {
		return getEntryAt(lookDirection);
	}
}
