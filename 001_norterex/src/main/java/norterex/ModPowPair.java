/*
 * Holds two encoded numbers; EncodedNumber.modPow uses first as the modulus and second as the
 * exponent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ModPowPair {

	public final EncodedNumber first;
	public final EncodedNumber second;

	public ModPowPair(
			@NotNull EncodedNumber first,
			@NotNull EncodedNumber second) {
		this.first = first;
		this.second = second;
	}
}
