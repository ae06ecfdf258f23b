/*
 * Adapts ChangesCompareView to CompareTypeHolder by reading its compareType field; writes call
 * flushPending before selectCompareType.
 */
package norterex;

class ViewCompareTypeHolder implements CompareTypeHolder {

	final ChangesCompareView view;

	ViewCompareTypeHolder(ChangesCompareView view) {
		this.view = view;
	}

	@Override
	public CompareType getCompareType() {
		return view.compareType;
	}

	@Override
	public void setCompareType(CompareType compareType) {
		view.flushPending();
		view.selectCompareType(compareType);
	}
}
