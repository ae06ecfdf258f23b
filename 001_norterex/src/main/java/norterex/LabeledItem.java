/*
 * Pairs a blame node with a label, shown as the label in brackets followed by the name of the
 * node's model root path.
 */
package norterex;

class LabeledItem {

	final BlameNode source;
	final String label;

	protected LabeledItem(final BlameNode source, final String command) {
		this.source = source;
		this.label = command;
	}

	@Override
	public String toString() {
		return "[" + this.label + "] " + this.source.getModelRoot().getPath().getName();
	}

}
