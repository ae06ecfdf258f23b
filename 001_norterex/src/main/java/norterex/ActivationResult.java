/*
 * Holds an activation's start date, end date and raw reply bytes, and reports them through
 * Validity as issued date, expiry and digest.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class ActivationResult implements Validity {
    /**
     * Stores the given Date objects and array as they are; getDigest returns that same array.
     */
    ActivationResult(@NotNull Date activatedAt, @NotNull Date activateUntil, @NotNull byte[] signature) {
        this.activationAt = activatedAt;
        this.activationUntil = activateUntil;
        this.rawBytes = signature;
    }

    @Override
    @NotNull
    public Date getIssued() {
        return this.activationAt;
    }

    @Override
    @NotNull
    public Date getExpiry() {
        return this.activationUntil;
    }

    @Override
    @NotNull
    public byte[] getDigest() {
        return this.rawBytes;
    }

    @NotNull
    private final Date activationAt;
    @NotNull
    private final Date activationUntil;
    @NotNull
    private final byte[] rawBytes;
}
