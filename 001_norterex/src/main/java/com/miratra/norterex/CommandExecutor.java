/*
 * Guards a Git command by checking the Git executable once before it runs. The shared gate flag
 * lets a single caller do the check; later calls skip it until a failed check sets the flag back.
 * When the check fails, the code shows the error, opens the executable preferences later on the
 * display thread, and throws a Cancellation so the command is not run.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.Nullable;

import norterex.BooleanFlag;
import norterex.Cancellation;
import norterex.CommandErrors;
import norterex.GitExecutionHook;
import norterex.DisplayManager;
import norterex.GitExecutable;
import norterex.GitException;
import norterex.GitVerifier;
import norterex.PreferencesDialogOpener;
import norterex.PreferencesEntryPoint;
import norterex.ShellScope;

final class CommandExecutor implements GitExecutionHook {

    private final BooleanFlag gate;
    private final PreferencesDialogOpener errorReporter;
    private final ShellScope project;

    public CommandExecutor(BooleanFlag gate, PreferencesDialogOpener errorReporter, @Nullable ShellScope project) {
        this.gate = gate;
        this.errorReporter = errorReporter;
        this.project = project;
    }

    @Override
    public void executeCommand(GitExecutable gitExecutable) throws Cancellation {
        // getAndSet(false) reads the flag and clears it in one step, so only one caller runs the
        // check. After a successful check the flag stays false, and every later call returns at
        // once without checking again.
        if (!gate.getAndSet(false)) {
            return;
        }

        try {
            GitVerifier.verifyGit(gitExecutable, project);
        } catch (GitException e) {
            // Without a project there is no window to show the error in, so the error display is
            // skipped.
            if (project != null) {
                CommandErrors.showError(e, true, project);
            }

            // The flag is set back to true inside the queued task, after the dialog has been
            // opened. So the next command checks the executable again, which picks up a path the
            // user changed there.
            DisplayManager.asyncExec(() -> {
                if (project != null) {
                    errorReporter.open(PreferencesEntryPoint.EXECUTABLE, project);
                }
                gate.getAndSet(true);
            });

            // Thrown even when project is null, so the caller stops the command in every failure
            // case.
            throw new Cancellation();
        }
    }

}
