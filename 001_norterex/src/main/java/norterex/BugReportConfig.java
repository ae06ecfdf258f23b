/*
 * Supplies BugReporter with its upload URLs, version data, upload executor and whether stack
 * frames are sanitized.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface BugReportConfig {

    @NotNull String getSubmitUrl();

    @NotNull
    String getCrashUrl();

    @NotNull
    LicenseStatus getVersionInfo();

    @NotNull
    Executor getExecutor();

    boolean isSanitizing();
}
