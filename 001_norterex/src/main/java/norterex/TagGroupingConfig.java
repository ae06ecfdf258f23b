/*
 * Holds two ordered lists of RefPatterns, group patterns and single patterns, and reads and writes
 * them as the groups and singles options of the taggrouping section of a repository config.
 * Reading through fromConfig also migrates an older refmapping section, copying its values over
 * and removing them. Lookups walk a list in order and report the first pattern that matches a ref,
 * with its index for groups. EMPTY is the shared instance returned when nothing is stored, which
 * GroupConfigDetector compares by reference.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p/>
 * Per repository configuration of the {@code taggrouping} options.
 */
public class TagGroupingConfig {
    /**
     * Returned rather than rebuilt when nothing is stored, so identity with EMPTY tells apart an
     * unconfigured repository from a stored but empty config.
     */
    public static final TagGroupingConfig EMPTY = new TagGroupingConfig(Collections.emptyList(), Collections.emptyList());
    private static final Logger2 LOG = Log.getLogger("deepgit.ref.mapping");

    private final List<RefPattern> groupPatterns;

    private final List<RefPattern> singlePatterns;

    /**
     * Compares pattern texts list by list and in order, so the same patterns in another order are
     * not the same.
     */
    public static boolean sameAs(@NotNull TagGroupingConfig a, @NotNull TagGroupingConfig b) {
        return Objects.equals(toStrings(a.groupPatterns), toStrings(b.groupPatterns)) && Objects.equals(toStrings(a.singlePatterns), toStrings(b.singlePatterns));
    }

    @NotNull
    public static TagGroupingConfig fromRepository(@NotNull GitRepository repository) {
        WritableConfig config = repository.getConfig();
        // The reload callback is run only by fromConfig after it migrated an old section; load
        // failures are logged as warnings, not thrown.
        return fromConfig(config, () -> {
            try {
                config.load();
            } catch (GitConfigException ex) {
                LOG.warn(ex.getMessage(), ex);
            }
        });
    }

    @NotNull
    public static TagGroupingConfig fromConfig(@NotNull WritableConfig config, @NotNull Runnable configReload) {
        boolean newconfig = config.hasOption("taggrouping", null);
        boolean oldconfig = config.hasOption("refmapping", null);
        if (!newconfig && !oldconfig) {
            TagGroupingConfig tagGroupingConfig = EMPTY;
            return tagGroupingConfig;
        }
        String group = config.getValue("taggrouping", null, "groups");
        String single = config.getValue("taggrouping", null, "singles");
        // Migration happens only when the new section is missing; with both sections present the
        // old one is ignored.
        if (!newconfig && group == null && single == null) {
            // migrate the old 'refmapping' section to 'taggrouping'
            String group2 = config.getValue("refmapping", null, "groups");
            String single2 = config.getValue("refmapping", null, "singles");
            if (group2 == null && single2 == null) {
                LOG.info("Removing empty old config for " + config.getPath());
            } else {
                LOG.info("Converting config for " + config.getPath() + " from 'refmapping' to 'taggrouping'");
                if (group2 != null) {
                    config.setValue("taggrouping", null, "groups", group2);
                }
                if (single2 != null) {
                    config.setValue("taggrouping", null, "singles", single2);
                }
            }
            // Old values are removed even when they were empty, and the old section itself only
            // when no other option remains in it.
            config.unsetValue("refmapping", null, "groups");
            config.unsetValue("refmapping", null, "singles");
            if (!config.hasOption("refmapping", null)) {
                config.unset("refmapping", null);
            }
            // Reload after the edits; for fromRepository this calls load on the same config.
            configReload.run();
            if (group2 == null && single2 == null) {
                TagGroupingConfig tagGroupingConfig2 = EMPTY;
                return tagGroupingConfig2;
            }
            group = group2;
            single = single2;
        }
        // Unparseable values become empty lists via parsePatterns.
        return new TagGroupingConfig(parsePatterns(group), parsePatterns(single));
    }

    @NotNull
    public static TagGroupingConfig fromReadOnlyConfig(@NotNull Config config) {
        // Reads only the taggrouping section: no migration and no EMPTY shortcut, so the result is
        // always a new instance.
        String groups = config.getValue("taggrouping", null, "groups");
        String singles = config.getValue("taggrouping", null, "singles");
        return new TagGroupingConfig(parsePatterns(groups), parsePatterns(singles));
    }

    public static void save(@NotNull GitRepository repository, @NotNull TagGroupingConfig config) throws SourceException {
        WritableConfig c = repository.getConfig();
        // force writes both options even when a list is empty; load then re-reads the config.
        saveTo(c, config, true);
        c.load();
    }

    public static void saveTo(@NotNull WritableConfig config, @NotNull TagGroupingConfig tgConfig, boolean force) {
        // The non-short-circuit | makes both lists get written; with || a written groups list
        // would skip singles.
        boolean modified = false | saveList(config, "groups", tgConfig.groupPatterns, force) | saveList(config, "singles", tgConfig.singlePatterns, force);
        // Only unforced saves clean up: if both lists were blank and no option remains, the empty
        // section is removed.
        if (!modified && !force && !config.hasOption("taggrouping", null)) {
            config.unset("taggrouping", null);
        }
    }

    public static TagGroupingConfig of(List<RefPattern> groupPatterns, List<RefPattern> singlePatterns) {
        return new TagGroupingConfig(groupPatterns, singlePatterns);
    }

    @NotNull
    public static List<RefPattern> parsePatterns(@Nullable String config) {
        List<RefPattern> list;
        try {
            // On IOException the bad value is logged and an empty list returned, so one malformed
            // option does not stop the config from loading.
            list = RefPattern.parseList(config);
        } catch (IOException ioe) {
            LOG.error("Invalid taggrouping group pattern '" + config + "': " + ioe.getMessage());
            list = Collections.emptyList();
        }
        List<RefPattern> result = list;
        return result;
    }

    public static boolean matchesAny(@NotNull CommitRef3 ref, @NotNull TagGroupingConfig pattern) {
        // Group patterns are tried first; singles only when no group matches.
        return pattern.findGroup(ref) != null || pattern.matchesSingle(ref);
    }

    private TagGroupingConfig(List<RefPattern> groupPatterns, List<RefPattern> singlePatterns) {
        this.groupPatterns = groupPatterns;
        this.singlePatterns = singlePatterns;
    }

    @Override
    public String toString() {
        return "groupPatterns=" + this.groupPatterns + ";singlePatterns=" + this.singlePatterns;
    }

    @NotNull
    public RefPattern getGroup(int groupId) {
        // groupId is the index reported by findGroup; List.get throws IndexOutOfBoundsException
        // outside 0 to size-1.
        RefPattern refPattern = this.groupPatterns.get(groupId);
        return refPattern;
    }

    @Nullable
    public Pair<RefPattern, Integer> findGroup(@NotNull CommitRef3 ref) {
        // Earlier patterns take precedence: a ref matching groups 0 and 2 is reported as group 0.
        return firstMatch(ref, this.groupPatterns);
    }

    public boolean matchesSingle(@NotNull CommitRef3 ref) {
        return firstMatch(ref, this.singlePatterns) != null;
    }

    public List<RefPattern> getGroupPatterns() {
        // Read-only views over the stored lists, not copies.
        return Collections.unmodifiableList(this.groupPatterns);
    }

    public List<RefPattern> getSinglePatterns() {
        return Collections.unmodifiableList(this.singlePatterns);
    }

    public boolean hasPatterns() {
        return !this.groupPatterns.isEmpty() || !this.singlePatterns.isEmpty();
    }

    private static boolean saveList(@NotNull WritableConfig config, @NotNull String option, @NotNull List<RefPattern> patterns, boolean force) {
        String patternString = RefPattern.join(patterns);
        // Unforced, a blank joined string removes the option and returns false; forced, even a
        // blank string is written.
        if (!force && patternString.isBlank()) {
            config.unsetValue("taggrouping", null, option);
            return false;
        }
        config.setValue("taggrouping", null, option, patternString);
        return true;
    }

    private static List<String> toStrings(@NotNull List<RefPattern> patterns) {
        return (List) patterns.stream().map(pattern -> {
            return pattern.getPatternText();
        }).collect(Collectors.toList());
    }

    @Nullable
    private static Pair<RefPattern, Integer> firstMatch(@NotNull CommitRef3 ref, @NotNull List<RefPattern> patterns) {
        // Returns the pattern with its index so getGroup can look it up again; null when nothing
        // matches, including for an empty list.
        for (int group = 0; group < patterns.size(); group++) {
            RefPattern pattern = patterns.get(group);
            if (RefGroup.matches3(ref, pattern)) {
                return new Pair<>(pattern, Integer.valueOf(group));
            }
        }
        return null;
    }
}
