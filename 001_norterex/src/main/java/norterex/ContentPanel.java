package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The dock of the annotate window: the document and the line-history panels, with the layout kept
 * in a string setting. Without a usable stored layout the document sits above the line history.
 */
final class ContentPanel extends PerspectiveHolder {

	ContentPanel(@NotNull Composite parent, @NotNull StringSetting layout) {
		super(parent, layout);
	}

	/**
	 * Panels are docked in the order they are added.
	 */
	void addPanel(@NotNull FocusGroupPanel panel) {
		// Panels are registered in the order they are added, and that order is the docking order.
		addListener(panel);
	}

	@NotNull
	Composite getControl() {
		return getComposite();
	}

	/**
	 * Applies the stored layout, once all panels are added.
	 */
	void show() {
		// Must come after every addPanel call, so the stored layout can place all panels.
		restoreLayout();
	}

	/**
	 * Stores the current layout for the next annotate window.
	 */
	void dispose() {
		// The layout is saved only here, so it is lost if the window is closed without dispose.
		saveLayout();
	}

	@NotNull
	@Override
	protected LayoutNode defaultLayout() {
		LayoutNode root = LayoutSerializer.newGroup();
		// The document is added before the line history, which puts it on top.
		root.addItem("document", 1, 3, true);
		root.addItem("line-history", 1, 1, true);
		return root;
	}
}
