/*
 * Adds the Distributed Reviews add-on state to the license summary built by LicenseDetails. The
 * flag is read from the owning session each time, not copied when the policy is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DistributedReviewSessionPolicy extends LicenseDetails {
    final DistributedReviewSession session;

    public DistributedReviewSessionPolicy(DistributedReviewSession session, LicenseInfo2 license) {
        super(session, license);
        this.session = session;
    }

    @Override
    @NotNull
    public LicenseSummary createSummary() {
        LicenseSummary result = super.createSummary();
        AddOnUtils.addDistributedReviewAddOn(result, this.isDistributedReviewsEnabled());
        return result;
    }

    public boolean isDistributedReviewsEnabled() {
        return this.session.distributedReviewsEnabled;
    }
}
