/*
 * Assertion handler that sends failures to the bug reporter instead of showing them to the user.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BugReporter;
import norterex.LocalizedException;
import norterex.RootsAssertionHandler;

class SilentLogHandler extends RootsAssertionHandler {

    SilentLogHandler(NorteRexLauncher owner, String message) {
        super(message);
    }

    @Override
    public void handle(@NotNull LocalizedException e) {
        // The "SILENT" prefix with a line break marks the report as one the user was never shown.
        BugReporter.getInstance()
                .report("SILENT\n", e);
    }

}
