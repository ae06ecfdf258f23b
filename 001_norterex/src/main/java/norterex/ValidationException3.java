package norterex;

/**
 * Git exception carrying only a message.
 */
public class ValidationException3 extends GitException {
    public ValidationException3(String message) {
        super(message);
    }
}
