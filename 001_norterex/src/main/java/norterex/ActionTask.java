/*
 * A throttled job whose run step invokes the given Runnable; delay, re-add flag and disposal
 * condition go to the superclass.
 */
package norterex;

class ActionTask extends ThrottledJob {
	final Runnable action;

	ActionTask(LogGraphPresenter factory, int delay, boolean addAfterDeletion, DisposalCondition condition, Runnable action) {
		super(delay, addAfterDeletion, condition);
		this.action = action;
	}

	@Override
	protected void doRun() {
		this.action.run();
	}
}
