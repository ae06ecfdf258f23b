/*
 * Action available only while the owner search is enabled; running it focuses the search field.
 */
package norterex;

class ApplyPatternAction extends Action {

	ApplyPatternAction(PatternSearchBase patternUi) {
		this.owner = patternUi;
	}

	@Override
	protected boolean isAvailable() {
		return super.isAvailable() && owner.enabled;
	}

	@Override
	protected void execute() {
		owner.commit();
	}

	final PatternSearchBase owner;

}
