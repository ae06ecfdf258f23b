/*
 * Models a Git-Flow setup: develop and master branch names, feature, release, hotfix, support and
 * version-tag prefixes, a remote, and per-branch base branches. Instances come only from the
 * private constructor, through the DEFAULT and MASTER_ONLY constants, of(), or buildFromConfig.
 * buildFromConfig reads the "gitflow" section of a Config and fills missing keys with defaults.
 * Static helpers read, write and clear that section in the repository config or in a .gitflow
 * file; saveTo, clearConfig and removeBranch finish by calling load(). The static externalGitFlow
 * flag changes what counts as a configured section, so it must be set before configs are read.
 * Instance methods classify CommitRef3 branches by name or prefix and derive their base branches.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitFlowConfig {

  /**
   * Full default layout: develop and master branches, the usual four prefixes, an empty
   * version-tag prefix, remote origin and no recorded bases. buildFromConfig takes its develop
   * name, feature prefix and remote from here as fallbacks.
   */
  public static final GitFlowConfig DEFAULT = new GitFlowConfig(
      "develop",
      "master",

      "feature/",
      "release/",
      "hotfix/",
      "support/",
      "",
      "origin",
      Collections.emptyMap());

  /**
   * The develop role holds "master" and the master name is empty, so isIncomplete() is true,
   * isMaster() never matches and isDevelop() matches a branch named master. Only the feature
   * prefix is set, and startsWithPrefix rejects empty prefixes, so release, hotfix and support
   * checks are always false.
   */
  public static final GitFlowConfig MASTER_ONLY = new GitFlowConfig(
      "master",
      "",

      "feature/",
      "",
      "",
      "",
      "",
      "origin",
      Collections.emptyMap());

  public static final BooleanProperty AVH_VERSION_PROP = new GitFlowAvhVersionProp();

  /**
   * Process-wide switch read by isGitFlowConfigured; flipping it changes whether fromConfig,
   * readGitFlowFile and requireFrom find a configuration at all.
   */
  private static boolean externalGitFlow = false;
  /**
   * Fallback used by getRemoteRef when remoteName is null, and compared against in saveTo so that
   * origin is not written explicitly.
   */
  private static final RefName DEFAULT_REMOTE = new RefName("origin");

  public static void setExternalGitFlow(boolean value) {
    externalGitFlow = value;
  }

  public static boolean getExternalGitFlow() {
    return externalGitFlow;
  }

  // --------------------------------------
  // --- Auxiliaries for default config ---
  // --------------------------------------

  public static GitFlowConfig of(
      @NotNull String developBranch,
      @NotNull String masterBranch,
      @NotNull String featurePrefix,
      @NotNull String releasePrefix,
      @NotNull String hotfixPrefix,
      @NotNull String supportPrefix,
      @NotNull String versionTagPrefix,
      @Nullable String remoteName) {
    // Bases start empty, so getBaseBranch gives these configs only the built-in feature, release
    // and hotfix defaults. A null remoteName later resolves to origin.
    return new GitFlowConfig(
        developBranch,
        masterBranch,
        featurePrefix,
        releasePrefix,
        hotfixPrefix,
        supportPrefix,
        versionTagPrefix,
        remoteName,
        Collections.emptyMap()
    );
  }

  /**
   * Compares against getRemoteRef(), so a config without a remote name treats branches on origin
   * as being on its remote; a branch whose hasRemote() is false always gives false.
   */
  public static boolean isOnRemote(@NotNull CommitRef3 branch, @NotNull GitFlowConfig config) {
    // When the config uses remotes (e.g. origin/master and origin/develop):
    // -> the passed branch is on the remote if it uses the same remote, e.g. origin
    return branch.hasRemote() && Objects.equals(branch.getRemote(), config.getRemoteRef());
  }


  // ---------------------------------
  // --- Auxiliaries for Git-Flow ----
  // --- configured in the .git/config
  // ---------------------------------

  @Nullable
  public static GitFlowConfig fromRepository(@NotNull Repository6 repository) {
    return fromConfig(repository.getConfig());
  }

  @Nullable
  public static GitFlowConfig fromConfig(@NotNull Config config) {
    // Returns null rather than a defaulted config when the section does not count as configured,
    // so callers can tell Git-Flow being off apart from Git-Flow running on defaults.
    if (!isGitFlowConfigured(config))
      return null;

    return buildFromConfig(config);
  }

  @NotNull
  public static GitFlowConfig requireFrom(@NotNull Repository6 repository) throws GitException {
    // Same lookup as fromRepository, but the null case becomes a GitException for callers that
    // need an active Git-Flow.
    GitFlowConfig gitFlowConfig = fromRepository(repository);
    if (gitFlowConfig == null) {
      throw new GitException("Git-Flow is not configured anymore.",
          "The Git-Flow configuration has been deactivated/removed from the config file.");
    }
    return gitFlowConfig;
  }

  @Nullable
  public static GitFlowConfig readGitFlowFile(@NotNull Repository6 repository) {
    // The file is looked up in the repository's common directory; a missing path or one that is
    // not a regular file gives null.
    Path gitFlowFile = repository.getCommonDir().resolve(".gitflow");
    if (!Files.isRegularFile(gitFlowFile))
      return null;

    WritableConfig config = GitRepository.openConfigAt(gitFlowFile, repository.getFileSystem());
    // The file is reloaded before reading, then passes through the same configured check as the
    // main config.
    config.reload();
    return fromConfig(config);
  }

  public static void saveTo(@NotNull GitFlowConfig gitFlow, @NotNull Repository6 repository) throws SourceException {
    WritableConfig configuration = repository.getConfig();
    // Values go under the branch and prefix subsections. Only null unsets a key, so empty strings
    // such as MASTER_ONLY's master name are stored as empty values.
    writeBranchName("develop", gitFlow.developBranch, configuration);
    writeBranchName("master", gitFlow.masterBranch, configuration);

    writePrefix("feature", gitFlow.featurePrefix, configuration);
    writePrefix("release", gitFlow.releasePrefix, configuration);
    writePrefix("hotfix", gitFlow.hotfixPrefix, configuration);
    writePrefix("support", gitFlow.supportPrefix, configuration);
    writePrefix("versiontag", gitFlow.versionTagPrefix, configuration);

    RefName remote = gitFlow.getRemoteRef();
    // The remote is stored only when it differs from origin; otherwise the key is removed, and
    // buildFromConfig's origin fallback restores it on read.
    if (!Objects.equals(remote.toText(), DEFAULT_REMOTE.toText()))
      writeConfigValue(null, "origin", remote.toText(), configuration);
    else
      configuration.unsetValue("gitflow", null, "origin");

    configuration.load();
  }

  /**
   * Removes all Git-Flow entries from the config
   */
  public static void clearConfig(@NotNull Repository6 repository) throws SourceException {
    WritableConfig configuration = repository.getConfig();
    // Removes the branch and prefix subsections, each branch.<name> subsection holding a base, the
    // path subsection and the top-level origin key. The bare gitflow section is dropped only when
    // no options are left in it.
    configuration.unset("gitflow", "branch");

    for (String subSection : configuration.getSubsectionNames("gitflow")) {
      if (subSection.startsWith("branch."))
        configuration.unset("gitflow", subSection);
    }
    configuration.unset("gitflow", "prefix");
    configuration.unset("gitflow", "path");
    configuration.unsetValue("gitflow", null, "origin");

    if (!configuration.hasOption("gitflow", null))
      configuration.unset("gitflow", null);

    configuration.load();
  }

  public static void removeBranch(@NotNull CommitRef3 branch, @NotNull Repository6 repository) throws SourceException {
    WritableConfig configuration = repository.getConfig();
    // Drops the branch.<display name> subsection that readBranchBases reads a base from, so
    // getBaseBranch falls back to its defaults for that branch.
    configuration.unset("gitflow", "branch." + branch.getDisplayName());
    configuration.load();
  }

  public static boolean hasBranchesIn(@NotNull GitFlowConfig gitFlow, @NotNull RemoteConfig remoteConfig) {
    // True when at least one of develop and master has a tracking ref with a remote and, if both
    // have one, the two remotes agree.
    return findRemoteBaseRef(gitFlow, remoteConfig) != null;
  }

  @Nullable
  public static Textual findMatchingBranch(
      @NotNull RemoteConfig remotes,
      @NotNull GitFlowConfig gitFlow,
      @NotNull Repository4 repository) {
    // origin is tried first, then each remote in getRemotes() order; the first that has both
    // develop and master remote refs is returned, or null if none does.
    Remote origin = remotes.getOriginRemote();

    if (origin != null && gitFlow.hasDevelopAndMaster(origin, repository))
      return origin;

    for (Remote remote : remotes.getRemotes()) {
      if (gitFlow.hasDevelopAndMaster(remote, repository))
        return remote;
    }

    return null;
  }

  @Nullable
  public static String getDirectMasterWarning(@NotNull RepositoryInfo repository, String operation) {
    CommitRef3 branch = repository.getHead();
    GitFlowConfig gitFlow = repository.getFlowConfig();
    // isMaster with includeRemotes false matches only a non-remote branch, and an incomplete
    // config never matches, so no warning is produced in those cases.
    if (branch != null && gitFlow != null && gitFlow.isMaster(branch, false)) {
      return "Note that " + operation + " directly to the GitFlow-master branch is not recommended. " +
          "Instead, you should start a hotfix.";
    }
    return null;
  }

  public static boolean startsWithPrefix(
      @NotNull CommitRef3 branchRef,
      @NotNull String prefix
  ) {
    // Empty prefixes never match, so an unset release, hotfix or support prefix never classifies a
    // branch.
    if (prefix.isEmpty())
      return false;

    String name = branchRef.getDisplayName();
    int start = 0;
    RefName remote = branchRef.getRemote();
    if (remote != null) {
      String remoteName = remote.toText();

      Assertions.assertTrue(name.length() > remoteName.length() + 1);
      Assertions.assertTrue(name.startsWith(remoteName));
      Assertions.assertTrue(name.charAt(remoteName.length()) == '/');

      // For a remote ref, the display name begins with the remote and a slash, which are skipped:
      // "origin/feature/x" with remote "origin" gives start 7, and "feature/" then matches at
      // index 7.
      start = remoteName.length() + 1;
    }

    return name.startsWith(prefix, start);
  }

  // ---------------------------------
  // --- Reading/Writing the config --
  // ---------------------------------

  private static boolean isGitFlowConfigured(Config config) {
    // In external mode every listed key must be non-empty except versiontag, which only has to
    // exist, so an empty version-tag prefix is accepted.
    if (externalGitFlow) {
      // a valid external git-flow configuration needs all of these properties
      return !(StringUtils.isNullOrEmpty(config.getValue("gitflow",
          "branch",
          "master"))
               || StringUtils.isNullOrEmpty(config.getValue("gitflow",
          "branch",
          "develop"))
               || StringUtils.isNullOrEmpty(config.getValue("gitflow",
          "prefix",
          "feature"))
               || StringUtils.isNullOrEmpty(config.getValue("gitflow",
          "prefix",
          "release"))
               || StringUtils.isNullOrEmpty(config.getValue("gitflow",
          "prefix",
          "hotfix"))
               || StringUtils.isNullOrEmpty(config.getValue("gitflow",
          "prefix",
          "support"))
               || !config.hasValue("gitflow",
          "prefix",
          "versiontag"));
    } else {
      // Otherwise any top-level gitflow option or any subsection is enough, even one that holds
      // only a branch base.
      if (!config.hasSection("gitflow"))
        return false;

      return config.hasOption("gitflow", null)
             || config.getSubsectionNames("gitflow").size() > 0;
    }
  }

  @Nullable
  public static String readDevelopBranchName(@NotNull Config config) {
    return config.getValue("gitflow", "branch", "develop");
  }

  @Nullable
  public static CommitRef3 readDevelopBranch(@NotNull Config config) {
    // Unlike buildFromConfig, no default applies here: when trimToNull yields null the result is
    // null, otherwise the trimmed name becomes a branch ref.
    String name = StringUtils.trimToNull(readDevelopBranchName(config));
    return (name != null) ? CommitRef3.branchRef(name) : null;
  }

  public static void writeDevelopBranch(@Nullable CommitRef3 branch, @NotNull WritableConfig configEditor) {
    // Only the name without its remote is stored, so origin/develop is saved as develop; null
    // removes the key instead.
    if (branch != null) {
      configEditor.setValue(
          "gitflow",
          "branch",
          "develop",
          branch.getNameWithoutRemote());
    } else {
      configEditor.unsetValue("gitflow", "branch", "develop");
    }
  }

  @Nullable
  public static CommitRef3 readMasterBranch(@NotNull Config config) {
    // Same handling as readDevelopBranch, applied to the master key, with no fallback name.
    String name = StringUtils.trimToNull(config.getValue("gitflow", "branch", "master"));
    return (name != null) ? CommitRef3.branchRef(name) : null;
  }

  @Nullable
  public static String readFeaturePrefix(@NotNull Config config, boolean absolutePrefixesAreInvalid, boolean emptyPrefixIsValid) {
    String value = config.getValue("gitflow", "prefix", "feature");

    // An empty value is kept as "" only when the caller allows empty prefixes; any other value
    // goes through trimToNull.
    if (emptyPrefixIsValid && value != null && value.isEmpty()) {
      value = "";
    } else {
      value = StringUtils.trimToNull(value);
    }

    // A bare "/" counts as an absolute prefix: with absolutePrefixesAreInvalid true it yields
    // null, with false it is returned as "/".
    if (value != null && (!absolutePrefixesAreInvalid || !"/".equals(value)))
      return value;

    return null;
  }

  public static void writeFeaturePrefix(@Nullable String value, @NotNull WritableConfig configEditor) {
    if (value != null)
      configEditor.setValue("gitflow", "prefix", "feature", value);
    else
      configEditor.unsetValue("gitflow", "prefix", "feature");
  }

  /**
   * Maps branch refs to base refs from subsections named branch.<name> that have a base key. For
   * example, a "branch.feature/x" subsection with base develop maps feature/x to develop.
   * Subsections without a base are skipped, and so is the plain branch subsection.
   */
  public static Map readBranchBases(Config config) {
    Map result = new HashMap();
    String section = "gitflow";
    String branchSectionPrefix = "branch.";

    SequencedSet<String> subsections = config.getSubsectionNames(section);
    for (String subsection : subsections) {
      if (!subsection.startsWith(branchSectionPrefix))
        continue;

      String base = config.getValue(section, subsection, /* AVH Setting: */ "base");
      if (base == null)
        continue;

      CommitRef3 branch = CommitRef3.branchRef(subsection.substring(branchSectionPrefix.length()));
      result.put(branch, CommitRef3.branchRef(base));
    }

    return result;
  }

  // ---------------------------------
  // --- Main -----------------------
  // ---------------------------------

  private final String developBranch;
  private final String masterBranch;

  /**
   * Prefixes may be empty. startsWithPrefix then never matches, and isIncomplete treats an empty
   * release, hotfix or support prefix as missing.
   */
  private final String featurePrefix;
  private final String releasePrefix;
  private final String hotfixPrefix;
  private final String supportPrefix;
  private final String versionTagPrefix;

  /**
   * May be null; getRemoteRef then falls back to origin.
   */
  private final String remoteName;

  /**
   * Raw map from branch CommitRef3 to base CommitRef3, kept as passed in; lookups in getBaseBranch
   * depend on CommitRef3 equality and hashing.
   */
  private final Map branchBases;

  private GitFlowConfig(
      String developBranch,
      String masterBranch,
      String featurePrefix,
      String releasePrefix,
      String hotfixPrefix,
      String supportPrefix,
      String versionTagPrefix,
      @Nullable String remoteName,
      @NotNull Map branchBases) {
    this.developBranch = developBranch;
    this.masterBranch = masterBranch;
    this.featurePrefix = featurePrefix;
    this.releasePrefix = releasePrefix;
    this.hotfixPrefix = hotfixPrefix;
    this.supportPrefix = supportPrefix;
    this.versionTagPrefix = versionTagPrefix;
    this.remoteName = remoteName;
    this.branchBases = branchBases;
  }

  /**
   * Is the config partial or complete?
   * Partial means there are missing settings, e.g. only some feature-prefixes.
   */
  public boolean isIncomplete() {
    // The develop name and feature prefix are not part of this check. A config whose section sets
    // only a develop branch has master "" and is therefore incomplete.
    return masterBranch.isEmpty() ||
           releasePrefix.isEmpty() ||
           hotfixPrefix.isEmpty() ||
           supportPrefix.isEmpty();
  }

  public CommitRef3 getDevelopRef() {
    return CommitRef3.branchRef(developBranch);
  }

  public String getDevelopBranch() {
    return developBranch;
  }

  public CommitRef3 getMasterRef() {
    return CommitRef3.branchRef(masterBranch);
  }

  public String getMasterBranch() {
    return masterBranch;
  }

  public String getFeaturePrefix() {
    return featurePrefix;
  }

  public String getReleasePrefix() {
    return releasePrefix;
  }

  public String getHotfixPrefix() {
    return hotfixPrefix;
  }

  public String getSupportPrefix() {
    return supportPrefix;
  }

  public String getVersionTagPrefix() {
    return versionTagPrefix;
  }

  public boolean isDevelop(CommitRef3 ref, boolean includeRemotes) {
    // Compares the name without its remote, so origin/develop matches when includeRemotes is true;
    // otherwise ref.isBranch() must also hold.
    return ref.getNameWithoutRemote().equals(developBranch) &&
           (includeRemotes || ref.isBranch());
  }

  public boolean isMaster(CommitRef3 ref, boolean includeRemotes) {
    // An incomplete config never reports a master branch, even when masterBranch itself is
    // non-empty.
    return !isIncomplete() &&
           ref.getNameWithoutRemote().equals(masterBranch) &&
           (includeRemotes || ref.isBranch());
  }

  public boolean isFeature(CommitRef3 ref) {
    return startsWithPrefix(ref, featurePrefix);
  }

  public boolean isHotfix(CommitRef3 ref) {
    return startsWithPrefix(ref, hotfixPrefix);
  }

  public boolean isRelease(CommitRef3 ref) {
    return startsWithPrefix(ref, releasePrefix);
  }

  public boolean isSupport(CommitRef3 ref) {
    return startsWithPrefix(ref, supportPrefix);
  }

  @NotNull
  public RefName getRemoteRef() {
    // Creates a new RefName on each call, unless it falls back to the shared origin instance.
    RefName ref = (remoteName != null) ? new RefName(remoteName) : DEFAULT_REMOTE;
    return ref;
  }

  @Nullable
  public CommitRef3 getBaseBranch(@NotNull CommitRef3 branch, boolean definitiveBase) {
    // Explicit bases read from branch.<name> subsections take priority over the defaults below.
    CommitRef3 base = (CommitRef3) branchBases.get(branch);

    if (base == null) {
      // Sane default values:
      // - features/releases always start from develop
      // - hotfixes always start from master
      if (isFeature(branch) || isRelease(branch))
        base = getDevelopRef();
      else if (isHotfix(branch))
        base = getMasterRef();
    }

    // With definitiveBase set, a base equal to the default for the branch type gives null. A
    // feature whose stored base is develop yields null; one based on release/1.0 yields
    // release/1.0. A support branch that matches no other prefix keeps its stored base.
    if (base != null && definitiveBase) {
      if ((isFeature(branch) && Objects.equals(getDevelopRef(), base)) ||
          (isHotfix(branch) && Objects.equals(getMasterRef(), base)) ||
          (isRelease(branch) && Objects.equals(getDevelopRef(), base))) {
        // A base equal to the default one is no definitive answer.
        return null;
      }
    }

    return base;
  }

  private boolean hasDevelopAndMaster(@NotNull Remote remote,
                                      @NotNull Repository4 repository) {
    // Lists every ref of the repository and checks for the refs remoteRefNamed builds from this
    // remote and the develop and master names; both must be present.
    List branches = HeadInfoImpl.refsOf((List<HeadInfo>) RefList.listRefs(repository));

    boolean hasDevelop = false;
    boolean hasMaster = false;
    for (CommitRef3 branch : (List<CommitRef3>) branches) {
      hasDevelop = hasDevelop || branch.equals(CommitRef3.remoteRefNamed(remote.toText(), developBranch));
      hasMaster = hasMaster || branch.equals(CommitRef3.remoteRefNamed(remote.toText(), masterBranch));
    }

    return hasDevelop && hasMaster;
  }

  @Nullable
  private static Textual findRemoteBaseRef(
      @NotNull GitFlowConfig gitFlow,
      @NotNull RemoteConfig remotes) {
    // Detect whether one remote is used for all Git-Flow tracking branches (develop, master):
    RefLink developRef = remotes.findBranch(gitFlow.getDevelopRef());
    // Looks up the remote links for develop and master; either one may be missing.
    RefLink masterRef = remotes.findBranch(gitFlow.getMasterRef());

    if (developRef == null && masterRef == null) {
      return null;
    }

    CommitRef3 developHead = developRef != null ? developRef.getOldRef() : null;
    CommitRef3 masterHead = masterRef != null ? masterRef.getOldRef() : null;
    // Uses the ref each link returns from getOldRef; when neither exists there is nothing to
    // compare.
    if (developHead == null && masterHead == null) {
      return null;
    }

    RefName developRemote = developHead != null ? developHead.getRemote() : null;
    RefName masterRemote = masterHead != null ? masterHead.getRemote() : null;

    // Differing remotes mean no single remote: develop on origin and master on upstream gives
    // null. If only one of them has a remote, that remote is returned.
    if (developRemote != null && masterRemote != null && !Objects.equals(developRemote, masterRemote))
      return null;

    Textual remote = developRemote != null ? developRemote : masterRemote;
    return remote;
  }

  private static GitFlowConfig buildFromConfig(Config config) {
    // Missing keys take defaults: develop becomes "develop", the feature prefix "feature/", the
    // remote origin, and every other key an empty string, which can leave the result incomplete.
    return new GitFlowConfig(
        readBranchName("develop", DEFAULT.developBranch, config),
        readBranchName("master", "", config),

        readPrefix("feature", DEFAULT.featurePrefix, config),
        readPrefix("release", "", config),
        readPrefix("hotfix", "", config),
        readPrefix("support", "", config),
        readPrefix("versiontag", "", config),
        readConfigValue(null, "origin", Assertions.requireNotNull(DEFAULT.remoteName), config),
        readBranchBases(config));
  }

  @NotNull
  private static String readBranchName(@NotNull String role, @NotNull String defaultName, @NotNull Config config) {
    return readConfigValue("branch", role, defaultName, config);
  }

  private static void writeBranchName(@NotNull String role, @Nullable String value, @NotNull WritableConfig configEditor) {
    writeConfigValue("branch", role, value, configEditor);
  }

  @NotNull
  private static String readPrefix(@NotNull String role, @NotNull String defaultValue, @NotNull Config config) {
    return readConfigValue("prefix", role, defaultValue, config);
  }

  private static void writePrefix(@NotNull String role, @Nullable String value, @NotNull WritableConfig configEditor) {
    writeConfigValue("prefix", role, value, configEditor);
  }

  @NotNull
  private static String readConfigValue(@Nullable String section,
                                        @NotNull String key,
                                        @NotNull String defaultValue,
                                        @NotNull Config config) {
    String value = config.getValue("gitflow", section, key);
    // Only a missing key uses the default; a present empty value is returned as it is.
    return (value != null) ? value : defaultValue;
  }

  private static void writeConfigValue(@Nullable String section,
                                       @NotNull String key,
                                       @Nullable String value,
                                       @NotNull WritableConfig configEditor) {
    // null removes the key; any string, including an empty one, is written.
    if (value == null)
      configEditor.unsetValue("gitflow", section, key);
    else
      configEditor.setValue("gitflow", section, key, value);
  }

}
