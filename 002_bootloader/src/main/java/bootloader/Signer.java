package bootloader;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

/**
 * The public key that a release manifest's digest line is signed with: modulus and exponent.
 */
public class Signer {
	/**
	 * These fields are package-private because Digest.decode reads them directly.
	 */
	final BigInteger modulus;
	final BigInteger exponent;

	public Signer(@NotNull BigInteger modulus, @NotNull BigInteger exponent) {
		this.modulus = modulus;
		this.exponent = exponent;
	}
}
