/*
 * Copies visited items into a ToolbarModel in visit order, separators with their stretch flag and
 * actions as entries.
 */
package norterex;

class AppendVisitor implements ItemVisitor {
	final ToolbarModel items;

	AppendVisitor(ToolbarModel items) {
		this.items = items;
	}

	@Override
	public void visitToggle(boolean stretch) {
		items.addStretch(stretch);
	}

	@Override
	public void visitAction(ActionEvent action) {
		items.addItem(action);
	}
}
