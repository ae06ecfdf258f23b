/*
 * On execution, sets BugReporter's machine info to a NamedStatusSource for this action, turns
 * debugging off, then calls logStrings with null for its third @NotNull parameter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ThrowNotNullParameterAction extends Action {
	public ThrowNotNullParameterAction(@NotNull ReportInfo owner) {
		this.owner = owner;
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		BugReporter.setMachineInfo(new NamedStatusSource(this));
		BugReporter.setDebugging(false);
		logStrings("", "", null);
	}

	private static void logStrings(
			@NotNull String s1,
			@NotNull String s2,
			@NotNull String s3) {
		Log.getLogger("test").info(s1);
		Log.getLogger("test").info(s2);
		Log.getLogger("test").info(s3);
	}

	final ReportInfo owner;
}
