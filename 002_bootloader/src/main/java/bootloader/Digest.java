package bootloader;

import java.io.IOException;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

/**
 * A digest as a number; in a manifest it is written in the 61 digits 1-9, A-Z, a-z, with '-' between blocks.
 */
public final class Digest {
	/**
	 * Base 61 with no '0': '1' is digit 0 and 'z' is 60, so "21" is 1 × 61 + 0 = 61.
	 */
	private static final String DIGITS = "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private final BigInteger value;

	Digest(@NotNull BigInteger value) {
		this.value = value;
	}

	public static @NotNull Digest parse(@NotNull String s) throws IOException {
		BigInteger base = BigInteger.valueOf(DIGITS.length());
		BigInteger result = BigInteger.ZERO;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Dashes anywhere are ignored, so "2-1" equals "21". An empty string gives zero.
			if (c == '-') {
				continue;
			}
			int digit = DIGITS.indexOf(c);
			if (digit == -1) {
				throw new IOException("Invalid digest '" + s + "'.");
			}
			result = result.multiply(base).add(BigInteger.valueOf(digit));
		}
		return new Digest(result);
	}

	/**
	 * The digest that was signed, recovered with the signer's public key.
	 */
	public static @NotNull Digest decode(@NotNull Digest signed, @NotNull Signer signer) {
		// This is signed^exponent mod modulus, the raw RSA public operation.
		return new Digest(signed.value.modPow(signer.exponent, signer.modulus));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Digest && value.equals(((Digest) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
