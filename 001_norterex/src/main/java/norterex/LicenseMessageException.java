/*
 * Plain-message failure with no cause, made by LicenseException.create.
 */
package norterex;

class LicenseMessageException extends LicenseException {
    LicenseMessageException(String message) {
        super(message);
    }
}
