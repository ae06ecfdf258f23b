/*
 * An action that starts in ActionState.off. When run, it registers a ThrowingActionSource with
 * BugReporter, turns debugging off and throws a TestFailureException whose message is the current
 * time in milliseconds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ThrowingActionItem extends Action {
    final ReportInfo source;

    public ThrowingActionItem(@NotNull final ReportInfo source) {
        this.source = source;
        super.setState(ActionState.off);
    }

    @Override
    protected void execute() {
        BugReporter.setMachineInfo(new ThrowingActionSource(this));
        BugReporter.setDebugging(false);
        throw new TestFailureException(String.valueOf(System.currentTimeMillis()));
    }
}
