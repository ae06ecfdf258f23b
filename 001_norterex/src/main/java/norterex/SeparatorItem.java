/*
 * Separator entry of a toolbar model that reports its stretch flag to visitors; toString shows
 * "<-->" when stretching and "|" otherwise.
 */
package norterex;

final class SeparatorItem implements ToolbarModelItem {
	private final boolean stretch;

	public SeparatorItem(boolean stretch) {
		this.stretch = stretch;
	}

	@Override
	public void accept(ItemVisitor target) {
		target.visitToggle(stretch);
	}

	@Override
	public String toString() {
		return stretch ? "<-->" : "|";
	}
}
