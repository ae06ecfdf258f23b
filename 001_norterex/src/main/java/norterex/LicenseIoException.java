/*
 * Made by wrapIo, reusing the IOException's message and keeping it as cause.
 */
package norterex;

class LicenseIoException extends LicenseException {
    LicenseIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
