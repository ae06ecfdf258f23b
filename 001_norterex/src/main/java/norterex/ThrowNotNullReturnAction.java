/*
 * An action that starts in ActionState.off. When run, it registers a TestActionSource with
 * BugReporter, turns debugging off and logs the result of passing null through a method annotated
 * @NotNull.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThrowNotNullReturnAction extends Action {
    final ReportInfo source;

    public ThrowNotNullReturnAction(@NotNull final ReportInfo source) {
        this.source = source;
        super.setState(ActionState.off);
    }

    @Override
    protected void execute() {
        BugReporter.setMachineInfo(new TestActionSource(this));
        BugReporter.setDebugging(false);
        Log.getLogger("test").info(checkNotNull(null));
    }

    @NotNull
    private static String checkNotNull(@Nullable final String s) {
        return s;
    }
}
