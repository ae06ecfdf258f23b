package norterex;

import java.util.Objects;

/**
 * Decides when two keys of a {@link StrategyHashSet} are the same element.
 */
public interface HashStrategy extends Equivalence {

	/**
	 * Same when equals says so.
	 */
	HashStrategy EQUALS_HASHING = Objects::equals;

	/**
	 * Same only when both are the same instance.
	 */
	HashStrategy IDENTITY_HASHING = (first, second) -> first == second;
}
