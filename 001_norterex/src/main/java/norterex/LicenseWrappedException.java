/*
 * Made by wrapWithMessage: custom message with the IOException kept as cause.
 */
package norterex;

class LicenseWrappedException extends LicenseException {
    LicenseWrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
