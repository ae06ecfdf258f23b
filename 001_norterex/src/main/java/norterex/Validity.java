/*
 * Read-only view of an issue date, expiry date and digest bytes.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface Validity {
    @NotNull
    Date getIssued();

    @NotNull
    Date getExpiry();

    @NotNull
    byte[] getDigest();
}
