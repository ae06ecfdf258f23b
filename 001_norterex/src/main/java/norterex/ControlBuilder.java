package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public abstract class ControlBuilder {
	/**
	 * System property tab.useOwn. It defaults to true everywhere except macOS, where the native
	 * TabFolder is used.
	 */
	private static final boolean useOwnTabs = SystemProperties.getBoolean("tab.useOwn", !Platform2.isMacOs());

	@NotNull
	public abstract Control getControl();

	@NotNull
	public abstract Composite createPage();

	@NotNull
	public abstract Composite addPage(String title);

	public abstract NavigationTab attachPage(Composite tabPage);
	@NotNull
	public abstract NavigationTab addNamedPage(@NotNull String name);

	public abstract int getSelectedIndex();

	public abstract void addChangeListener(ChangeListener2 listener);

	@NotNull
	public static ControlBuilder create(@NotNull Composite parent) {
		if (useOwnTabs) {
			return new HostedBuilder(parent);
		} else {
			return new TabFolderHost(parent);
		}
	}

	/** Same as {@link #create(Composite)}. */
	@NotNull
	public static ControlBuilder of(@NotNull Composite parent) {
		return create(parent);
	}

	/** Same as {@link #addPage(String)}: a new page with the title, for a section of content. */
	@NotNull
	public final Composite section(String title) {
		return addPage(title);
	}

	/** Same as {@link #addNamedPage(String)}. */
	@NotNull
	public final NavigationTab createTab(@NotNull String name) {
		return addNamedPage(name);
	}

	/** Same as {@link #getControl()}, once all pages are added. */
	@NotNull
	public final Control build() {
		return getControl();
	}

	/**
	 * Delegates to the hosted control.
	 */
	public final boolean isDisposed4() {
		return getControl().isDisposed();
	}
}
