/*
 * Loads a repository's local config, a side file named norterex.config, and a combined view
 * layered on the shared system/global config, then offers typed reads and writes over them by
 * scope. On the first load it moves the side file's settings into the local config under a
 * "norterex" section. A GitException or GitConfigException during loading yields a fallback
 * instance backed only by the shared config. Writes at LOCAL scope are mirrored into the combined
 * view, while GLOBAL writes set a flag that save() consults. Setters compare the new value with
 * the current combined value and the shared value to decide whether to keep or drop a local
 * override.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides convinient access to Git configuration settings
 * of a repository.
 */
public final class GitConfig implements ConfigSource {

    private static final Logger2 log = Log.getLogger("norterex.config");

    @NotNull
    public static GitConfig forRepository(@NotNull Repository6 repo) {
        return forPath(repo.getDirectory(), repo.getFileSystem(), true);
    }

    @NotNull
    public static GitConfig forRepository(@NotNull GitRepository repo) {
        return forPath(repo.getWorkTreeOrGitDir(), repo.getOptions(), true);
    }

    @NotNull
    public static GitConfig forPath(Path path, ConfigContext context) {
        return forPath(path, context, true);
    }

    @NotNull
    public static GitConfig forPath(Path path, ConfigContext context, boolean useCache) {
        return load(GitRepository.findWorkingTree(path, context), context, useCache);
    }

    @NotNull
    public static GitConfig load(Path path, ConfigContext context) {
        return load(path, context, true);
    }

    @NotNull
    private static GitConfig load(Path path, ConfigContext context, boolean useCache) {
        // Both files opened below sit in this directory: config for the repository, and
        // norterex.config for the program's own settings.
        Path gitDir = GitRepository.resolveGitDirOrSelf(path, context);
        WritableConfig localConfig = GitRepository.openConfigAt(gitDir.resolve("config"), context);
        WritableConfig norteRexConfig = GitRepository.openConfigAt(gitDir.resolve("norterex.config"), context);

        // the effective config combines the global and the local settings
        WritableConfig systemGlobalConfig = RepositoryCache.acquire(context, useCache);
        WritableConfig effectiveConfig = WritableConfig.openWorktree(systemGlobalConfig, gitDir.resolve("config"), context);
        try {
            // release reloads the configs, which throws GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            RepositoryCache.release(localConfig, useCache);
            RepositoryCache.release(norteRexConfig, useCache);
            RepositoryCache.release(effectiveConfig, useCache);
            RepositoryCache.release(systemGlobalConfig, useCache);
        } catch (GitException ex) {
            log.error(ex.getMessage());
            // The fallback has no local or combined config, so configFor returns the shared config
            // for every scope and getRebaseMode returns null.
            return new GitConfig(null, null, systemGlobalConfig);
        }
        try {
            // The one-time move is guarded by the "meta.converted" flag in norterex.config, so
            // later loads skip it once the flag is written.
            if (!norteRexConfig.getBoolean("meta", "converted", false)) {
                // not converted yet, move the settings of norterex.config into the local config

                if (localConfig.hasSection("norterex")) {
                    log.warn("Config " + localConfig.getPath() + " already contains 'norterex' section");
                } else {
                    // Each entry's section becomes the subsection under "norterex" in the local
                    // config. For example, [submodule] update = false becomes
                    // norterex.submodule.update = false. A subsection on the entry is dropped
                    // after the warning.
                    norteRexConfig.forEachEntry((section, subsection, name, value, file) -> {
                        if (subsection != null) {
                            log.warn("Can't convert subsection '" + section + "." + subsection + "' from " + norteRexConfig.getPath());
                        }

                        // values equal to the key's default are not copied
                        String defString = null;
                        // Defaults are matched by name alone, case-insensitively, whatever section
                        // the entry is in.
                        if (ConfigKey.NORTEREX_SUBMODULE_FETCH_ALWAYS.name.equalsIgnoreCase(name)) {
                            defString = "false";
                        } else if (ConfigKey.NORTEREX_SUBMODULE_UPDATE.name.equalsIgnoreCase(name)) {
                            defString = "true";
                        } else if (ConfigKey.NORTEREX_SUBMODULE_INIT_NEW.name.equalsIgnoreCase(name)) {
                            defString = "true";
                        }
                        // Example: update = true equals defString "true" and is skipped. A name
                        // with no listed default has defString null, so any non-null value for it
                        // is copied.
                        if (!Objects.equals(value, defString)) {
                            if (value != null) {
                                localConfig.setValue("norterex", section, name, value);
                                // The change also goes to the combined config, so this instance
                                // reads it without reloading.
                                effectiveConfig.setValue("norterex", section, name, value);
                            } else {
                                localConfig.unsetValue("norterex", section, name);
                                effectiveConfig.unsetValue("norterex", section, name);
                            }
                        }
                    });
                }
                // The flag is set even when the local config already had a "norterex" section, so
                // a failed or skipped move is not repeated.
                norteRexConfig.setEntry("meta", null, "converted", true);

                localConfig.load();
                norteRexConfig.load();
            }
        } catch (GitConfigException e) {
            log.error(e.getMessage());
            // Same fallback as above: every scope resolves to the shared config.
            return new GitConfig(null, null, systemGlobalConfig);
        }

        return new GitConfig(localConfig, effectiveConfig, systemGlobalConfig);
    }

    @Nullable
    static Boolean readBoolean(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean defaultValue, @NotNull Config config) {
        if (!config.hasValue(section, subsection, name)) return defaultValue;
        try {
            return config.getBoolean(section, subsection, name, false);
        } catch (GitConfigException ex) {
            // an unparsable value falls back to the default
        }
        return defaultValue;
    }

    /**
     * Null only in load's fallback instances.
     */
    private final WritableConfig localConfig;
    /**
     * Holds the constructor's third argument, which load passes as the shared system/global
     * config. configFor returns it for GLOBAL, and for every scope when either other field is
     * null.
     */
    private final WritableConfig effectiveConfig;
    /**
     * Holds the constructor's second argument, which load passes as the combined worktree config;
     * configFor returns it for EFFECTIVE.
     */
    private final WritableConfig globalConfig;

    /**
     * Set by every GLOBAL write and never cleared; save() reads it.
     */
    private boolean globalChanged;

    private GitConfig(@Nullable WritableConfig localConfig, @Nullable WritableConfig globalConfig, @NotNull WritableConfig effectiveConfig) {
        this.localConfig = localConfig;
        this.globalConfig = globalConfig;
        this.effectiveConfig = effectiveConfig;
    }

    @Nullable
    public String getValue(ConfigKey key) {
        return key.getValue(configFor(ConfigScope.EFFECTIVE));
    }

    public void setValue(ConfigKey key, @Nullable String value) {
        WritableConfig lc = configFor(ConfigScope.LOCAL);
        WritableConfig gc = configFor(ConfigScope.GLOBAL);
        WritableConfig ec = configFor(ConfigScope.EFFECTIVE);

        String oldValue = ec.getValue(key.section, key.subsection, key.name);
        // isGlobal is true when the shared value differs from the new one, so a local entry is
        // written. When they match, the local entry is removed and only the combined view gets the
        // value.
        boolean isGlobal = !Objects.equals(gc.getValue(key.section, key.subsection, key.name), value);
        // Example: shared user.name "A", local "B", setValue("A"). The old value "B" differs and
        // isGlobal is false, so the local entry is removed and the combined config gets "A".
        if (Objects.equals(oldValue, value)) return;
        if (isGlobal) {
            writeOrRemove(lc, key.section, key.subsection, key.name, StringUtils.nullToEmpty(value));
            writeOrRemove(ec, key.section, key.subsection, key.name, value);
        } else {
            writeOrRemove(lc, key.section, key.subsection, key.name, (String) null);
            writeOrRemove(ec, key.section, key.subsection, key.name, value);
        }
    }

    public boolean isEnabled(ConfigKey key) {
        return key.getBooleanValue(configFor(ConfigScope.EFFECTIVE));
    }

    public void setBoolean(ConfigKey key, boolean value) {
        boolean oldValue = isEnabled(key);
        // The shared value is read with the key's default, so an unset shared entry counts as that
        // default.
        boolean isGlobal = Assertions.requireNotNull(readBooleanScoped(key.section, key.subsection, key.name, key.defaultBoolean, ConfigScope.GLOBAL));
        if (oldValue == value) return;
        // The last argument is true when the shared value already equals the target. Example:
        // default false, shared unset, local true, setBoolean(false). The old value is true and
        // the shared value reads false, so the local entry is removed and false is written at
        // GLOBAL scope.
        writeBoolean(key.section, key.subsection, key.name, value, Objects.equals(isGlobal, value));
    }

    @NotNull
    public List getList(ConfigKey key, ConfigFormat format) {
        // Reads at LOCAL scope only, so values set only in the shared config are not returned; in
        // a fallback instance LOCAL resolves to the shared config.
        Config config = configFor(ConfigScope.LOCAL);
        List list = key.getValues(config, format);
        return list;
    }

    public void setList(ConfigKey key, @NotNull List list) {
        WritableConfig lc = configFor(ConfigScope.LOCAL);
        WritableConfig gc = configFor(ConfigScope.GLOBAL);
        WritableConfig ec = configFor(ConfigScope.EFFECTIVE);

        List oldValues = Arrays.asList(ec.getAllValues(key.section, key.subsection, key.name, ConfigFormat.legacy));
        List newValues = list;
        // Works like setValue but compares legacy-format lists with List.equals, so order and
        // duplicates count: a shared [a, b] against a new [b, a] differs and is written locally.
        boolean globalLevel = !Objects.equals(Arrays.asList(gc.getAllValues(key.section, key.subsection, key.name, ConfigFormat.legacy)), newValues);
        if (Objects.equals(oldValues, newValues)) return;
        if (globalLevel) {
            writeOrRemove(lc, key.section, key.subsection, key.name, newValues);
            writeOrRemove(ec, key.section, key.subsection, key.name, newValues);
        } else {
            // An empty list removes the local entry through writeOrRemove.
            writeOrRemove(lc, key.section, key.subsection, key.name, List.of());
            writeOrRemove(ec, key.section, key.subsection, key.name, newValues);
        }
    }

    /**
     * save() only calls load() on the configs; whether that writes or rereads depends on
     * WritableConfig. The config reached through the global scope is reloaded only when a GLOBAL
     * write happened.
     */
    public void save() throws SourceException {
        if (localConfig == null) {
            // Fallback instance: the shared config is the only one.
            effectiveConfig.load();
        } else {
            localConfig.load();
            if (globalChanged) {
                effectiveConfig.load();
            }
        }
    }

    @Nullable
    public String getGlobalValue(ConfigKey key) {
        WritableConfig cfg = configFor(ConfigScope.GLOBAL);
        // Looks up section.name with no subsection, whatever key.subsection is.
        return cfg.getValue(key.section, null, key.name);
    }

    @Nullable
    public String getEol() {
        return configFor(ConfigScope.EFFECTIVE).getValue("core", null, "eol");
    }

    public boolean isIgnoreCase() {
        try {
            // A value getBoolean cannot parse reads as false, the same as an absent one.
            return configFor(ConfigScope.EFFECTIVE).getBoolean("core", null, "ignorecase", false);
        } catch (GitConfigException ex) {
            // ignore
        }
        return false;
    }

    @NotNull
    public AutoCrlfMode getLineEndings() {
        try {
            // A value that fromConfig rejects with IllegalArgumentException reads as FALSE.
            return AutoCrlfMode.fromConfig(configFor(ConfigScope.EFFECTIVE));
        } catch (IllegalArgumentException ex) {
            return AutoCrlfMode.FALSE;
        }
    }

    @Nullable
    public IntegrationType getRebaseMode(@Nullable CommitRef3 branch, @Nullable CommitRef3 upstream) {
        // Fallback instances report no mode; getRebaseModeOrDefault turns that into MERGE_COMMIT.
        if (localConfig == null) return null;

        Config lc = Assertions.requireNotNull(localConfig);
        // Precedence: branch.<name>.rebase, then pull.rebase, then branch.autosetuprebase, all
        // from the local config; after those, pull.rebase from the shared config.
        if (branch != null) {
            // Only the exact text "true" counts here; any other branch value falls through to
            // pull.rebase.
            if (lc.hasOption("branch", branch.getNameWithoutRemote())
                    && "true".equals(lc.getValue("branch", branch.getNameWithoutRemote(), "rebase"))) {
                return IntegrationType.REBASE;
            }
        }
        IntegrationType pullRebase = parseRebaseMode(lc);
        if (pullRebase != null) {
            return pullRebase;
        }
        String autosetup = lc.getValue("branch", null, "autosetuprebase");
        if (autosetup != null) {
            // Once autosetuprebase is present, its value decides. "always" gives REBASE, "local"
            // gives REBASE when upstream is null or isBranch, and "true" gives REBASE when
            // upstream is null or hasRemote. Every other outcome, including "never" and "remote",
            // ends in getFetchMergeMode.
            switch (autosetup) {
                case "never":
                default:
                    break;
                case "local":
                    if (upstream == null || upstream.isBranch()) {
                        return IntegrationType.REBASE;
                    }
                    break;
                case "remote":
                    break;
                case "always":
                    return IntegrationType.REBASE;
                case "true":
                    if (upstream == null || upstream.hasRemote()) {
                        return IntegrationType.REBASE;
                    }
                    break;
            }
            return getFetchMergeMode();
        }
        // Reads the effectiveConfig field directly, which is the same config configFor returns for
        // GLOBAL.
        return parseRebaseMode(effectiveConfig);
    }

    public boolean isFetchTags() {
        return isEnabled(ConfigKey.NORTEREX_FETCH_TAGS);
    }

    public void setFetchTags(boolean value) {
        // Written at LOCAL scope and mirrored into the combined config.
        writeBooleanScoped(ConfigKey.NORTEREX_FETCH_TAGS.section, ConfigKey.NORTEREX_FETCH_TAGS.subsection, ConfigKey.NORTEREX_FETCH_TAGS.name, value, ConfigScope.LOCAL);
    }

    @NotNull
    public IntegrationType getRebaseModeOrDefault(@Nullable CommitRef3 branch, @Nullable CommitRef3 upstream) {
        IntegrationType type = getRebaseMode(branch, upstream);
        return type != null ? type : IntegrationType.MERGE_COMMIT;
    }

    public void setPullRebase(boolean value, ConfigScope scope) {
        String oldConfig = readValue("pull", null, "rebase", ConfigScope.EFFECTIVE);
        String autoSetupRebase = readValue("branch", null, "autosetuprebase", ConfigScope.EFFECTIVE);
        // setUp is true when enabling while the combined pull.rebase already reads "true" or
        // "preserve". The write is skipped only then, and only without autosetuprebase, so an
        // existing "preserve" is kept. scope must be LOCAL or GLOBAL, as writeBooleanScoped
        // asserts.
        boolean setUp = value && ("true".equals(oldConfig) || "preserve".equals(oldConfig));
        if (!setUp || autoSetupRebase != null) {
            writeBooleanScoped("pull", null, "rebase", value, scope);
        }
    }

    @Nullable
    public Boolean getWarning(String key) {
        // Entries live at norterex.warning.<key>; an unset or unparsable entry reads as true.
        return readBooleanScoped("norterex", "warning", key, true, ConfigScope.EFFECTIVE);
    }

    public void setWarning(String key, boolean shown) {
        writeBooleanScoped("norterex", "warning", key, shown, ConfigScope.LOCAL);
    }

    public IntegrationType getFetchMergeMode() {
        Boolean noCommit = readBooleanScoped("norterex", "fetch", "merge-nocommit", null, ConfigScope.EFFECTIVE);
        if (noCommit != null) {
            // An explicit merge-nocommit entry wins: true gives MERGE, false gives MERGE_COMMIT.
            return noCommit ? IntegrationType.MERGE : IntegrationType.MERGE_COMMIT;
        }
        String pullMode = readValue("norterex", "fetch", "pull", ConfigScope.LOCAL);
        // Otherwise the local norterex.fetch.pull name decides: REBASE or MERGE_COMMIT give
        // MERGE_COMMIT, and anything else, including an absent entry, gives MERGE.
        IntegrationType mode = pullMode != null ? FieldConstants.findByName(pullMode, IntegrationType.class) : null;
        if (mode == IntegrationType.REBASE || mode == IntegrationType.MERGE_COMMIT) {
            return IntegrationType.MERGE_COMMIT;
        }
        return IntegrationType.MERGE;
    }

    @Nullable
    public CommitRef3 getFinishRef() {
        String ref = readValue("norterex", "rebase", "finish-ref", ConfigScope.LOCAL);
        return ref != null ? CommitRef3.fromName(ref) : null;
    }

    public void setFinishRef(@Nullable CommitRef3 ref) {
        // Stored as the ref's full name and read back through fromName; null removes the entry.
        writeValue("norterex", "rebase", "finish-ref", ref != null ? ref.getFullName() : null, ConfigScope.LOCAL);
    }

    public void setBranchRebase(@NotNull CommitRef3 branch, @Nullable Boolean value) {
        // A null value removes branch.<name>.rebase, and removes the branch subsection too once
        // nothing is left in it.
        writeBooleanScoped("branch", branch.getNameWithoutRemote(), "rebase", value, ConfigScope.LOCAL);
    }

    public Config getEffectiveConfig() {
        return configFor(ConfigScope.EFFECTIVE);
    }

    public WritableConfig getLocalConfig() {
        return configFor(ConfigScope.LOCAL);
    }

    @NotNull
    private WritableConfig configFor(@NotNull ConfigScope scope) {
        // If either localConfig or globalConfig is null, as in load's fallback, every scope
        // resolves to the effectiveConfig field.
        if (localConfig == null || globalConfig == null || scope == ConfigScope.GLOBAL) {
            return effectiveConfig;
        }
        WritableConfig value = scope == ConfigScope.LOCAL ? localConfig : globalConfig;
        return value;
    }

    @Nullable
    private String readValue(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigScope scope) {
        return configFor(scope).getValue(section, subsection, name);
    }

    private void writeValue(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable String value, @NotNull ConfigScope scope) {
        Assertions.assertTrue(scope == ConfigScope.LOCAL || scope == ConfigScope.GLOBAL);
        WritableConfig config = configFor(scope);
        writeOrRemove(config, section, subsection, name, value);
        // A LOCAL write is repeated on the combined config so reads see it before any reload; a
        // GLOBAL write only sets globalChanged for save().
        if (scope == ConfigScope.LOCAL) {
            config = configFor(ConfigScope.EFFECTIVE);
            writeOrRemove(config, section, subsection, name, value);
        }
        globalChanged |= scope == ConfigScope.GLOBAL;
    }

    @Nullable
    private Boolean readBooleanScoped(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean defaultValue, @NotNull ConfigScope scope) {
        return readBoolean(section, subsection, name, defaultValue, configFor(scope));
    }

    private void writeBoolean(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean value, boolean globalChanged) {
        // The parameter shadows the field. True means the shared value already equals the target,
        // so the local override is removed and the value is written at GLOBAL scope, which sets
        // the field.
        if (!globalChanged) {
            writeBooleanScoped(section, subsection, name, value, ConfigScope.LOCAL);
        } else {
            writeBooleanScoped(section, subsection, name, null, ConfigScope.LOCAL);
            writeBooleanScoped(section, subsection, name, value, ConfigScope.GLOBAL);
        }
    }

    private void writeBooleanScoped(@NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean value, @NotNull ConfigScope scope) {
        Assertions.assertTrue(scope == ConfigScope.LOCAL || scope == ConfigScope.GLOBAL);
        WritableConfig config = configFor(scope);
        writeOrRemove(config, section, subsection, name, value);
        // Same mirroring and flag handling as writeValue, for boolean entries.
        if (scope == ConfigScope.LOCAL) {
            config = configFor(ConfigScope.EFFECTIVE);
            writeOrRemove(config, section, subsection, name, value);
        }
        this.globalChanged |= (scope == ConfigScope.GLOBAL);
    }

    private static void writeOrRemove(@NotNull WritableConfig config, @NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable String value) {
        // A null value removes the entry and then prunes its section; the Boolean overload follows
        // the same rule.
        if (value != null) {
            config.setValue(section, subsection, name, value);
        } else {
            config.unsetValue(section, subsection, name);
            pruneEmptySection(config, section, subsection);
        }
    }

    private static void writeOrRemove(@NotNull WritableConfig config, @NotNull String section, @Nullable String subsection, @NotNull String name, @Nullable Boolean value) {
        if (value != null) {
            config.setEntry(section, subsection, name, value);
        } else {
            config.unsetValue(section, subsection, name);
            pruneEmptySection(config, section, subsection);
        }
    }

    private static void writeOrRemove(@NotNull WritableConfig config, @NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull List list) {
        // An empty list counts as removal.
        if (list.size() >= 1) {
            config.setMultiValues(section, subsection, name, list);
        } else {
            config.unsetValue(section, subsection, name);
            pruneEmptySection(config, section, subsection);
        }
    }

    private static void pruneEmptySection(@NotNull WritableConfig config, @NotNull String section, @Nullable String subsection) {
        // Unsets the section or subsection when hasOption finds nothing left in it, so removing
        // the last entry also removes its section.
        if (!config.hasOption(section, subsection)) {
            config.unset(section, subsection);
        }
    }

    @Nullable
    private static IntegrationType parseRebaseMode(Config gitConfig) {
        String pullRebase = gitConfig.getValue("pull", null, "rebase");
        if (pullRebase == null) return null;
        // Example: "merges" gives REBASE, while "false" or "interactive" gives MERGE_COMMIT; a
        // missing entry returns null above.
        if (Objects.equals("true", pullRebase) || Objects.equals("preserve", pullRebase) || Objects.equals("merges", pullRebase)) {
            return IntegrationType.REBASE;
        }
        return IntegrationType.MERGE_COMMIT;
    }
}
