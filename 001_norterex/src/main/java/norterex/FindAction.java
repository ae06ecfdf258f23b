/*
 * Builds a search from the dialog's fields and caches it in the dialog, even when null. It then
 * selects the next match in the target.
 */
package norterex;

class FindAction extends Action {
	final TextView target;
	final FindReplaceDialog owner;

	FindAction(FindReplaceDialog owner, String label, TextView target) {
		super(label);
		this.owner = owner;
		this.target = target;
	}

	@Override
	protected void execute() {
		SearchBase search = owner.createFinder();
		owner.searchCache.swapValue(search);
		if (search != null) {
			search.selectNext(this.target);
		}
	}
}
