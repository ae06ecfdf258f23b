package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Radio action that switches the commit sort order of the Log graph to a fixed order; it is
 * selected while that order is the current one.
 */
final class CommitSortOrderAction extends Action {
	private final ParentOrder order;
	private final LogGraphPresenter repoState;
	private final ChangeNotifier bus;

	public CommitSortOrderAction(@NotNull ParentOrder order, @NotNull LogGraphPresenter repoState, @NotNull ChangeNotifier bus) {
		this.order = order;
		this.repoState = repoState;
		this.bus = bus;

		this.setRadio(true);
		this.setSelectable(true);
		this.updateSelected();

		// Every order change fired on the bus updates all actions of the group.
		bus.addListener(newOrder -> updateSelected());
	}

	@Override
	protected void execute() {
		this.repoState.getViewSettings().setCommitSortOrder(this.order);
		// The graph is laid out again with the new order.
		this.repoState.reloadGraphFull();
		this.bus.fireChanged(this.order);
	}

	private void updateSelected() {
		this.setSelected(this.order == this.repoState.getViewSettings().getCommitSortOrder());
	}
}
