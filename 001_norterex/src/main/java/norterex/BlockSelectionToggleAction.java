/*
 * A checkable action whose execution flips its own selected state and applies the new state to the
 * editor's block selection.
 */
package norterex;

final class BlockSelectionToggleAction extends Action {
	private final FileEditor panel;
	
	public BlockSelectionToggleAction(FileEditor panel) {
		this.panel = panel;
		setSelectable(true);
	}
	
	@Override
	protected void execute() {
		boolean active = !isSelected();
		setSelected(active);
		panel.setBlockSelection(active);
	}
}
