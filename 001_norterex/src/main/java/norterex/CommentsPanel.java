/*
 * Panel that builds the comments table for its controller and starts it refreshing. createControl
 * puts a new table into the controller and adds six columns. It applies an initial sort on
 * Assignee and then Date, and hooks the controller's column state. It then registers refresh
 * triggers for selection and comment changes and runs a first refresh. getControls exposes only
 * the table control.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CommentsPanel extends FocusGroupPanel {

	CommentsPanel(final CommentsController controller, final String id, final String value, final FocusGroup focusGroup) {
		// The field is assigned before the super call, so it is already set when the superclass
		// constructor runs.
		this.controller = controller;

		super(id, value, focusGroup);
	}

	final CommentsController controller;

	@Override
	@NotNull
	protected Control createControl(@NotNull final Composite parent) {
		final BorderedPanel border = BorderedPanel.withBorderOrDefault(parent);

		// The controller reads this table later, so configureTable and refreshes depend on this
		// assignment.
		this.controller.table = new ControlState(true, border.getBorderComposite());
		this.controller.table.addColumn(new AuthorColumn2());
		// The text column starts 100 wide.
		this.controller.table.addColumn(new TextColumn(), true, 100);
		this.controller.table.addColumn(new PathColumn());
		this.controller.table.addColumn(new DateColumn(this.controller.settings));
		this.controller.table.addColumn(new AssigneeColumn());
		this.controller.table.addColumn(new CommitColumn(), false);
		this.controller.table.createTable();
		this.controller.table.applyColumnStates(new SortSpec[] { new SortSpec("Assignee", false), new SortSpec("Date", false) });
		this.controller.table.addColumnState(this.controller.model);
		this.controller.table.packColumns();

		// Selection changes and comment changes both lead to refreshInBackground; the call after
		// them fills the table once at creation.
		this.controller.selection.addContentListener(this.controller::refreshInBackground);
		this.controller.commentSource.addListener(change -> this.controller.refreshInBackground());
		this.controller.refreshInBackground();
		return border.getContentComposite();
	}

	@Override
	protected Set<Control> getControls() {
		return Collections.<Control> singleton(this.controller.table.getControl());
	}
}
