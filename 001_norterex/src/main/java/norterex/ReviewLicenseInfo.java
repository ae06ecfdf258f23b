/*
 * A single boolean check: whether review is licensed.
 */
package norterex;

public interface ReviewLicenseInfo {
    boolean isReviewLicensed();
}
