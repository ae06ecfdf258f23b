/*
 * Debug action that points the bug reporter at its source's label, turns debugging off and then
 * starts ten threads that each fail with a TestException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ThrowVisibleExceptionAction extends Action {
	final ReportInfo source;

	public ThrowVisibleExceptionAction(@NotNull ReportInfo source) {
		this.source = source;
		setState(ActionState.off);
	}
	@Override
	protected void execute() {
		BugReporter.setMachineInfo(new DelegatingFilter(this));
		BugReporter.setDebugging(false);
		for (var i = 0; i < 10; i++) {
			new ExceptionThrowingThread(this).start();
		}
	}
}
