/*
 * Checked base for license failures, whose factories hide which subclass is made: create for plain
 * messages, wrapIo and wrapWithMessage keeping an IOException as cause, and createError for codes,
 * so createError("G02") has message 'Error: G02'.
 */
package norterex;

import java.io.IOException;

public abstract class LicenseException extends Exception {
    public static LicenseException create(String errorMessage) {
        return new LicenseMessageException(errorMessage);
    }

    public static LicenseException wrapIo(IOException e) {
        return new LicenseIoException(e.getMessage(), e);
    }

    public static LicenseException wrapWithMessage(String errorMessage, IOException e) {
        return new LicenseWrappedException(errorMessage, e);
    }

    public static LicenseException createError(String errorCode) {
        return new LicenseErrorException("Error: " + errorCode);
    }


    protected LicenseException(String message) {
        super(message);
    }

    protected LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
