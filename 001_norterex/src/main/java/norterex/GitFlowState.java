/*
 * Derives the git-flow view of a repository from a ref snapshot. It works out which stages are on
 * offer, which feature pair is selected, which refs and remote reflog items go with it, and the
 * base item of each flow branch. createState reads the flow settings, asks FlowBranchIndex for the
 * local and remote pairs, narrows them to feature pairs and picks one using the current head.
 * createSuggestions reuses the same index to list every pair. Fields are final and wrapped
 * read-only, so the getters and compareBranches only read what was found at build time.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitFlowState {
    /**
     * Returned when the configured develop branch name is the empty string.
     */
    public static final GitFlowState EMPTY = new GitFlowState(Collections.emptySet(), (CommitRelation)null, Collections.emptySet(), Collections.emptySet(), (CommitRef3)null, Collections.emptySet(), "", Collections.emptyMap(), "");
    /**
     * Returned when no config is given at all.
     */
    public static final GitFlowState UNSET = new GitFlowState(Collections.emptySet(), (CommitRelation)null, Collections.emptySet(), Collections.emptySet(), (CommitRef3)null, Collections.emptySet(), "", Collections.emptyMap(), "");
    private static final Set<FlowStage> START_ONLY_STAGES = Collections.singleton(FlowStage.start);
    private static final Set<FlowStage> ALL_STAGES = Set.of(FlowStage.start, FlowStage.integrate, FlowStage.finish);
    /**
     * GitFlowBranchPredicate has no fields, so one shared instance serves every caller.
     */
    public static final ChangeFilter2 BRANCH_FILTER = new GitFlowBranchPredicate();
    private final Set<FlowStage> stages;
    @NotNull
    private final Set<CommitRelation> suggestions;
    @Nullable
    private final CommitRelation selected;
    @Nullable
    private final CommitRef3 currentBranch;
    @NotNull
    private final Set<ReflogItem> candidates;
    /**
     * Holds the refs picked by the prefix pass in createState. isExcluded and compareBranches test
     * membership in it.
     */
    @NotNull
    private final Set<CommitRef3> excludedRefs;
    @NotNull
    private final String title;
    /**
     * Maps each of those refs to the ReferenceItem of its base branch; refs with no base found are
     * absent, so getRefFor returns null for them.
     */
    @NotNull
    private final Map<CommitRef3, ReferenceItem> refMap;
    @NotNull
    private final String rawName;

    @NotNull
    public static GitFlowState createFromContext(@NotNull RepositoryInfo repo3, @NotNull RefSnapshot refSnapshot) throws SourceException {
        return GitFlowState.createState(refSnapshot, repo3.getRefDatabase(), repo3.getCredentials(), repo3.getTagInfo(), repo3.getConfig());
    }

    /**
     * Works in order: prefix pass, feature pairs, remote items, base items, then the stage and
     * selection choice. Every return after the develop check keeps the base map, so getRefFor
     * works even when no stages are offered.
     */
    @NotNull
    public static GitFlowState createState(@NotNull RefSnapshot refSnapshot, @NotNull RepoContext4 repoContext, @Nullable Config config, @Nullable GitConfig gitConfig, @NotNull ConfigContext configContext) throws SourceException {
        if (config == null) {
            return UNSET;
        }
        String developBranch = GitFlowConfig.readDevelopBranchName(config);
        if ("".equals(developBranch)) {
            return EMPTY;
        }
        GitFlowBranches gitFlowBranches = GitFlowBranches.load(refSnapshot, config, configContext);
        String prefix = gitFlowBranches.getExplicitPrefix();
        FlowBranchIndex flowBranchIndex = FlowBranchIndex.build(refSnapshot, repoContext, gitFlowBranches);
        HashSet<CommitRef3> hashSet = new HashSet<CommitRef3>();
        Map<CommitRef3, ReferenceItem> map = refSnapshot.getItemMap();
        for (CommitRef3 commitRef3 : map.keySet()) {
            // With an empty prefix every snapshot ref is taken, and with a non-empty prefix only
            // refs starting with it. With no prefix, local branches that are not collected main
            // branches are taken.
            if (prefix != null && (prefix.isEmpty() || GitFlowConfig.startsWithPrefix(commitRef3, prefix)) || prefix == null && commitRef3.isBranch() && !flowBranchIndex.isKnownBranch(commitRef3)) {
                hashSet.add(commitRef3);
            }
        }
        // Only pairs whose head is a feature branch go on; this set decides the suggestions, the
        // selection and the stages.
        Set<CommitRelation> set = flowBranchIndex.getPairs().stream().filter(commitRelation -> gitFlowBranches.isFeatureBranch(commitRelation.getHead())).collect(Collectors.toSet());
        Set<ReflogItem> remoteItems = new HashSet<ReflogItem>();
        for (ReflogItem reflogItem : refSnapshot.getRemoteItems()) {
            for (CommitRelation commitRelation : set) {
                if (!commitRelation.contains(reflogItem.getRef())) continue;
                // The result is a set, so an item contained by several pairs is kept once.
                remoteItems.add(reflogItem);
            }
        }
        HashMap<CommitRef3, ReferenceItem> hashMap = new HashMap<CommitRef3, ReferenceItem>();
        Map<CommitRef3, CommitRef3> branchBases = GitFlowConfig.readBranchBases(config);
        for (CommitRef3 branch : hashSet) {
            CommitRef3 base = branchBases.get(branch);
            ReferenceItem referenceItem = null;
            // A base set in config wins. Without one, a base is guessed only when there is exactly
            // one feature pair, using its resolved head's item and falling back to its head's
            // item. Example: with two feature pairs and no configured base, the branch gets no
            // entry.
            if (base != null) {
                referenceItem = map.get(base);
            } else {
                if (set.size() != 1) continue;
                CommitRelation commitRelation = set.iterator().next();
                referenceItem = map.get(commitRelation.getResolvedHead());
                if (referenceItem == null) {
                    referenceItem = map.get(commitRelation.getHead());
                }
            }
            if (referenceItem == null) continue;
            hashMap.put(branch, referenceItem);
        }
        PullRequestReviewBase pullRequestReviewBase = refSnapshot.getLocalHead();
        CommitRef3 currentRef = pullRequestReviewBase != null ? pullRequestReviewBase.getRef() : null;
        ReferenceItem referenceItem = map.get(currentRef);
        // A head that is not a PullRequestReview, or whose ref has no item, yields a state with no
        // stages and no selection.
        if (!(pullRequestReviewBase instanceof PullRequestReview) || referenceItem == null) {
            GitFlowState gitFlowState = new GitFlowState(Collections.<FlowStage>emptySet(), (CommitRelation)null, Collections.<CommitRelation>emptySet(), Collections.<ReflogItem>emptySet(), (CommitRef3)null, Collections.<CommitRef3>emptySet(), "", hashMap, "");
            return gitFlowState;
        }
        Set<CommitRef3> currentItems = refSnapshot.getCurrentItems();
        Set<CommitRef3> hiddenRefs = refSnapshot.getHiddenRefs();
        // Drops remote items that are hidden or whose branch form is already among the current
        // items.
        remoteItems.removeIf(reflogItem -> hiddenRefs.contains(reflogItem.getRef()) || currentItems.contains(CommitRef3.toBranchFromRef(reflogItem.getRef())));
        String rawName = gitConfig != null ? StringUtils.nullToEmpty(gitConfig.getValue(ConfigKey.NORTEREX_PREFIX_START_FEATURE)) : "";
        // Without feature pairs only the start stage is offered, with the prefix as title.
        if (set.isEmpty()) {
            return new GitFlowState(START_ONLY_STAGES, (CommitRelation)null, Collections.emptySet(), Collections.emptySet(), null, Collections.emptySet(), StringUtils.nullToEmpty(prefix), hashMap, rawName);
        }
        // The head counts as current branch only if the prefix pass picked it.
        CommitRef3 currentBranch = hashSet.contains(currentRef) ? currentRef : null;
        CommitRelation commitRelation = null;
        if (currentBranch != null) {
            commitRelation = GitFlowState.findSelectedBranch(config, currentRef, set);
        } else if (set.size() != 1) {
            // A pair containing the head ref wins at once and ends the scan. A pair whose resolved
            // head id equals the head node's id is only kept if none was found yet, so a later
            // pair containing the ref can still replace it.
            for (CommitRelation candidate : set) {
                if (candidate.contains(referenceItem.getRef())) {
                    commitRelation = candidate;
                    break;
                }
                if (commitRelation != null || !Objects.equals(referenceItem.getNode().getId(), candidate.resolveHead(repoContext))) continue;
                commitRelation = candidate;
            }
        } else {
            commitRelation = set.iterator().next();
        }
        if (set.isEmpty()) {
            if (currentBranch != null) {
                return new GitFlowState(ALL_STAGES, commitRelation, Collections.emptySet(), remoteItems, currentBranch, hashSet, StringUtils.nullToEmpty(prefix), hashMap, rawName);
            }
            return new GitFlowState(START_ONLY_STAGES, commitRelation, Collections.emptySet(), remoteItems, null, hashSet, StringUtils.nullToEmpty(prefix), hashMap, rawName);
        }
        // All stages are offered only when there is a current branch, the head is not HEAD and no
        // feature pair has the head as its head; otherwise only start is offered.
        if (!(set.stream().anyMatch(relation -> relation.getHead().equals(currentRef)) || Objects.equals(currentRef, CommitRef3.HEAD) || currentBranch == null)) {
            return new GitFlowState(ALL_STAGES, commitRelation, set, remoteItems, currentBranch, hashSet, StringUtils.nullToEmpty(prefix), hashMap, rawName);
        }
        return new GitFlowState(START_ONLY_STAGES, commitRelation, set, remoteItems, currentBranch, hashSet, StringUtils.nullToEmpty(prefix), hashMap, rawName);
    }

    /**
     * Unlike createState, returns every pair, not just feature pairs, and names them with the
     * feature prefix. Settings come from a .gitflow file in the work tree when present, otherwise
     * from defaults built over the snapshot's refs.
     */
    @NotNull
    public static FlowSuggestions createSuggestions(@NotNull RefSnapshot refSnapshot, @NotNull RepoContext4 repoContext, @Nullable Config config, @NotNull ConfigContext configContext, @NotNull GitRepository gitRepository) throws SourceException {
        if (config == null) {
            return new FlowSuggestions(Set.of(), "");
        }
        GitFlowBranches gitFlowBranches = GitFlowState.loadFlowConfig(refSnapshot, gitRepository);
        if (gitFlowBranches == null) {
            gitFlowBranches = GitFlowBranches.create(null, null, null, null, refSnapshot.getItemMap().keySet(), config, configContext);
        }
        FlowBranchIndex flowBranchIndex = FlowBranchIndex.build(refSnapshot, repoContext, gitFlowBranches);
        String string = gitFlowBranches.getFeaturePrefix();
        return new FlowSuggestions(flowBranchIndex.getPairs(), string);
    }

    private GitFlowState(@NotNull Set<FlowStage> stages, @Nullable CommitRelation selected, @NotNull Set<CommitRelation> suggestions, @NotNull Set<ReflogItem> candidates, @Nullable CommitRef3 currentBranch, @NotNull Set<CommitRef3> excludedRefs, @NotNull String title, @NotNull Map<CommitRef3, ReferenceItem> refMap, @NotNull String rawName) {
        this.stages = stages;
        // Each set and the map are wrapped read-only; stages is stored as given.
        this.suggestions = Collections.unmodifiableSet(suggestions);
        this.selected = selected;
        this.currentBranch = currentBranch;
        this.candidates = Collections.unmodifiableSet(candidates);
        this.excludedRefs = Collections.unmodifiableSet(excludedRefs);
        this.title = title;
        this.refMap = Collections.unmodifiableMap(refMap);
        this.rawName = rawName;
    }

    @NotNull
    public String getRawName() {
        return this.rawName;
    }

    public boolean hasStage(@NotNull FlowStage flowStage) {
        return this.stages.contains(flowStage);
    }

    @Nullable
    public CommitRelation getSelected() {
        return this.selected;
    }

    @NotNull
    public Set<CommitRelation> getSuggestions() {
        return this.suggestions;
    }

    @NotNull
    public Set<ReflogItem> getCandidates() {
        return this.candidates;
    }

    @Nullable
    public CommitRef3 getCurrentBranch() {
        return this.currentBranch;
    }

    @NotNull
    public Set<CommitRef3> getExcludedRefs() {
        return this.excludedRefs;
    }

    @NotNull
    public String getTitle() {
        return this.title;
    }

    @Nullable
    public ReferenceItem getRefFor(@NotNull CommitRef3 commitRef3) {
        return this.refMap.get(commitRef3);
    }

    /**
     * Uses true for the final flag of the full comparison.
     */
    public int compareBranches(CommitRef3 ref, CommitRef3 otherRef, boolean preferFlowBranches) {
        return this.compareBranches(ref, otherRef, preferFlowBranches, true);
    }

    /**
     * Keys in order: HEAD before everything, then (when preferFlowBranches) membership in a
     * suggested pair and in the excluded set, then rank, remote name, natural name compare and
     * plain name compare. Example: develop against origin/develop without preference gives ranks 1
     * and 2, which decide before remote or name are looked at.
     */
    public int compareBranches(CommitRef3 ref, CommitRef3 otherRef, boolean preferFlowBranches, boolean ci) {
        if (ref == CommitRef3.HEAD) {
            return otherRef == CommitRef3.HEAD ? 0 : -1;
        }
        if (otherRef == CommitRef3.HEAD) {
            return 1;
        }
        if (preferFlowBranches) {
            int n = Comparators.compareBooleans(this.suggestions.stream().anyMatch(commitRelation -> commitRelation.contains(ref)), this.suggestions.stream().anyMatch(commitRelation -> commitRelation.contains(otherRef)));
            if (n != 0) {
                return n;
            }
            n = Comparators.compareBooleans(this.excludedRefs.contains(ref), this.excludedRefs.contains(otherRef));
            if (n != 0) {
                return n;
            }
        }
        int n = Comparators.compareInts(GitFlowState.getBranchRank(ref), GitFlowState.getBranchRank(otherRef));
        if (n != 0) {
            return n;
        }
        RefName remote = ref.getRemote();
        String remoteName = remote != null ? remote.toText() : null;
        RefName otherRemote = otherRef.getRemote();
        String otherRemoteName = otherRemote != null ? otherRemote.toText() : null;
        int remoteCompare = Comparators.compareNullable(remoteName, otherRemoteName);
        if (remoteCompare != 0) {
            return remoteCompare;
        }
        int nameCompare = Comparators.naturalCompareIgnoreCase(ref.getFullName(), otherRef.getFullName(), ci);
        if (nameCompare != 0) {
            return nameCompare;
        }
        // Last tiebreak on the full name when the natural comparison reports equal.
        return Comparators.compareNullable((Comparable)ref.getFullName(), (Comparable)otherRef.getFullName());
    }

    public boolean isExcluded(@Nullable CommitRef3 commitRef3) {
        return this.excludedRefs.contains(commitRef3);
    }

    @Nullable
    private static GitFlowBranches loadFlowConfig(@NotNull RefSnapshot refSnapshot, @NotNull GitRepository gitRepository) throws SourceException {
        Path workTree = gitRepository.getWorkTree();
        // Returns null without a work tree or a regular .gitflow file, and the caller then builds
        // defaults.
        if (workTree == null) {
            return null;
        }
        Path flowFile = workTree.resolve(".gitflow");
        if (!Files.isRegularFile(flowFile)) {
            return null;
        }
        ConfigContext configContext = gitRepository.getOptions();
        WritableConfig repository5 = GitRepository.openConfigAt(flowFile, configContext);
        // Reloaded before loading so the branch settings come from the file's contents.
        repository5.reload();
        return GitFlowBranches.load(refSnapshot, repository5, configContext);
    }

    // local branches first, then remote branches, then tags, then the rest
    private static int getBranchRank(@NotNull CommitRef3 commitRef3) {
        // isBranch is tested first, so a ref that also has a remote still ranks as 1.
        if (commitRef3.isBranch()) {
            return 1;
        }
        if (commitRef3.hasRemote()) {
            return 2;
        }
        if (commitRef3.isTag()) {
            return 3;
        }
        return 4;
    }

    @Nullable
    private static CommitRelation findSelectedBranch(Config config, CommitRef3 commitRef3, Set<CommitRelation> set) {
        NullablePair<CommitRef3, CommitRef3> nullablePair = FlowOperations.readBaseConfig(commitRef3, config);
        // With no base recorded for the ref, a single feature pair is chosen by default; with
        // several, none is chosen.
        if (nullablePair == null) {
            if (set.size() == 1) {
                return set.iterator().next();
            }
            return null;
        }
        for (CommitRelation commitRelation : set) {
            // Otherwise the pair whose resolved head equals the recorded base's first element is
            // chosen, or null if none matches.
            if (!commitRelation.getResolvedHead().equals(nullablePair.first)) continue;
            return commitRelation;
        }
        return null;
    }
}
