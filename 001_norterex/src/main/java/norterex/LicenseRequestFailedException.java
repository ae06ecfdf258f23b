/*
 * Failure of a licensing request that got no usable reply; alongside the I/O message it carries
 * the request body as Base64 text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LicenseRequestFailedException extends LicenseException {
    private final @NotNull String encodedRequest;

    public LicenseRequestFailedException(@NotNull String message, @NotNull String encodedRequest) {
        super(message);

        this.encodedRequest = encodedRequest;
    }

    public @NotNull String getEncodedRequest() {
        return encodedRequest;
    }
}
