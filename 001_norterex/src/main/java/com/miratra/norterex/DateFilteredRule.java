/*
 * Update-check handler whose date test is answered by a license and not by the timestamp. It
 * passes the update setup to the base handler unchanged and keeps only the license.
 */
package com.miratra.norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import norterex.AbstractUpdateCheckHandler;
import norterex.AppRestarter;
import norterex.LicenseDetails;
import norterex.LicenseStatus;
import norterex.NotificationHandler;
import norterex.UpdateCheckParams;

class DateFilteredRule extends AbstractUpdateCheckHandler {

    final LicenseDetails license;

    DateFilteredRule(AppContext context, NotificationHandler notificationHandler, AppRestarter appRestarter, String currentVersion, UpdateCheckParams params, LicenseStatus configuration, LicenseDetails license) {
        super(notificationHandler, appRestarter, currentVersion, params, configuration);
        this.license = license;
    }

    @Override
    public boolean isNewerThan(@NotNull String timestamp, @NotNull Date now) {
        // The timestamp argument is not used. The result is true exactly when the license is valid
        // on now.
        return license.isValidOn(now);
    }

}
