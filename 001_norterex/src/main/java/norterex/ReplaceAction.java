/*
 * Builds a search from the dialog's fields and caches it in the dialog, even when null. It then
 * selects the previous match in the target.
 */
package norterex;

class ReplaceAction extends Action {
	final TextView target;
	final FindReplaceDialog owner;

	ReplaceAction(FindReplaceDialog owner, String label, TextView target) {
		super(label);
		this.owner = owner;
		this.target = target;
	}

	@Override
	protected void execute() {
		SearchBase search = owner.createFinder();
		owner.searchCache.swapValue(search);
		if (search != null) {
			search.selectPrevious(this.target);
		}
	}
}
