/*
 * Callbacks for walking a settings section: its visit method calls exactly one of these per entry,
 * chosen by the runtime type of the stored value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface SettingsVisitor {

	void visitString(@NotNull String key, @NotNull String value);

	void visitInteger(@NotNull String key, @NotNull Integer value);

	void visitLong(@NotNull String key, @NotNull Long value);

	void visitBoolean(@NotNull String key, @NotNull Boolean value);

	void visitSection(@NotNull String key, @NotNull SettingsSection value);

	void visitList(@NotNull String key, @NotNull ItemList value);
}
