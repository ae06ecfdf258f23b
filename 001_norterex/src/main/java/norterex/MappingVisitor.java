/*
 * Replays model items onto an ItemAppender: separators pass straight through, while actions are
 * looked up in the registry and skipped when none is found.
 */
package norterex;

class MappingVisitor implements ItemVisitor {
	final ItemAppender target;
	final ActionRegistry mapper;

	MappingVisitor(ToolbarModel model, ItemAppender target, ActionRegistry mapper) {
		this.target = target;
		this.mapper = mapper;
	}

	@Override
	public void visitToggle(boolean stretch) {
		target.addSeparator(stretch);
	}

	@Override
	public void visitAction(ActionEvent action) {
		Action action2 = mapper.findAction(action);
		if (action2 == null) {
			return;
		}

		target.addItemInternal(action2);
	}
}
