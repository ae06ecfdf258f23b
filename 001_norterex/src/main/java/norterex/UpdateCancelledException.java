/*
 * Signals a cancelled update as a DetailedIOException with id "update-cancelled" and texts built
 * from GitUser.getAuthorEmail().
 */
package norterex;

public class UpdateCancelledException extends DetailedIOException {
	public UpdateCancelledException() {
		super(GitUser.getAuthorEmail() + " update cancelled", "update-cancelled",
				"You have cancelled the update of " + GitUser.getAuthorEmail() + ".", null, true, false);
	}
}
