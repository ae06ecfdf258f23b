/*
 * Adapts ChangesCompareView to AutoSelectSetting by reading its autoSelectCompareType field;
 * writes call flushPending before setAutoSelectCompareType.
 */
package norterex;

class ViewAutoSelectSetting implements AutoSelectSetting {

	final ChangesCompareView view;

	ViewAutoSelectSetting(ChangesCompareView view) {
		this.view = view;
	}

	@Override
	public boolean isAutoSelect() {
		return view.autoSelectCompareType;
	}

	@Override
	public void setAutoSelect(boolean autoSelect) {
		view.flushPending();
		view.setAutoSelectCompareType(autoSelect);
	}
}
