/*
 * Builds repository errors for damaged objects, with messages like "Corrupt object '<hex id>':
 * <text>", optionally keeping a cause.
 */
package norterex;

public final class CorruptObjectException2 extends RepositoryException {

    public CorruptObjectException2(Sha1Digest id, String text) {
        super("Corrupt object '" + id.toHexString() + "': " + text);

    }

    public CorruptObjectException2(Sha1Digest id, String text, Throwable cause) {
        super("Corrupt object '" + id.toHexString() + "': " + text, cause);
    }
}
