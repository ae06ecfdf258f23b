/*
 * Item in a toolbar model that passes itself to an ItemVisitor.
 */
package norterex;

interface ToolbarModelItem {
	void accept(ItemVisitor visitor);
}
