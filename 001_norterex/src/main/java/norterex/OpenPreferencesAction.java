/*
 * Option handler for GitConfiguredCheck's warning dialog that opens the preferences at the
 * executable page under the same parent shell.
 */
package norterex;

import com.miratra.norterex.AppContext;

class OpenPreferencesAction extends OptionHandler2 {
    final AppContext context;
    final ShellScope parentShell;

    OpenPreferencesAction(GitConfiguredCheck check, AppContext context, ShellScope parentShell) {
        this.context = context;
        this.parentShell = parentShell;
        super();
    }

    @Override
    protected void resetCache() {
        context.getPreferencesContext().open(PreferencesEntryPoint.EXECUTABLE, parentShell);
    }
}
