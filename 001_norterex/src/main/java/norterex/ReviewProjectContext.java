/*
 * Groups review settings, commit set, UI state, license and a date-format factory behind getters.
 * Four of the five results are @NotNull.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ReviewProjectContext {
    @NotNull
    DateFormatProvider getReviewSettings();

    HostingProviders getCommitSet();

    @NotNull
    UiState getRepository();

    @NotNull
    ReviewLicenseInfo getReviewLicense();

    @NotNull
    DateFormatFactory getReviewContextProvider();
}
