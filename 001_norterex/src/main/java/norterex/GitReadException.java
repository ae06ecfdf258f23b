package norterex;

/**
 * An unchecked failure while reading repository data such as refs; callers that only probe the
 * repository catch it together with IOException.
 */
public class GitReadException extends RuntimeException {
}
