/*
 * Detects a tag-grouping configuration from a repository's tags and saves it through a
 * ConfigSaver. detectAndConfigure schedules work on a RepositoryHandle: if the repository has no
 * configuration yet, suggest scores three version-like regexes and a common literal prefix against
 * the tag list and keeps the best-scoring candidate. The scheduled work does no saving itself; it
 * returns a follow-up task that passes the configurer, the description and the config to the
 * handle's saveConfig. createSaver and createNotifyingSaver build the two savers; the second also
 * publishes a TagGroupingDetectedNotification after saving.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p/>
 * Logic to detect the group configuration from the repository tags.
 *
 * <p/>
 * Appropriate configurations are determined in {@link #suggest(List, int, int)},
 * which is called from the respective convenience entry points.
 */
public class GroupConfigDetector {
    private static final Logger2 LOG = Log.getLogger("deepgit.model.groupConfig.detection");

    @NotNull
    static final Pattern numericPattern = Pattern.compile("\\d*(\\.[\\d]+)*");

    @NotNull
    static final Pattern suffixPattern = Pattern.compile("\\d*(\\.[\\d]+)*[a-zA-Z]{0,2}");

    @NotNull
    static final Pattern separatorPattern = Pattern.compile("\\d*(\\.[\\d]+)*[\\.\\-\\_][a-zA-Z\\d]*");

    public static void detectAndConfigure(@NotNull final RepositoryHandle handle, @NotNull final ConfigSaver configurer) {
        RepoPaths mirror = handle.getRepository();
        // The root path only labels log lines; "<null>" is used when the handle has no RepoPaths.
        final String repoName = mirror != null ? mirror.getRootPath().toString() : "<null>";
        LOG.debug(repoName + ": check repository configuration");
        handle.schedule((repository, cancelled) -> {
            try {
                TagGroupingConfig grouping = TagGroupingConfig.fromRepository(repository);
                // Reference comparison: only the shared EMPTY instance counts as unconfigured, so
                // a config read back with empty pattern lists is a different object and stops
                // detection.
                if (grouping != TagGroupingConfig.EMPTY) {
                    LOG.debug(repoName + ": existing configuration detected: " + grouping);
                    return null;
                }
                // A candidate needs at least 100 supporting tags; the prefix search starts at
                // length 1.
                Pair<TagGroupingConfig, String> suggestion = suggest(Repository4.listTags(Repository4.read(repository, true)), 1, 100);
                if (suggestion == null) {
                    LOG.debug(repoName + ": could not detect configuration");
                    // Even when nothing was found, EMPTY is saved; save forces both options to be
                    // written, so the taggrouping options are set afterwards.
                    TagGroupingConfig.save(repository, TagGroupingConfig.EMPTY);
                    return null;
                }
                // Checked only after suggest has finished, so cancelling does not shorten the tag
                // scan; it only suppresses the follow-up save.
                if (cancelled.isRaised()) {
                    LOG.debug(repoName + ": progress stopped");
                    return null;
                }
                String detectedPattern = suggestion.second;
                TagGroupingConfig grouping2 = suggestion.first;
                LOG.debug(repoName + ": configuration detected: " + grouping2);
                // The save is deferred: saveConfig is called only when the returned task runs,
                // with the description from suggest such as "semantic versioning convention".
                return dispatcher -> {
                    handle.saveConfig(configurer, detectedPattern, grouping2);
                };
            } catch (GitException ex) {
                LOG.error(ex.getMessage(), ex);
                // Read failures are logged and then reported through the returned task instead of
                // being thrown from the scheduled work.
                return dispatcher2 -> {
                    ExceptionReporter.report(ex, false, dispatcher2);
                };
            }
        });
    }

    @NotNull
    public static ConfigSaver createSaver() {
        ConfigSaver r = (repository, config, name) -> {
            try {
                TagGroupingConfig.save(repository, config);
                return null;
            } catch (GitException ex) {
                LOG.error(ex.getMessage(), ex);
                return dispatcher -> {
                    ExceptionReporter.report(ex, false, dispatcher);
                };
            }
        };
        return r;
    }

    @NotNull
    public static ConfigSaver createNotifyingSaver(@NotNull NotificationHandler handler, @Nullable Dispatcher dispatcher, @NotNull String id, @NotNull RepositoryHandle configuration) {
        // pattern is the description from suggest, e.g. "prefix 'v'"; it goes into the
        // notification text and becomes its patternName, while id becomes the configLink and the
        // handle the configurer.
        ConfigSaver r = (repository, config, pattern) -> {
            try {
                TagGroupingConfig.save(repository, config);
                // The notification is published only when the save succeeded, and only once the
                // returned task runs.
                return dispatcher2 -> {
                    handler.publish(new TagGroupingDetectedNotification("taggrouping-config-auto-detected", null, TagGroupingNames.getFeatureName() + " auto-configured for the " + pattern + ".", Severity.INFO, dispatcher, true, handler, pattern, id, configuration));
                };
            } catch (GitException ex) {
                LOG.error(ex.getMessage(), ex);
                return dispatcher3 -> {
                    ExceptionReporter.report(ex, false, dispatcher3);
                };
            }
        };
        return r;
    }

    @NotNull
    public static String tagRegex(Pattern pattern) {
        // E.g. numericPattern yields refs/tags/(?<name>\d*(\.[\d]+)*), so the whole tag name after
        // refs/tags/ is captured as name.
        String concat = "refs/tags/(?<name>" + pattern.pattern() + ")";
        return concat;
    }

    @Nullable
    static Pair<TagGroupingConfig, String> suggest(List<CommitRef3> tags, int startLength, int minMatches) {
        LOG.debug("Computing suggestions for " + tags.size() + " tags, minPrefixLength=" + startLength + ", minMatchCount=" + minMatches);
        if (LOG.isTraceEnabled()) {
            for (CommitRef3 ref : tags) {
                LOG.trace("  tag: " + ref);
            }
        }
        int score = 0;
        RefPattern result = null;
        String detectedPattern = null;
        List<CacheKey> patterns = new ArrayList<>();
        patterns.add(suggestByPattern(tags, minMatches, numericPattern));
        patterns.add(suggestByPattern(tags, minMatches, suffixPattern));
        patterns.add(suggestByPattern(tags, minMatches, separatorPattern));
        patterns.add(suggestByPrefix(tags, startLength, minMatches));
        for (CacheKey<RefPattern, Integer, String> support : patterns) {
            if (support == null) {
                continue;
            } else {
                RefPattern p = support.first;
                int s = support.second.intValue();
                // Strict comparison keeps the earlier candidate on a tie; e.g. if 120 tags match
                // both numericPattern and suffixPattern the numeric one wins, and suffix wins only
                // with extra tags such as 1.2rc.
                if (result == null || score < s) {
                    result = p;
                    score = s;
                    detectedPattern = support.third;
                }
            }
        }
        LOG.debug("Computing suggestions result: " + result);
        // The winner becomes the sole group pattern with no single patterns; null when every
        // candidate was null.
        return result != null ? new Pair<>(TagGroupingConfig.of(Collections.singletonList(result), Collections.emptyList()), detectedPattern) : null;
    }

    @Nullable
    private static CacheKey suggestByPrefix(List<CommitRef3> tags, int startLength, int minCount) {
        String result = null;
        int score = 0;
        int prefixLength = startLength;
        while (true) {
            Map<String, Integer> prefixes = new HashMap<>();
            Map<String, Integer> separated = new HashMap<>();
            Set<String> significant = new HashSet<>();
            boolean hasSeparated = false;
            for (CommitRef3 tag : tags) {
                String name = tag.getNameWithoutRemote();
                if (name.length() <= prefixLength) {
                    continue;
                } else {
                    // Index of the last '/' (char 47), or -1 for names without one; the part up to
                    // it is treated as a directory and never cut inside.
                    int lastSeparator = name.lastIndexOf(47);
                    // A prefix only counts where the cut leaves whole words, e.g. v|1 but not
                    // ve|rsion.
                    if (prefixLength > lastSeparator && isWordBoundary(name, prefixLength)) {
                        String prefix = name.substring(0, prefixLength);
                        int n2 = prefixes.compute(prefix, (s, oldCount) -> {
                            if (oldCount != null) {
                                return Integer.valueOf(oldCount.intValue() + 1);
                            }
                            return 1;
                        }).intValue();
                        if (n2 >= minCount) {
                            significant.add(prefix);
                        }
                    } else {
                        // A cut exactly at the last '/' records the directory part, e.g. rel for
                        // rel/v1, so that several independent directories can be recognised.
                        if (prefixLength == lastSeparator) {
                            String prefix2 = name.substring(0, prefixLength);
                            separated.compute(prefix2, (s2, oldCount2) -> {
                                if (oldCount2 != null) {
                                    return Integer.valueOf(oldCount2.intValue() + 1);
                                }
                                return 1;
                            }).intValue();
                        }
                        // Set for any tag not counted at this length, whether inside its directory
                        // part or mid-word, which forces a longer attempt when no candidate is
                        // found.
                        hasSeparated = true;
                    }
                }
            }
            // Counts directory prefixes with at least minCount tags; e.g. a/1, a/2, b/1, b/2 with
            // minCount 2 give a and b at length 1, so no prefix is suggested.
            int complete = 0;
            for (String key : separated.keySet()) {
                if (separated.get(key).intValue() >= minCount) {
                    complete++;
                }
            }
            // several directory-like prefixes are significant on their own: no single prefix applies
            if (complete >= 2) {
                break;
            }
            String candidate = null;
            int localcount = 0;
            // Sorted iteration with strict < makes ties deterministic: the lexicographically
            // smallest prefix with the top count wins.
            Iterator it = CollectionUtils.sortedNaturalCopy(significant).iterator();
            while (it.hasNext()) {
                String prefix3 = (String) it.next();
                int count = prefixes.get(prefix3).intValue();
                if (candidate == null || localcount < count) {
                    candidate = prefix3;
                    localcount = count;
                }
            }
            // No significant prefix at this length: try a longer one while some tag was not
            // counted, otherwise stop with the best prefix found so far, or with null.
            if (candidate == null) {
                if (hasSeparated) {
                    prefixLength++;
                } else if (result == null) {
                    break;
                } else {
                    // namePrefix copies result up to the first character after the last '/' that
                    // is neither letter nor digit, e.g. rel/v1. gives rel/v1; it is null when that
                    // leaves nothing, as for -x.
                    StringBuilder tempBuilder = new StringBuilder();
                    int lastSlash = result.lastIndexOf(47);
                    for (int i = 0; i < result.length(); i++) {
                        char c = result.charAt(i);
                        if (!Character.isLetterOrDigit(c) && i > lastSlash) {
                            break;
                        }
                        tempBuilder.append(c);
                    }
                    String namePrefix = tempBuilder.length() > 0 ? tempBuilder.toString() : null;
                    StringBuilder tempBuilder2 = new StringBuilder();
                    // Each character that is neither letter, digit nor '-' gets a backslash so the
                    // prefix is matched literally, e.g. v1. becomes v1\. in the regex.
                    for (int i2 = 0; i2 < result.length(); i2++) {
                        char c2 = result.charAt(i2);
                        if (!Character.isLetterOrDigit(c2) && c2 != '-') {
                            tempBuilder2.append("\\");
                        }
                        tempBuilder2.append(c2);
                    }
                    // The rest of the tag after the prefix is captured as name; the score is the
                    // prefix's tag count.
                    return new CacheKey(RefPattern.create(Pattern.compile("refs/tags/" + tempBuilder2.toString() + "(?<name>.*)"), namePrefix), score, "prefix '" + result + "'");
                }
            } else if (localcount >= score) {
                result = candidate;
                score = localcount;
                prefixLength++;
            } else {
                prefixLength++;
            }
        }
        return null;
    }

    private static boolean isWordBoundary(String name, int pos) {
        // Needs pos of at least 1 and below the length; suggestByPrefix passes lengths from
        // startLength up and only for longer names.
        if (name.length() <= pos) {
            return false;
        }
        char before = name.charAt(pos - 1);
        char after = name.charAt(pos);
        // True between a letter and a non-letter, between a digit and a non-digit, and after any
        // other character: a1, 1a and -a at 1, but not ab or 12.
        if (Character.isLetter(before)) {
            return !Character.isLetter(after);
        }
        if (Character.isDigit(before)) {
            return !Character.isDigit(after);
        }
        return true;
    }

    @Nullable
    private static CacheKey suggestByPattern(List<CommitRef3> tags, int minCount, Pattern p) {
        int n = 0;
        for (CommitRef3 tag : tags) {
            if (p.matcher(tag.getNameWithoutRemote()).matches()) {
                n++;
            }
        }
        // Counts whole-name matches; at minCount or more the pattern is wrapped by tagRegex and
        // scored by that count.
        return n >= minCount ? new CacheKey(RefPattern.create(Pattern.compile(tagRegex(p)), "version"), Integer.valueOf(n), "semantic versioning convention") : null;
    }
}
