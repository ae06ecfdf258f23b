/*
 * Holds an external tool's command path and parameter template, stores them in a preferences node,
 * and launches them as a process. Both run and start pass through buildCommandLine. That method
 * substitutes variables into the command, expands a leading "~/" on Unix-style paths, puts open -a
 * before macOS .app bundles, and appends the arguments built from the parameters. start then sets
 * up a ProcessBuilder with inherited output and error streams. Depending on the shared
 * ExternalToolCloseOutputSetting, it closes the child's standard input, and it can wait for the
 * process to exit. run wraps start and turns launch failures into warning dialogs instead of
 * exceptions.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalCommand {
    /**
     * Read on every start; one shared instance serves all commands.
     */
    private static final BooleanProperty closeOutputSetting = new ExternalToolCloseOutputSetting();
    private static final Logger2 log = Log.getLogger("sc.externalTool");
    /**
     * May be null until set or loaded; buildCommandLine rejects a null or blank value.
     */
    private String command;
    /**
     * Null is allowed, but getParameters replaces it with an empty string on first read, so
     * callers of that getter never see null.
     */
    private String parameters;

    @Nullable
    public static ExternalCommand load(String key, PrefsNode node) {
        PrefsNode child = node.findChild(key);
        if (child == null) {
            return null;
        } else {
            Path path = ConfigUtils.getPath("command", child);
            String parameters = child.getString("parameters", null);
            return path != null && parameters != null ? new ExternalCommand(path.toString(), parameters) : null;
        }
    }

    public ExternalCommand() {
    }

    public ExternalCommand(String command, String parameters) {
        this.command = command;
        this.parameters = parameters;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && this.getClass() == obj.getClass()) {
            ExternalCommand command1 = (ExternalCommand)obj;
            return Objects.equals(this.command, command1.command) && Objects.equals(this.parameters, command1.parameters);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal commands hash alike; for example, two null
        // fields give 0 + 31 + 0 = 31.
        int result = this.command != null ? this.command.hashCode() : 0;
        result = result + 31 + (this.parameters != null ? this.parameters.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Command: " + this.command + ", parameters: " + this.parameters;
    }

    public void save(PrefsNode node) {
        // The command string goes through PathUtils.toPathOrNull and is stored as a path; load
        // reads it back through ConfigUtils.getPath and toString.
        ConfigUtils.putPath("command", PathUtils.toPathOrNull(this.command), node);
        ConfigUtils.putString("parameters", this.parameters, node);
    }

    @Nullable
    public String getCommand() {
        return this.command;
    }

    public void setCommand(@Nullable String command) {
        this.command = command;
    }

    @NotNull
    public String getParameters() {
        if (this.parameters == null) {
            this.parameters = "";
        }

        return this.parameters;
    }

    public Set getVariables() {
        // A fresh set on each call, so a variable used twice in the parameters appears once.
        Set result = new HashSet<>();

        try {
            result.addAll(VariableTemplate.listVariables(this.getParameters()));
        } catch (ParseException e) {
            // unparsable parameters yield no variables
        }

        return result;
    }

    public void setParameters(@Nullable String parameters) {
        this.parameters = parameters;
    }

    public String getCommandLine() {
        // Plain display form with no quoting or substitution; the space is added only when there
        // are parameters, so command "tool" with "" gives "tool".
        StringBuilder builder = new StringBuilder();
        builder.append(this.command);
        String parameters = this.getParameters();
        if (parameters.length() > 0) {
            builder.append(" ");
            builder.append(parameters);
        }

        return builder.toString();
    }

    /**
     * wait=true passes Long.MAX_VALUE milliseconds to start, which in effect waits until exit;
     * false passes null, so start returns right after launch. On failure it schedules a warning
     * dialog and returns false; I/O failures never escape as exceptions.
     */
    public boolean run(@NotNull Function substitutions, boolean wait, String errorTitle, @Nullable Path wd, @Nullable Consumer environCustomizer, @NotNull ShellScope shellScope) {
        try {
            this.start(substitutions, environCustomizer, wait ? Long.MAX_VALUE : null, null, wd);
            return true;
        } catch (FileNotFoundException e) {
            String msg = e.getMessage();
            MessageDialogs.showWarningLater(
                    "scExternalFileStarterCommandFileNotFound", errorTitle, msg != null ? msg : "'" + this.command + "' could not be invoked.", null, false, shellScope, false
            );
            return false;
        } catch (IOException e) {
            String msg = e.getMessage();
            MessageDialogs.showWarningLater(
                    "scExternalFileStarterCommandInvocationFailed", errorTitle, msg != null ? msg : "An I/O error has occurred.", null, false, shellScope, false
            );
            return false;
        }
    }

    /**
     * insertInPath is prepended to the child's PATH, and environCustomizer may edit the
     * environment map before launch; a null wd keeps the current working directory. Throws
     * IOException for a blank command, a template parse error, a launch failure or an interrupted
     * wait.
     */
    public void start(@NotNull Function substitutions, @Nullable Consumer environCustomizer, @Nullable Long wait, @Nullable String insertInPath, @Nullable Path wd) throws IOException {
        String[] commandLine = this.buildCommandLine(substitutions);
        ProcessBuilder builder = new ProcessBuilder(commandLine);
        if (insertInPath != null) {
            FileUtils2.prependToPath(insertInPath, builder);
        }

        if (environCustomizer != null) {
            environCustomizer.accept(builder.environment());
        }

        if (wd != null) {
            builder.directory(wd.toFile());
        }

        FileUtils2.logCommand(builder, log);
        // The child's output and error go straight to this process's own streams, so nothing here
        // needs to drain them.
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);

        Process process;
        try {
            process = builder.start();
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException(e.getLocalizedMessage());
        } catch (IOException | IllegalArgumentException e) {
            throw new IOException(e.getLocalizedMessage());
        }

        if (closeOutputSetting.getValueSynchronized()) {
            try {
                // Process.getOutputStream feeds the child's standard input; closing it signals end
                // of input to tools that read from stdin.
                process.getOutputStream().close();
            } catch (IOException e) {
                log.warn("Could not close output stream for process", e);
            }
        }

        if (wait != null) {
            try {
                log.debug("Waiting for process");
                // wait is in milliseconds. A timeout only logs that the process is still running;
                // the process is neither killed nor reported as an error.
                boolean normally = process.waitFor(wait, TimeUnit.MILLISECONDS);
                if (normally) {
                    int code = process.exitValue();
                    log.debug("Process result: " + code);
                } else {
                    log.debug("Process has not yet exited.");
                }

            } catch (InterruptedException e) {
                throw new IOException(e.getLocalizedMessage());
            }
        }
    }

    @NotNull
    public String[] buildCommandLine(Function substitutions) throws IOException {
        // A null, empty or whitespace-only command fails before any substitution.
        if (StringUtils.trimToNull(this.command) == null) {
            throw new IOException("Command not specified.");
        } else {
            String mainCommand;
            try {
                mainCommand = VariableTemplate.substitute(this.command, substitutions);
            } catch (ParseException e) {
                throw new IOException(e);
            }

            // Expansion runs after substitution, so a variable may produce the ~ form.
            // substring(1) keeps the slash, so "~/bin/diff" becomes userHome + "/bin/diff".
            if (Platform2.hasUnixPaths() && mainCommand.startsWith("~/")) {
                mainCommand = SystemProperties.userHome + mainCommand.substring(1);
            }

            java.util.List<String> commandLine = new ArrayList<>();
            boolean isMacAppStart = false;
            if (Platform2.isMacOs()) {
                // Only an absolute path ending in .app that exists as a directory counts. The line
                // then starts with /usr/bin/open -a, followed by the bundle path.
                if (mainCommand.startsWith("/") && mainCommand.endsWith(".app")) {
                    Path app = PathUtils.toPathOrNull(mainCommand);
                    if (app != null && Files.isDirectory(app)) {
                        isMacAppStart = true;
                    }
                }

                if (isMacAppStart) {
                    if (log.isDebugEnabled()) {
                        log.debug("Mac .app/ detected: prefixing with 'open -a'");
                    }

                    commandLine.add("/usr/bin/open");
                    commandLine.add("-a");
                }
            }

            commandLine.add(mainCommand);

            try {
                // VariableTemplate substitutes and splits the parameters; a parse error becomes an
                // IOException with the parser's message.
                commandLine.addAll(VariableTemplate.splitArguments(this.getParameters(), substitutions, null));
            } catch (ParseException e) {
                throw new IOException(e.getLocalizedMessage());
            }

            String[] result = new String[commandLine.size()];
            commandLine.toArray(result);
            if (log.isDebugEnabled()) {
                log.debug("command line (" + result.length + " entries):");

                for(int i = 0; i < result.length; ++i) {
                    log.debug(i + ": " + result[i]);
                }
            }

            return result;
        }
    }
}
