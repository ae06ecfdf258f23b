package norterex;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A hash map whose keys are compared by equals; {@link #newIdentityMap()} gives one that compares
 * them by identity.
 */
public class CustomHashMap extends HashMap {

	public CustomHashMap() {
	}

	@NotNull
	public static Map newEqualsMap() {
		// Keys are compared by equals.
		return new CustomHashMap();
	}

	@NotNull
	public static Map newIdentityMap() {
		// A plain IdentityHashMap, not a CustomHashMap; keys are compared with ==.
		return new IdentityHashMap();
	}
}
