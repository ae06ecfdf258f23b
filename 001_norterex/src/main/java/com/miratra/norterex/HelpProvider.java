/*
 * License provider backed by an ActivationManager and a portable flag; product id, status and
 * per-license lookup each delegate to helpers.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AddOnUtils;
import norterex.ActivationManager;
import norterex.LicenseInfo2;
import norterex.LicenseKeys;
import norterex.LicenseProvider;
import norterex.LicenseSummary;
import norterex.LicenseValidator;
import norterex.ObjectUtils;
import norterex.RegistrationLinks;

public final class HelpProvider implements LicenseProvider {

    private final ActivationManager settings;
    private final boolean portable;

    public HelpProvider(@NotNull final ActivationManager settings, final boolean portable) {
        this.settings = settings;
        this.portable = portable;
    }

    @Override
    public String getProductId() {
        // The product id is the purchase URL built with an empty first argument, so it varies only
        // with the portable flag.
        return PurchaseUrlBuilder.buildPurchaseUrl("", portable);
    }

    @Override
    public RegistrationLinks getStatus() {
        return settings.getLicenseEvents();
    }

    @Override
    public LicenseSummary lookup(final LicenseInfo2 licenseInfo) {
        // When the license has no name, the anybody label stands in; the professional check result
        // is passed through as a flag.
        return AddOnUtils.createAddOnDocument(licenseInfo, ObjectUtils.orElse(licenseInfo.getName(), LicenseKeys.anybodyLabel()), LicenseValidator.isValidProfessional(licenseInfo));
    }

}
