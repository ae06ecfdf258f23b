/*
 * Error for an invalid object id; callers choose between the generic message and ofNull's "(null)"
 * variant, since the message constructor is private.
 */
package norterex;

public final class InvalidObjectIdException extends RepositoryException {
    public static InvalidObjectIdException ofNull() {
        return new InvalidObjectIdException("Invalid object ID (null)");
    }

    public InvalidObjectIdException() {
        this("Invalid object ID");
    }

    private InvalidObjectIdException(String message) {
        super(message);
    }
}
