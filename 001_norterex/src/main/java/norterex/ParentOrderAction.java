/*
 * Radio action for one commit sort order: executing it stores that order in the view settings,
 * fires a change so every listening action refreshes its checked state, and reloads the graph.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ParentOrderAction extends Action {
	private final ParentOrder window;
	private final LogGraphPresenter model;
	private final ChangeNotifier eventBus;

	public ParentOrderAction( @NotNull ParentOrder window, @NotNull LogGraphPresenter model, @NotNull ChangeNotifier eventBus ) {
		this.window = window;
		this.model = model;
		this.eventBus = eventBus;

		setSelectable( true );
		setRadio( true );
		updateSelected();

		eventBus.addListener( order -> updateSelected() );
	}

	@Override
	protected void execute() {
		model.getViewSettings().setCommitSortOrder( window );
		eventBus.fireChanged( window );

		model.reloadGraph();
	}

	private void updateSelected() {
		setSelected( window == model.getViewSettings().getCommitSortOrder() );
	}
}
