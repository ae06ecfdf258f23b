/*
 * Bug-report setup: submit and crash URLs, version info, the executor for sending, and no
 * sanitizing.
 */
package com.miratra.norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import norterex.BugReportConfig;
import norterex.LicenseStatus;
import norterex.NorteRexBuild;
import norterex.SystemProperties;

class TraceUrlProvider implements BugReportConfig {

    final Executor executor;

    TraceUrlProvider(NorteRexLauncher owner, Executor executor) {
        this.executor = executor;
    }

    @NotNull
    @Override
    public String getSubmitUrl() {
        // The system property bug.trace.url overrides the built-in submit URL. If it is not set,
        // the default is returned.
        return SystemProperties.getString("bug.trace.url", "https://api.vendor.example/api/bugstat/norterex");
    }

    @NotNull
    @Override
    public String getCrashUrl() {
        // Like getSubmitUrl, but read from crash.trace.url.
        return SystemProperties.getString("crash.trace.url", "https://api.vendor.example/api/crashtrace/norterex");
    }

    @NotNull
    @Override
    public LicenseStatus getVersionInfo() {
        return NorteRexBuild.getInstance();
    }

    @NotNull
    @Override
    public Executor getExecutor() {
        return executor;
    }

    @Override
    public boolean isSanitizing() {
        // Always false, so reports are not sanitized by this setup.
        return false;
    }

}
