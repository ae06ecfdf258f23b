/*
 * A cherry-pick panel that adds one condition to the base availability: no fixed revision may be
 * set.
 */
package norterex;

class CherryPickPanel extends CherryPickPanelBase {
	final String revision;

	CherryPickPanel(CherryPickDialog owner, String name, boolean commit, String revision) {
		super(owner, name, commit);
		this.revision = revision;
	}

	@Override
	protected boolean isAvailable() {
		return super.isAvailable() && revision == null;
	}
}
