/*
 * AppException with the fixed message "Cancelled", for operations stopped on request.
 */
package norterex;

public class CancelledException extends AppException {
    public CancelledException() {
        super("Cancelled");
    }
}
