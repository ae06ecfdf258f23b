/*
 * An action that starts in ActionState.off. When run, it registers its report source with
 * BugReporter, turns debugging off and then calls Assertions.assertTrue with false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AssertionActionItem extends Action {
    final ReportInfo source;

    public AssertionActionItem(@NotNull final ReportInfo source) {
        this.source = source;
        super.setState(ActionState.off);
    }

    @Override
    protected void execute() {
        BugReporter.setMachineInfo(new AssertionActionSource(this));
        BugReporter.setDebugging(false);
        Assertions.assertTrue(false);
    }
}
