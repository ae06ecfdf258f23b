/*
 * Keeps the request, target, location and job captured in CloneController.startClone and, when
 * resetCache runs, passes them back to the owner's executeClone.
 */
package norterex;

class CloneWizardOkHandler extends OptionHandler2 {
	final RepositoryFrame request;
	final RepositoryListEntry target;
	final ExpandableNode location;
	final CloneJob job;
	final CloneController owner;

	CloneWizardOkHandler(CloneController owner, RepositoryFrame request, RepositoryListEntry target, ExpandableNode location, CloneJob job) {
		this.owner = owner;
		this.request = request;
		this.target = target;
		this.location = location;
		this.job = job;
	}

	@Override
	protected void resetCache() {
		owner.executeClone(request, target, location, job);
	}
}
