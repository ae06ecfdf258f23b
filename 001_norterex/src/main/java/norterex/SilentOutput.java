/*
 * Accepts written output and error lines and drops them after the null check. getMonitor hands out
 * the shared OutputListener.ECHO rather than a listener of its own.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SilentOutput implements CommandOutputSink {
    SilentOutput(ProgressDisplay display) {
    }

    @Override
    public OutputListener getMonitor() {
        return OutputListener.ECHO;
    }

    @Override
    public void writeError(@NotNull String line) {
        if (line == null) {
            $$$reportNull$$$0(0);
        }

    }

    @Override
    public void writeOutput(@NotNull String line) {
        if (line == null) {
            $$$reportNull$$$0(1);
        }

    }

    /**
     * Always reports argument 0, whichever method received the null.
     */
    private static void $$$reportNull$$$0(int index) {
        String format = "Argument %s for @NotNull parameter must not be null";
        throw new IllegalArgumentException(String.format(format, "0"));
    }
}
