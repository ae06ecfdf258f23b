package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Task that loads data.
 */
public interface DataLoader {
	@NotNull
	RepoPaths getData();

	/**
	 * Loading should stop when the cancelled flag is set.
	 */
	void load(@NotNull Flag cancelled);
}
