/*
 * I/O exception subtype built from either a message or a cause.
 */
package norterex;

public class XmlException extends WrappedIOException {
	public XmlException(final String message) {
		super(message);
	}

	public XmlException(final Throwable cause) {
		super(cause);
	}
}
