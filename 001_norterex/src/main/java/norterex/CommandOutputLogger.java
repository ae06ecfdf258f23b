/*
 * Receives a command's output lines and stores them in one CommandStatusModel, asking the
 * TabContentPanel to runCompletion after every stored line. The same object is both the sink and,
 * through getMonitor, its own listener. Lines arriving through printOutput or printError are
 * therefore sorted and passed on to writeOutput or writeError, and every path ends in append. The
 * fatal flag records whether any "fatal: " line was seen, and RepositoryRefresher reads it after
 * the command to decide success.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommandOutputLogger implements CommandOutputSink, OutputListener {
    /**
     * Package-visible so the owner can hand this model to the tab view and write errors onto it
     * directly.
     */
    final CommandStatusModel output = new CommandStatusModel();
    private final TabContentPanel refresher;
    boolean fatal;

    public CommandOutputLogger(TabContentPanel refresher) {
        this.refresher = refresher;
    }

    @Override
    public OutputListener getMonitor() {
        return this;
    }

    @Override
    public void writeError(@NotNull String line) {
        if (line == null) {
            $$$reportNull$$$0(0);
        }

        // Lines from writeError reach the model with the error argument false, while writeOutput
        // passes true.
        this.append(line, false, false);
    }

    @Override
    public void writeOutput(@NotNull String line) {
        if (line == null) {
            $$$reportNull$$$0(1);
        }

        this.append(line, true, false);
    }

    @Override
    public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
        if (command == null) {
            $$$reportNull$$$0(2);
        }

        this.append(CommandOutputBuffer.formatCommand(directory, command), false, true);
    }

    @Override
    public void printOutput(@NotNull String line) {
        if (line == null) {
            $$$reportNull$$$0(3);
        }

        // printOutput lines are stored exactly like writeError lines, with the error argument
        // false.
        this.writeError(line);
    }

    @Override
    public void printError(@NotNull String line) {
        if (line == null) {
            $$$reportNull$$$0(4);
        }

        // "fatal: " is checked first, so fatal is set before the line is stored with the error
        // argument true. "error: " and "warning: " lines are stored the same way without setting
        // fatal. Any other line, e.g. "Counting objects", goes through writeError with the error
        // argument false.
        if (line.startsWith("fatal: ")) {
            this.fatal = true;
            this.writeOutput(line);
        } else if (!line.startsWith("error: ") && !line.startsWith("warning: ")) {
            this.writeError(line);
        } else {
            this.writeOutput(line);
        }

    }

    @Override
    public void flush() {
        this.output.flush();
    }

    private void append(@NotNull String line, boolean error, boolean command) {
        if (line == null) {
            $$$reportNull$$$0(5);
        }

        this.output.append(line, error, command);
        // runCompletion runs once per appended line, so a 100-line output triggers it 100 times.
        this.refresher.runCompletion();
    }

    /**
     * Throws IllegalArgumentException for a null argument. Index 2 (the command list) is reported
     * as argument 1, and every other index as argument 0.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] args = new Object[1];
        switch(index) {
            case 2:
                args[0] = "1";
                break;
            default:
                args[0] = "0";
        }

        String format = "Argument %s for @NotNull parameter must not be null";
        throw new IllegalArgumentException(String.format(format, args));
    }
}
