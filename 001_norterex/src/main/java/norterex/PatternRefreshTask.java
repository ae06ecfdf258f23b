/*
 * Throttled job that stores the field's value as the history's last pattern, then runs the owner's
 * search.
 */
package norterex;

class PatternRefreshTask extends ThrottledJob {

	PatternRefreshTask(PatternSearchBase owner, int throttleTime, boolean regardBusy, DisposalCondition asyncObsolete) {
		super(throttleTime, regardBusy, asyncObsolete);
		this.owner = owner;
	}

	@Override
	protected void doRun() {
		if (owner.history != null) {
			owner.history.setLastPattern(owner.host.getValue());
		}
		owner.update(true);
	}

	final PatternSearchBase owner;

}
