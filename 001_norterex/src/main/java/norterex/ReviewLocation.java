package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ReviewLocation implements Titled {
    private final ReviewPullRequest review;

    public static Titled of(@NotNull ReviewPullRequest review) {
        if (review == null) throwNotNull(0);

        return new ReviewLocation(review);
    }

    private ReviewLocation(@NotNull ReviewPullRequest review) {
        if (review == null) throwNotNull(1);
        this.review = review;
    }

    @Override
    public String getTitle() {
        return review.getFirstEventDetail().toHexString();
    }

    @Override
    public String getSubtitle() {
        // String concatenation uses the detail's toString, not toHexString as getTitle does.
        return "review-pr://" + review.getFirstEventDetail();
    }

    @Override
    public final String toString() {
        return getSubtitle();
    }

    @Override
    public final int hashCode() {
        return this.review.getFirstEventDetail().hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // An exact class match, not instanceof, so only instances of the same runtime class can be
        // equal.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        ReviewLocation that = (ReviewLocation) o;

        return Objects.equals(this.review.getFirstEventDetail(), that.review.getFirstEventDetail());
    }

    private static void throwNotNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    }
}
