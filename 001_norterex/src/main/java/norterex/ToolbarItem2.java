package norterex;

/**
 * Toolbar entry, either an action or a separator, dispatched through a visitor.
 */
interface ToolbarItem2 {
	void accept(ItemVisitor visitor);
}
