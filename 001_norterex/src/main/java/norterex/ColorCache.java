/*
 * Keeps one Color. setColor records the color and returns it unchanged. blendCached recomputes a
 * blend of base and input with factor 0.8 whenever the stored color is null or differs from input.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public class ColorCache {
	private Color color;

	public Color setColor(@NotNull Color color) {
		this.color = color;
		return color;
	}

	public Color blendCached(@NotNull Color input, @NotNull Color base) {
		if (color == null || !Objects.equals(color, input)) {
			color = Colors.blendWithFactor(base, input, 0.8);
		}
		return color;
	}
}
