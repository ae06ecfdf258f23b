/*
 * Pairs a parsed config file with the digest it was read under, for cache checks.
 */
package norterex;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

class CachedState {
	public final ParsedConfigFile state;
	public final BigInteger digest;

	public CachedState(@NotNull ParsedConfigFile state, @NotNull BigInteger digest) {
		this.state = state;
		this.digest = digest;
	}
}
