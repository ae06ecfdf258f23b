/*
 * Steps the session's cached search in its direction on the current view, or opens the dialog when
 * no search is cached. It does nothing when there is no view.
 */
package norterex;

class SessionAction extends Action {
	final boolean backward;
	final FindSession owner;

	SessionAction(FindSession owner, boolean backward) {
		this.owner = owner;
		this.backward = backward;
	}

	@Override
	protected void execute() {
		TextView target = this.owner.getTarget();
		if (target == null) {
			return;
		}

		SearchBase search = (SearchBase) this.owner.cache.getValue();
		if (search != null) {
			this.owner.applyAction(this.backward, search);
		}
		else {
			this.owner.startWith(target);
		}
	}
}
