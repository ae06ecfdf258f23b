/*
 * Describes one Git config entry by its section, optional subsection and name, with a string or
 * boolean default, and reads that entry from a Config. String reads fall back to defaultString.
 * Boolean reads go through GitConfig.readBoolean with defaultBoolean. List reads apply no default.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigKey {

    public static final ConfigKey CORE_COMMENT_CHAR = new ConfigKey("core", "commentChar", "#");
    public static final ConfigKey COMMIT_GPG_SIGN = new ConfigKey("commit", "gpgSign");
    public static final ConfigKey COMMIT_TEMPLATE = new ConfigKey("commit", "template");
    public static final ConfigKey GPG_PROGRAM = new ConfigKey("gpg", "program");
    public static final ConfigKey GUI_ENCODING = new ConfigKey("gui", "encoding");
    public static final ConfigKey GUI_PRUNE_DURING_FETCH = new ConfigKey("gui", "pruneduringfetch", true);
    public static final ConfigKey USER_NAME = new ConfigKey("user", "name");
    public static final ConfigKey USER_EMAIL = new ConfigKey("user", "email");
    public static final ConfigKey USER_SIGNING_KEY = new ConfigKey("user", "signingKey");
    public static final ConfigKey PULL_REBASE = new ConfigKey("pull", "rebase");
    public static final ConfigKey PUSH_RECURSE_SUBMODULES = new ConfigKey("push", "recurseSubmodules", "check");
    /**
     * Constants built with four arguments carry a subsection, so this entry lives at
     * norterex.fetch.tags; the submodule and gui constants below use the same layout.
     */
    public static final ConfigKey NORTEREX_FETCH_TAGS = new ConfigKey("norterex", "fetch", "tags", false);
    public static final ConfigKey SUBMODULE_RECURSE = new ConfigKey("submodule", "recurse", true);
    public static final ConfigKey NORTEREX_SUBMODULE_INIT_NEW = new ConfigKey("norterex", "submodule", "initializenew", true);
    public static final ConfigKey NORTEREX_SUBMODULE_UPDATE = new ConfigKey("norterex", "submodule", "update", true);
    public static final ConfigKey NORTEREX_SUBMODULE_FETCH_ALWAYS = new ConfigKey("norterex", "submodule", "fetchalways", false);
    /**
     * A non-null string default lets getStringValue return it when the entry is unset, instead of
     * failing in requireNotNull.
     */
    public static final ConfigKey NORTEREX_PREFIX_ADD_BRANCH = new ConfigKey("norterex", "gui", "prefixAddBranch", "");
    public static final ConfigKey NORTEREX_PREFIX_ADD_TEMP_BRANCH = new ConfigKey("norterex", "gui", "prefixAddTempBranch", "");
    public static final ConfigKey NORTEREX_PREFIX_START_FEATURE = new ConfigKey("norterex", "gui", "prefixStartFeature", "");
    public static final ConfigKey NORTEREX_SIGN_OFF = new ConfigKey("norterex", "gui", "signOff", false);

    public static final ConfigKey CREDENTIAL_HELPER = new ConfigKey("credential", "helper", "");
    public static final ConfigKey CREDENTIAL_USE_HTTP_PATH = new ConfigKey("credential", "useHttpPath", false);

    public final String section;
    public final String subsection;
    public final String name;
    /**
     * Only one default matters per key: the string-default constructors leave this false, and the
     * boolean-default constructors leave defaultString null.
     */
    public final boolean defaultBoolean;
    public final String defaultString;

    /**
     * Two-argument keys such as USER_NAME get a boolean default of false and no string default, so
     * getStringValue fails on them when the entry is unset.
     */
    private ConfigKey(String section, String name) {
        this(section, name, false);
    }

    private ConfigKey(String section, String name, boolean defaultValue) {
        this(section, null, name, defaultValue);
    }

    private ConfigKey(String section, String name, String defaultValue) {
        this(section, null, name, defaultValue);
    }

    private ConfigKey(String section, @Nullable String subsection, String name, boolean defaultValue) {
        this.section = section;
        this.subsection = subsection;
        this.name = name;
        this.defaultBoolean = defaultValue;
        defaultString = null;
    }

    private ConfigKey(String section, @Nullable String subsection, String name, String defaultValue) {
        Assertions.assertTrue(!name.contains("."));
        this.section = section;
        this.subsection = subsection;
        this.name = name;
        this.defaultString = defaultValue;
        defaultBoolean = false;
    }

    @Nullable
    public String getValue(@Nullable Config config) {
        // A null config and a missing entry both yield defaultString, which is null for
        // boolean-default keys.
        String value = config != null ? config.getValue(section, subsection, name) : null;
        return value != null ? value : defaultString;
    }

    @NotNull
    public String getStringValue(@Nullable Config config) {
        // Fails when neither the config nor defaultString supplies a value, for example USER_EMAIL
        // with no user.email set.
        return Assertions.requireNotNull(getValue(config));
    }

    public boolean getBooleanValue(@NotNull Config config) {
        // When the entry is absent or unparsable, readBoolean returns defaultBoolean boxed from a
        // primitive, which is non-null, so this check holds.
        return Assertions.requireNotNull(GitConfig.readBoolean(section, subsection, name, defaultBoolean, config));
    }

    @NotNull
    public List getValues(@Nullable Config config, @NotNull ConfigFormat format) {
        // A null config gives an empty immutable list; otherwise the result is every value of the
        // entry in the given format, with no default applied.
        if (config == null) return List.of();
        return Arrays.asList(config.getAllValues(section, subsection, name, format));
    }
}
