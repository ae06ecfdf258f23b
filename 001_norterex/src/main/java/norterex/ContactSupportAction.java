/*
 * Builds an action that opens a support report through a SupportReportTask built from the license,
 * executor and shell scope. The contactSupportEnabled system property gates every factory here, so
 * each factory returns null when the property is false and callers must handle a missing action.
 * createContactSupportAction builds on the default factory and adds the visible text and tooltip.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactSupportAction
    extends Action {
    /**
     * Read once when the class loads, so changing the property later has no effect on actions
     * created afterwards.
     */
    private static final boolean contactSupportEnabled = SystemProperties.getBoolean("contactSupportEnabled", true);
    private final SupportReportTask supportDelegate;
    private final ShellScope host;

    private ContactSupportAction(
        @NotNull LicenseInfo licenseInfo,
        @Nullable String intro,
        @Nullable String comment,
        @NotNull Executor executor,
        ShellScope parentHost
    ) {
        this.supportDelegate = new SupportReportTask(
            licenseInfo,
            "norterex.settings",
            NorteRexBuild.getInstance(),
            executor,
            intro,
            comment
        );
        host = parentHost;
    }

    public static @Nullable Action createSupportAction(
        @NotNull LicenseInfo licenseInfo,
        @Nullable String intro,
        @Nullable String comment,
        @NotNull Executor executor,
        ShellScope parentHost
    ) {
        if (!contactSupportEnabled)
            return null;
        return new ContactSupportAction(licenseInfo, intro, comment, executor, parentHost);
    }

    @Nullable
    public static Action createDefaultSupportAction(
        @NotNull LicenseInfo licenseInfo,
        @NotNull Executor executor,
        ShellScope parentHost
    ) {
        return createSupportAction(licenseInfo, null, null, executor, parentHost);
    }

    @Override
    protected void execute() {
        // Every execution reuses the single report task built in the constructor, opened against
        // the scope captured there.
        supportDelegate.open(host);
    }

    public static String getSupportTitle() {
        return UiStrings.ellipsize("Contact Support");
    }

    @Nullable
    public static Action createContactSupportAction(
        @NotNull LicenseInfo licenseInfo,
        @NotNull Executor executor,
        @NotNull ShellScope parentHost
    ) {
        Action supportAction = createDefaultSupportAction(licenseInfo, executor, parentHost);
        // A null action means support contact is disabled, so there is nothing to label.
        if (supportAction == null) {
            return null;
        }

        supportAction.setText(getSupportTitle());
        supportAction.setToolTipText("Send an email to support@vendor.example.");
        return supportAction;
    }
}
