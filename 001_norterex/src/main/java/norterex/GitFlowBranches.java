/*
 * Decides which branches count as main branches and which as feature branches, and what the
 * feature prefix is, using git-flow settings from the config and the repository's refs. load takes
 * the ref set and passes it through readConfig to create, which uses the first source present: a
 * comma-separated regex list under gitflow.branch.mains, then explicit develop or master branches,
 * then a name-based guess over the refs. The resulting object is immutable and answers queries by
 * running matchesAny over its two rule lists. setMainBranches works in the opposite direction and
 * writes either a develop branch or a pattern back to the config.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitFlowBranches {
  /**
   * Holds the develop branch name in the develop/master case and the raw mains text in the pattern
   * case; it is null after a guess.
   */
  @Nullable
  private final String currentBranch;
  /**
   * Rules used by isFeatureBranch; the constructor asserts that each one is also in
   * mainBranchRules. The list is empty after a guess, so isFeatureBranch then returns false for
   * every branch.
   */
  private final List<BranchMatcher> featureBranchRules;
  private final List<BranchMatcher> mainBranchRules;
  @Nullable
  private final String explicitPrefix;
  /**
   * Prefix in effect: the explicit one, or the value from defaultFeaturePrefix, which may be the
   * empty string.
   */
  @NotNull
  private final String featurePrefix;

  /**
   * Uses the keys of the snapshot's item map as the branch set; throws when a configured mains
   * pattern fails to compile.
   */
  public static GitFlowBranches load(@NotNull RefSnapshot refs, @NotNull Config config, @NotNull ConfigContext context) throws SourceException {
    Set<CommitRef3> branches = refs.getItemMap().keySet();

    return readConfig(branches, config, context);
  }

  public static void setMainBranches(@NotNull String pattern, @NotNull RefSnapshot refs, @NotNull WritableConfig repository) {
    setMainBranch(pattern, refs.getItemMap().keySet(), repository);
  }

  /**
   * Returns null rather than an empty set when any part fails to compile. Only branch-like refs
   * are tested, and a part must match the whole name without remote; e.g. 'main, release/.*'
   * selects release/1.2 and main but not mainline.
   */
  @Nullable
  public static Set<CommitRef3> branchesMatching(@NotNull String pattern, @NotNull RefSnapshot refs) {
    List<BranchMatcher> parsed;

    try {
      parsed = parseMainPatterns(pattern);
    } catch (SourceException e) {
      return null;
    }

    Set<CommitRef3> result = new HashSet<>();

    for (CommitRef3 ref : (Set<CommitRef3>) refs.getItemMap().keySet()) {
      if (!ref.isBranchLike()) {
        continue;
      }

      for (BranchMatcher matcher : parsed) {
        if (matcher.matches(ref.getNameWithoutRemote())) {
          // A ref matched by several parts is still added only once, because result is a set.
          result.add(ref);
        }
      }
    }

    return result;
  }

  /**
   * A value equal to an existing branch name is written as the develop branch and the mains
   * pattern is removed. Otherwise develop is cleared and the value is stored as the mains pattern.
   * E.g. 'main' with a main branch present becomes develop, while 'release/.*' is stored as a
   * pattern.
   */
  static void setMainBranch(@NotNull String main, @NotNull Set<CommitRef3> branches, @NotNull WritableConfig repo) {
    if (containsBranch(main, branches)) {
      GitFlowConfig.writeDevelopBranch(CommitRef3.branchRef(main), repo);
      repo.unsetValue("gitflow", "branch", "mains");
    } else {
      GitFlowConfig.writeDevelopBranch(null, repo);
      repo.setValue("gitflow", "branch", "mains", main);
    }
  }

  /**
   * Reads develop, master, the feature prefix and the mains list, then hands all of them to
   * create, which decides their precedence.
   */
  static GitFlowBranches readConfig(@NotNull Set<CommitRef3> branches, @NotNull Config config, @NotNull ConfigContext context) throws SourceException {
    CommitRef3 develop = GitFlowConfig.readDevelopBranch(config);
    CommitRef3 master = GitFlowConfig.readMasterBranch(config);
    String prefix = GitFlowConfig.readFeaturePrefix(config, true, true);
    String mains = config.getValue("gitflow", "branch", "mains");

    return create(develop, master, prefix, mains, branches, config, context);
  }

  @NotNull
  static GitFlowBranches create(@Nullable CommitRef3 develop, @Nullable CommitRef3 master, @Nullable String prefix, @Nullable String main, @NotNull Set<CommitRef3> branches, @NotNull Config config, @NotNull ConfigContext context) throws SourceException {
    // explicitPrefix keeps the configured value, possibly null, while effectivePrefix always holds
    // a value for the getters.
    String explicitPrefix = prefix;
    String effectivePrefix = prefix != null ? prefix : defaultFeaturePrefix(branches, develop, master);

    // A mains list overrides develop and master. The same parsed list serves as both feature and
    // main rules, which satisfies the constructor's containment assertion, and the mains text is
    // passed as currentBranch.
    if (main != null) {
      List<BranchMatcher> mainMatchers = parseMainPatterns(main);

      return new GitFlowBranches(mainMatchers, mainMatchers, main, explicitPrefix, effectivePrefix);
    }

    if (develop != null || master != null) {
      List<BranchMatcher> mainMatchers = new ArrayList<>();
      List<BranchMatcher> featureMatchers = new ArrayList<>();
      String currentBranch = null;

      // The same develop matcher instance goes into both lists, so the constructor's containsAll
      // holds even by identity; master is added as a main branch only.
      if (develop != null) {
        NameMatcher devMatcher = new NameMatcher(develop.getNameWithoutRemote());
        mainMatchers.add(devMatcher);
        featureMatchers.add(devMatcher);
        currentBranch = develop.getNameWithoutRemote();
      }

      if (master != null) {
        mainMatchers.add(new NameMatcher(master.getNameWithoutRemote()));
      }

      return new GitFlowBranches(featureMatchers, mainMatchers, currentBranch, explicitPrefix, effectivePrefix);
    } else {
      // With no git-flow branches configured, candidate names are guessed: the default branch,
      // plus 'develop', 'development' and 'main' when the config has a path. 'master' is also
      // added when the default branch from a freshly opened WritableConfig differs from this
      // config's default branch.
      CommitRef3 current = Config.getDefaultBranch(config);
      Set<String> checkBranches = new HashSet<>();
      checkBranches.add(current.getNameWithoutRemote());
      Path repoPath = config.getPath();

      if (repoPath != null) {
        if (!Objects.equals(current, Config.getDefaultBranch(WritableConfig.open(repoPath, context)))) {
          checkBranches.add("master");
        }

        checkBranches.add("develop");
        checkBranches.add("development");
        checkBranches.add("main");
      }

      List<BranchMatcher> matchers = new ArrayList<>();
      Set<String> added = new HashSet<>();
      Set<String> uniqueBranches = new HashSet<>();
      Set<String> remoteBranches = new HashSet<>();

      // The first pass keeps refs whose name is a candidate and sorts the remaining names into
      // local and remote sets; added prevents duplicate matchers, so local main and origin/main
      // give a single matcher.
      for (CommitRef3 ref : branches) {
        String branchName = ref.getNameWithoutRemote();

        if (checkBranches.contains(branchName) && added.add(branchName)) {
          matchers.add(new NameMatcher(branchName));
        }

        if (ref.isBranch()) {
          uniqueBranches.add(branchName);
        } else if (ref.hasRemote()) {
          remoteBranches.add(branchName);
        }
      }

      // With remote branches present, only local branches that also exist remotely are taken.
      boolean checkRemote = remoteBranches.size() >= 1;

      // Local names that start with 'feature' or contain '/feature' are skipped. E.g. with local
      // main, local topic and origin/main, topic is dropped because it has no remote counterpart,
      // and main is already present.
      for (String branchName : uniqueBranches) {

        if (branchName.startsWith("feature") || branchName.contains("/feature") || !remoteBranches.contains(branchName) && checkRemote) {
          continue;
        }

        if (added.add(branchName)) {
          matchers.add(new NameMatcher(branchName));
        }
      }

      // Remote-only names are added too, under the same feature filter, so a branch that exists
      // only remotely still counts.
      if (checkRemote) {
        for (String branchName : remoteBranches) {

          if (branchName.startsWith("feature") || branchName.contains("/feature")) {
            continue;
          }

          if (added.add(branchName)) {
            matchers.add(new NameMatcher(branchName));
          }
        }
      }

      // Fallback when every name was filtered out: all ref names are taken, skipping local
      // branches when remotes exist. E.g. a repository whose only ref is local feature/a gets a
      // matcher for feature/a.
      if (matchers.isEmpty()) {
        for (CommitRef3 ref : branches) {
          String branchName = ref.getNameWithoutRemote();

          if (ref.isBranch() && checkRemote) {
            continue;
          }

          if (added.add(branchName)) {
            matchers.add(new NameMatcher(branchName));
          }
        }
      }

      // Reached only when no ref yielded a name; the candidates are sorted so the order does not
      // depend on the hash set.
      if (matchers.isEmpty()) {
        matchers.addAll(CollectionUtils.sortedNaturalCopy(checkBranches).stream().map(NameMatcher::new).toList());
      }

      // Guessed names become main rules only; the empty list is passed as the feature rules, which
      // is the constructor's first parameter.
      List<BranchMatcher> mainMatchers = List.of();

      return new GitFlowBranches(mainMatchers, matchers, null, explicitPrefix, effectivePrefix);
    }
  }

  /**
   * Asserts that the feature rules are a subset of the main rules and that an explicit prefix
   * equals the effective one. List.copyOf isolates this object from later changes to the caller's
   * lists.
   */
  private GitFlowBranches(@NotNull List<BranchMatcher> parsedFeatureBranches, @NotNull List<BranchMatcher> parsedMainBranches, @Nullable String currentBranch, @Nullable String explicitPrefix, @NotNull String featurePrefix) {
    Assertions.assertTrue(parsedMainBranches.containsAll(parsedFeatureBranches));
    Assertions.assertTrue(explicitPrefix == null || Objects.equals(explicitPrefix, featurePrefix));

    this.featureBranchRules = List.copyOf(parsedFeatureBranches);
    this.mainBranchRules = List.copyOf(parsedMainBranches);
    this.currentBranch = currentBranch;
    this.explicitPrefix = explicitPrefix;
    this.featurePrefix = featurePrefix;
  }

  /**
   * A branch counts as main if any main rule matches its name without remote.
   */
  public boolean isMainBranch(@NotNull CommitRef3 branch) {
    return matchesAny(branch, this.mainBranchRules);
  }

  public boolean isFeatureBranch(@NotNull CommitRef3 branch) {
    return matchesAny(branch, this.featureBranchRules);
  }

  @Nullable
  public String getCurrentBranch() {
    return this.currentBranch;
  }

  // Feature prefix if explicitly set in config.
  @Nullable
  public String getExplicitPrefix() {
    return this.explicitPrefix;
  }

  @NotNull
  public String getFeaturePrefix() {
    return this.featurePrefix;
  }

  /**
   * Uses an exact, case-sensitive string comparison against each ref's name without remote, with
   * no pattern matching.
   */
  private static boolean containsBranch(@NotNull String main, @NotNull Set<CommitRef3> branches) {
    for (CommitRef3 ref : branches) {
      if (ref.getNameWithoutRemote().equals(main)) {
        return true;
      }
    }

    return false;
  }

  @NotNull
  private static List<BranchMatcher> parseMainPatterns(String main) throws SourceException {
    List<BranchMatcher> matchers = new ArrayList<>();

    for (String pattern : main.split(",")) {
      Pattern regex;

      try {
        regex = Pattern.compile(pattern.trim());
      } catch (PatternSyntaxException e) {
        throw SourceException.fromMessage("Invalid pattern '" + pattern + "' for gitflow.gitflow.mains");
      }

      matchers.add(new PatternBranchMatcher(regex));
    }

    return matchers;
  }

  @NotNull
  private static String defaultFeaturePrefix(@NotNull Set<CommitRef3> branches, @Nullable CommitRef3 develop, @Nullable CommitRef3 master) {
    if (develop != null || master != null) {
      return "feature/";
    } else {
      Set<CommitRef3> otherBranches = branches.stream().filter((ref) -> {
        return !BranchDefaults.defaultBranchSet.contains(ref.getNameWithoutRemote());
      }).collect(Collectors.toSet());

      otherBranches.remove(CommitRef3.HEAD);

      if (otherBranches.isEmpty()) {
        return "feature/";
      } else {
        String prefix = "";

        // This scan covers every branch, default ones included, not only otherBranches.
        for (CommitRef3 branch : branches) {
          String branchName = branch.getNameWithoutRemote();

          if (branchName.startsWith("feature/") || branchName.startsWith("release")) {
            prefix = "feature/";
            break;
          }
        }

        return prefix;
      }
    }
  }

  /**
   * Stops at the first matching rule; an empty list yields false.
   */
  private static boolean matchesAny(@NotNull CommitRef3 branch, List<BranchMatcher> matchers) {
    String name = branch.getNameWithoutRemote();

    for (BranchMatcher matcher : matchers) {
      if (matcher.matches(name)) {
        return true;
      }
    }

    return false;
  }


}
