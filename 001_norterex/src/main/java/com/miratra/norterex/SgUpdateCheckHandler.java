/*
 * Answers update checks by always asking for a check and treating an update as due when the
 * license details accept the server's time. It installs an offered build into the install root
 * using the supplied executor. A DetailedIOException during installation is logged, shown as a
 * blocking warning through the error scope, and reported as false.
 */
package com.miratra.norterex;

import java.util.Date;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import norterex.BootloaderHelper;
import norterex.DetailedIOException;
import norterex.InstallationUpdater;
import norterex.LicenseDetails;
import norterex.Log;
import norterex.MessageDialogs;
import norterex.ShellScope;
import norterex.TextSink;
import norterex.UpdateCheckHandler;

class SgUpdateCheckHandler implements UpdateCheckHandler {
    
    final LicenseDetails checker;
    final Executor executor;
    final ShellScope errorSink;

    SgUpdateCheckHandler(LicenseDetails checker, Executor executor, ShellScope errorSink) {
        this.checker = checker;
        this.executor = executor;
        this.errorSink = errorSink;
    }

    @Override
    public boolean isCheckRequired() {
        return true;
    }

    @Override
    public boolean isDueSince(@NotNull String clientVersion, @NotNull Date servletTime) {
        // The client version is ignored, so whether an update is due depends only on the license
        // being valid at the servlet's time.
        return checker.isValidOn(servletTime);
    }

    @Override
    public boolean handleAvailable(@NotNull String availableVersion, @NotNull String instruction, int buildNumber, @NotNull TextSink outputSink) {
        InstallationUpdater updater = new InstallationUpdater(executor);
        try {
            updater.performUpdate(BootloaderHelper.getInstallRoot(), buildNumber, instruction, outputSink);
            return true;
        } catch (DetailedIOException f) {
            Log.getLogger("norterex.startup").error(f.getMessage(), f);
            MessageDialogs.showWarningAndWait("sgApplicationUpgradeError", "Upgrade", f.getMessage(), f.getDetails(), true, errorSink);
            return false;
        }
    }
}
