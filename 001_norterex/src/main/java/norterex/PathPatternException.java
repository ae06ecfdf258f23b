package norterex;

/**
 * Git exception carrying only a message.
 */
public class PathPatternException extends GitException {
    public PathPatternException(String message) {
        super(message);
    }
}
