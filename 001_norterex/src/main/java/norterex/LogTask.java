/*
 * Base type for units of work run by GraphRefreshScheduler. A subclass supplies execute, while the
 * base keeps a repository scope and a description. The description doubles as toString, which the
 * scheduler's scheduling, start and finish log lines print. Both fields must be non-null at
 * construction, and the getters check them again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class LogTask {
    @NotNull
    private final RepoPaths scope;
    @NotNull
    private final String description;

    /**
     * ScheduledRefreshTask.run2 calls this while holding the scheduler lock. The monitor it passes
     * reports cancellation from either the run's own flag or the one given to schedule. A thrown
     * GitException is logged and shown through the scheduler's callbacks.
     */
    protected abstract void execute(@NotNull ProgressSink sink, @NotNull Flag monitor) throws GitException;

    protected LogTask(@NotNull RepoPaths scope, @NotNull String description) {
        if (scope == null) {
            LogTask.$$$reportNull$$$0(0);
        }
        if (description == null) {
            LogTask.$$$reportNull$$$0(1);
        }
        this.scope = scope;
        this.description = description;
    }

    @Override
    public String toString() {
        return this.description;
    }

    @NotNull
    public RepoPaths getScope() {
        RepoPaths repoPaths = this.scope;
        if (repoPaths == null) {
            LogTask.$$$reportNull$$$0(2);
        }
        return repoPaths;
    }

    @NotNull
    protected String getDescription() {
        String string = this.description;
        if (string == null) {
            LogTask.$$$reportNull$$$0(3);
        }
        return string;
    }

    /**
     * Codes 2 and 3 come from getter results and give IllegalStateException; the others come from
     * constructor arguments and give IllegalArgumentException.
     */
    private static void $$$reportNull$$$0(int n) {
        String string;
        switch (n) {
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 2: 
            case 3: {
                string = "@NotNull method must not return null";
                break;
            }
        }
        int length;
        switch (n) {
            default: {
                length = 1;
                break;
            }
            case 2: 
            case 3: {
                length = 0;
                break;
            }
        }
        Object[] arrobject = new Object[length];
        switch (n) {
            default: {
                arrobject[0] = "0";
                break;
            }
            case 1: {
                arrobject[0] = "1";
                break;
            }
            case 2: 
            case 3: {
                break;
            }
        }
        String string2 = String.format(string, arrobject);
        RuntimeException exception;
        switch (n) {
            default: {
                exception = new IllegalArgumentException(string2);
                break;
            }
            case 2: 
            case 3: {
                exception = new IllegalStateException(string2);
                break;
            }
        }
        throw exception;
    }
}
