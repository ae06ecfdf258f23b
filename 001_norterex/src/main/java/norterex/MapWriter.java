/*
 * Visitor that copies a section's entries into a plain map, storing scalars as they are and
 * turning each nested section into a LinkedHashMap and each list into an ArrayList, filled
 * recursively.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class MapWriter implements SettingsVisitor {

	final Map target;

	MapWriter(SettingsSection section, Map result) {
        target = result;
	}

	@Override
	public void visitString(@NotNull String key, @NotNull String value) {
		this.target.put(key, value);
	}

	@Override
	public void visitInteger(@NotNull String key, @NotNull Integer value) {
		this.target.put(key, value);
	}

	@Override
	public void visitLong(@NotNull String key, @NotNull Long value) {
		this.target.put(key, value);
	}

	@Override
	public void visitBoolean(@NotNull String key, @NotNull Boolean value) {
		this.target.put(key, value);
	}

	@Override
	public void visitSection(@NotNull String key, @NotNull SettingsSection value) {
		// A LinkedHashMap keeps the child's insertion order; writeTo runs another MapWriter over
		// the child, so nesting recurses to any depth.
		LinkedHashMap section = new LinkedHashMap();
		this.target.put(key, section);
		value.writeTo(section);
	}

	@Override
	public void visitList(@NotNull String key, @NotNull ItemList value) {
		ArrayList list = new ArrayList();
		this.target.put(key, list);
		value.exportTo(list);
	}
}
