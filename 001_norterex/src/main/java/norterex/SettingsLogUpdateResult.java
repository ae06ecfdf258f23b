/*
 * Derives update details from the settings' load mode: no mode gives EMPTY, any mode other than
 * ondemand gives details with both flags true and the current model, and ondemand delegates to
 * LogGraphPresenter.newCommitState.
 */
package norterex;

class SettingsLogUpdateResult implements LogUpdateResult {
	private final ModelAccess modelSource;
	private final WorkingTreeIndexState settings;

	protected SettingsLogUpdateResult( ModelAccess modelSource, WorkingTreeIndexState settings ) {
		this.modelSource = modelSource;
		this.settings = settings;
	}

	@Override
	public LogUpdateDetails getDetails() {
		LoadMode refreshMode = settings.getMode();
		if ( refreshMode == null ) {
			return LogUpdateDetails.EMPTY;
		}

		RefSelector topLevelModel = modelSource.getModel();
		if ( refreshMode != LoadMode.ondemand ) {
			return new LogUpdateDetails( true, true, topLevelModel );
		}

		return LogGraphPresenter.newCommitState( topLevelModel );
	}
}
