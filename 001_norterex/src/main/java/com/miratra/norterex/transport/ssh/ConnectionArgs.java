package com.miratra.norterex.transport.ssh;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The OpenSSH-style arguments that Git passes to its SSH command:
 * {@code [-p port] [-o option] [-4|-6] [user@]host command}.
 */
final class ConnectionArgs {
    @NotNull
    final String host;
    @NotNull
    final String command;
    @Nullable
    final String port;
    /**
     * Environment variables to pass to the remote command; a null value means the variable's value
     * is taken from this process's environment ("SendEnv"), else the value was given ("SetEnv").
     */
    @NotNull
    final Map env;

    private ConnectionArgs(@NotNull String host, @NotNull String command, @Nullable String port, @NotNull Map env) {
        this.host = host;
        this.command = command;
        this.port = port;
        this.env = env;
    }

    /**
     * Returns null if the arguments lack the host or the command, or an option lacks its value.
     * Options that are not understood are reported to warn and skipped.
     */
    @Nullable
    static ConnectionArgs parse(@NotNull String[] args, @NotNull Consumer<String> warn) {
        String port = null;
        final Map env = new LinkedHashMap();
        int i = 0;
        // Options end at the first argument without a leading "-", which is taken as the host.
        for (; i < args.length && args[i].startsWith("-"); i++) {
            final String arg = args[i];
            // Separate-value form, as in "-p 22"; the next argument is consumed as the value.
            if (arg.equals("-p") || arg.equals("-o")) {
                if (i + 1 >= args.length) {
                    return null;
                }
                i++;
                if (arg.equals("-p")) {
                    port = args[i];
                } else {
                    parseOption(args[i], env, warn);
                }
            } else if (arg.startsWith("-p")) {
                port = arg.substring(2);
            } else if (arg.startsWith("-o")) {
                parseOption(arg.substring(2), env, warn);
            } else if (!arg.equals("-4") && !arg.equals("-6")) {
                warn.accept("Ignoring unknown SSH option " + arg);
            }
        }

        // At least the host and one command argument must follow the options.
        if (i + 2 > args.length) {
            return null;
        }
        final String host = args[i];
        // Git passes the command as one argument; further ones are joined like OpenSSH does.
        final String command = String.join(" ", Arrays.asList(args).subList(i + 1, args.length));
        return new ConnectionArgs(host, command, port, env);
    }

    private static void parseOption(@NotNull String option, @NotNull Map env, @NotNull Consumer<String> warn) {
        final int separator = option.indexOf('=');
        // For "SetEnv=A=b" the name is "SetEnv" and the value "A=b", giving A mapped to "b". For
        // "SendEnv=A B", both A and B are mapped to null.
        final String name = separator >= 0 ? option.substring(0, separator).trim() : option;
        final String value = separator >= 0 ? option.substring(separator + 1).trim() : "";
        if (name.equalsIgnoreCase("SendEnv")) {
            for (String key : value.split("\\s+")) {
                if (!key.isEmpty()) {
                    env.put(key, null);
                }
            }
        } else if (name.equalsIgnoreCase("SetEnv")) {
            final int equals = value.indexOf('=');
            // Greater than zero rejects an empty name like "=x" as well as a value without '='.
            if (equals > 0) {
                env.put(value.substring(0, equals), value.substring(equals + 1));
            } else {
                warn.accept("Ignoring SSH option " + option);
            }
        } else {
            warn.accept("Ignoring SSH option " + option);
        }
    }
}
