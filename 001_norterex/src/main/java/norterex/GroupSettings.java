package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Compare settings shared by a group of documents; each document registers itself and gets the
 * settings applied.
 */
public interface GroupSettings {
	/**
	 * Each document that shares these settings registers itself once here.
	 */
	void register(@NotNull DiffDocument document);
}
