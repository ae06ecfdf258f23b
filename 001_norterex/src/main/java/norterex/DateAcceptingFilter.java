/*
 * Update-check handler whose isNewerThan answers true for every remote version and package
 * revision. All other behaviour comes from AbstractUpdateCheckHandler.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class DateAcceptingFilter extends AbstractUpdateCheckHandler {
    DateAcceptingFilter(NotificationHandler handler, AppRestarter restarter, String downloadUrlPrefix, UpdateCheckParams params, LicenseStatus licenseStatus) {
        super(handler, restarter, downloadUrlPrefix, params, licenseStatus);
    }

    @Override
    public boolean isNewerThan(@NotNull String remoteVersion, @NotNull Date packageRevision) {
        return true;
    }
}
