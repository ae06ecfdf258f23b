/*
 * Checked exception that carries a message, also passed to Exception, plus separate details text.
 */
package norterex;

public class LicenseException2 extends Exception {
    public final String message;
    public final String details;

    public LicenseException2(String message, String details) {
        super(message);
        this.message = message;
        this.details = details;
    }
}
