package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored layout of the annotate window.
 */
public interface AnnotateLayout {
	/**
	 * The window's layout is kept in this string setting.
	 */
	@NotNull
	StringSetting getLayout();
}
