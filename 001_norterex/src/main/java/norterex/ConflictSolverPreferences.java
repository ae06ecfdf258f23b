package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Conflict solver preferences: the solver rules of the registry plus the options of the conflict
 * handling. The former option to swap ours and theirs on rebase is replaced by the low-level
 * property conflictSolver.swapOursTheirsForRebaseConflicts.
 */
public final class ConflictSolverPreferences extends ConflictSolverRegistry {
	private static final String swapOursTheirsProperty = "conflictSolver.swapOursTheirsForRebaseConflicts";

	private final BooleanSetting showExternalResolveDialog;
	private final BooleanSetting swapOnRebase;

	public ConflictSolverPreferences(@NotNull PrefsNode prefs) {
		super(prefs);
		this.showExternalResolveDialog = new BooleanSetting("showExternalResolveDialog", false, prefs);
		this.swapOnRebase = new BooleanSetting("swapOursTheirsOnRebase", false, prefs);
	}

	public static boolean isSwapOursTheirsForRebase() {
		return SystemProperties.getBoolean(swapOursTheirsProperty, false);
	}

	/**
	 * The replaced option is dropped without a notice when the low-level property is already set.
	 */
	public static boolean isMigrationSilent() {
		return isSwapOursTheirsForRebase();
	}

	public boolean isShowExternalResolveDialog() {
		return showExternalResolveDialog.get();
	}

	public void setShowExternalResolveDialog(boolean value) {
		showExternalResolveDialog.set(value);
	}

	/**
	 * The replaced preferences option.
	 */
	public boolean isSwapOnRebase() {
		return swapOnRebase.get();
	}

	public void resetSwapOnRebase() {
		swapOnRebase.set(false);
	}
}
