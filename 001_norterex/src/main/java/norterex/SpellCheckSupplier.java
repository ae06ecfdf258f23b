/*
 * Provides the current spell checker, or null when none is available.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface SpellCheckSupplier {

	@Nullable
	SpellCheckApi supplySpellCheck();

}
