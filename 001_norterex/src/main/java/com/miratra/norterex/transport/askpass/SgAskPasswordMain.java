/*
 * Prints one credential value for a prompt passed as the first argument, after asking a local
 * service on the configured port for HTTP credentials. The request carries the id from
 * readIdProperty plus either the known remote id or the raw prompt. A reply counts only when its
 * code is "ok". Exit code 0 means a value was printed, 1 means none, and 2 means an exception.
 */
package com.miratra.norterex.transport.askpass;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import norterex.InjectorConfig;
import norterex.Log;
import norterex.Logger2;
import norterex.ResourceUri;
import norterex.SocketUtils;

public final class SgAskPasswordMain extends InjectorConfig {

    public static void main(String[] args) throws IOException {
        final String remoteId = getRemoteId(false);
        final int port = getPort();
        final long httpId = readIdProperty("norterex_intern_httpId");

        setupLogging("norterex-http");
        final Logger2 logger = Log.getLogger("ask-password");

        logger.info("Asking for password " + httpId + " (args=" + Arrays.asList(args) + ")");

        try {
            final String value = askForPassword(remoteId, httpId, port, args, logger);
            if (value == null) {
                System.exit(1);
            } else {
                System.out.println(value);
                System.exit(0);
            }
        } catch (Exception e) {
            logger.error(e);
            System.exit(2);
        }
    }

    @Nullable
    private static String askForPassword(@Nullable String remoteId, long httpId, int port, String[] args, Logger2 logger) throws IOException {
        if (args.length == 0) {
            return null;
        }

        final List<String> request = new ArrayList<>();
        request.add(String.valueOf(httpId));

        // The request is laid out as the id, whether a remote id is known, then that id or the raw
        // prompt, and last a password hint.
        final String arg = args[0];
        if (remoteId != null) {
            request.add("true");
            request.add(remoteId);
        } else {
            // fallback
            request.add("false");
            request.add(arg);
        }

        String password = "";
        // For a prompt containing "password" in any letter case, the hint is the user part of the
        // URI found between the first two single quotes; otherwise the hint stays empty.
        final boolean isPassword = arg.toLowerCase().contains("password");
        if (isPassword) {
            final String passwordCandidate = extractQuotedValue(arg);
            if (passwordCandidate != null) {
                password = passwordCandidate;
            }
        }
        request.add(password);

        final List<String> result = SocketUtils.request(port, "get-http-credentials", 1, request.toArray(new String[0]));

        final String resultCode = result.getFirst();
        if (!"ok".equals(resultCode)) {
            logger.info("result != OK");
            return null;
        }

        // The reply is read as code, user, password. Only the hash modulo 100000 is logged, so a
        // hash of 123456789 logs 56789.
        final String actualPassword = result.size() >= 3 ? result.get(2) : null;
        final String passwordHash =
                (actualPassword != null)
                        ? String.valueOf(Math.abs(actualPassword.hashCode()) % 100000)
                        : "<not available>";

        // A password prompt returns the password, and a null password ends in exit code 1; any
        // other prompt returns the user.
        if (isPassword) {
            logger.info("password hash: " + passwordHash);
            return actualPassword;
        }

        final String user = result.get(1);

        logger.info("username: " + user);
        logger.info("password hash: " + passwordHash);
        return user;
    }

    @Nullable
    private static String extractQuotedValue(String input) {
        final int i1 = input.indexOf("'");
        if (i1 < 0) {
            return null;
        }
        final int i2 = input.indexOf("'", i1 + 1);
        if (i2 < 0) {
            return null;
        }
        final ResourceUri uri = ResourceUri.parse(input.substring(i1 + 1, i2));
        return uri.getUser();
    }
}
