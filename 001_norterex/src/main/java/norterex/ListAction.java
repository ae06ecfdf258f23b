/*
 * Base for list button actions: keeps the ButtonBarOwner, whose factory subclasses edit through
 * getPanel and whose context, from getPanelModel, they use to select rows.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class ListAction extends SelectionFilter {
	private final ButtonBarOwner panel;

	protected ListAction( @NotNull SelectionModel selection, @NotNull ButtonBarOwner panel ) {
		super( selection );
		this.panel = panel;
	}

	@NotNull
	protected final ButtonBarOwner getPanel() { return this.panel; }

	@NotNull
	protected final ControlState getPanelModel() { return this.panel.getContext(); }
}
