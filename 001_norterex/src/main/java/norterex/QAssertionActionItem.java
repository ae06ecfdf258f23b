package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Diagnostic action that always fails an assertion, so the bug report for a failed assertion can be
 * tested.
 */
public class QAssertionActionItem extends Action {
    final ReportInfo source;

    public QAssertionActionItem(@NotNull final ReportInfo source) {
        this.source = source;
        super.setState(ActionState.off);
    }

    @Override
    protected void execute() {
        // Debugging is turned off before the assertion, so the failure goes through the normal
        // report path.
        BugReporter.setDebugging(false);
        // The current time is the message, so each failed assertion can be told apart.
        Assertions.assertTrue(false, source.getLabel() + " " + System.currentTimeMillis());
    }
}
