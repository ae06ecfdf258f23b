/*
 * Three named review kinds; the private constructor keeps any other instance from being made
 * outside this class.
 */
package norterex;

public class ReviewKind extends FieldConstants {
	public static final ReviewKind NEUTRAL = new ReviewKind("neutral");
	public static final ReviewKind APPROVED = new ReviewKind("approved");
	public static final ReviewKind REJECTED = new ReviewKind("rejected");

	private ReviewKind(String name) {
		super(name);
	}
}
