package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/** @noinspection ALL */
class DeprecatedProviderProp
		extends @QPropDescB(
				key = "hostingProvider.allowToAddDeprecated",
				def = false,
				needsRestart = false,
				experimental = true,
				desc = "Specifies whether even deprecated hosting providers can be " +
						"configured."
		) BooleanProperty {
}
