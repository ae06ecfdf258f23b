/*
 * Coded failure from LicenseException.createError, with message 'Error: ' plus the code.
 */
package norterex;

class LicenseErrorException extends LicenseException {
    LicenseErrorException(String message) {
        super(message);
    }
}
