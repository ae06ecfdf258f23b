/*
 * Holds startup choices: how many recent repositories to reopen, whether the welcome dialog shows,
 * and the default window type. updateForRepository must run before getWindowType, because the
 * getter asserts that it has been called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StartupSettings {
    private final RangedValue reopenLastRepos;
    private final BooleanSetting showWelcome;
    private final StringSetting windowTypeSetting;
    private boolean initialized;

    public StartupSettings(@NotNull PrefsNode prefs) {
        boolean firstRun = !prefs.hasKey("reopenLastUsedRepositories");
        // Reuses the older boolean stored under the same key: true or absent gives 1, false gives
        // 0. The RangedValue then takes over that key.
        int initialReopenValue = prefs.getBoolean("reopenLastUsedRepositories", true) ? 1 : 0;
        this.reopenLastRepos = new RangedValue("reopenLastUsedRepositories", initialReopenValue, prefs);
        this.showWelcome = new BooleanSetting("showWelcomeDialog", true, prefs);
        // preferLogWindow defaults to firstRun, so a new install starts with "log" while an
        // existing one without the key starts with "wt".
        String initialWindowType = prefs.getBoolean("preferLogWindow", firstRun) ? "log" : "wt";
        this.windowTypeSetting = new StringSetting("defaultWindowType", initialWindowType, prefs);
        prefs.remove("preferLogWindow.auto");
    }

    public void updateForRepository(@NotNull HasLicenseType license) {
        this.initialized = true;
        // Without a commercial license the standard view is replaced by the log view.
        if (this.getWindowType() == ViewMode.standard && !license.getType().isCommercial()) {
            this.setWindowType(ViewMode.log);
        }
    }

    @NotNull
    public ViewMode getWindowType() {
        Assertions.assertTrue(this.initialized);
        String windowTypeString = this.windowTypeSetting.getValue();
        if ("std".equals(windowTypeString)) {
            return ViewMode.standard;
        } else {
            // Any stored string other than "std" or "log" falls back to the wt view.
            return "log".equals(windowTypeString) ? ViewMode.log : ViewMode.wt;
        }
    }

    public void setWindowType(@NotNull ViewMode windowType) {
        this.windowTypeSetting.setValue(windowType == ViewMode.standard ? "std" : (windowType == ViewMode.log ? "log" : "wt"));
    }

    public int getRecentCount() {
        // The result is kept within 0 to 2; for example, a stored 5 reads as 2 and -1 as 0.
        return RangeUtils.clamp(0, this.reopenLastRepos.getValue(), 2);
    }

    public void setRecentCount(int count) {
        this.reopenLastRepos.setValue(count);
    }

    public boolean isShowWelcomeDialog() {
        return this.showWelcome.get();
    }

    public void setShowWelcomeDialog(boolean show) {
        this.showWelcome.set(show);
    }
}
