/*
 * Performs a full Bitbucket refresh of a revision tree. For each configured repository it prepares
 * an API, reads incoming pull requests and outgoing ones filed against the parent repository, and
 * updates the tree with the merged edges. It then loads comments for pull requests known locally
 * and folds them into the tree's refs. Static helpers, shared with BitbucketProjectRefresh, find
 * the configuration and read direction-wrapped pull requests. Any failure appends to an error text
 * stored on the tree and stops the run, and refreshAll runs in finally blocks so views update even
 * after errors.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketRefresh extends AbstractSyncPanel {
    private static final Logger2            log = Log.getLogger("norterex.bitbucket.log.refresh");
    /**
     * Used for both incoming listings and outgoing listings read from the parent repository.
     */
    private static final IntegerProperty pullRequestPageLimit = new BitbucketCloudPullRequestPageLimitProp();
    /**
     * Values below 1 skip the per-pull-request comment loading in execute.
     */
    private static final IntegerProperty commentPageLimit	= new PullRequestCommentPageLimitProp();


    /**
     * Returns null when no configuration exists for the selection, queueing a warning dialog only
     * if showMessage is set; otherwise it returns the found configuration unchanged.
     */
    @Nullable
    public static BitbucketConfig findConfiguration(@NotNull SourceSelection selection, @NotNull ServiceLocator env, boolean showMessage, @NotNull ShellScope shell) {
        BitbucketConfig config = BitbucketOperation.findConfiguration(selection, env);

        if(config == null) {
            log.debug("Configuration is null.");

            if(showMessage) {
                MessageDialogs.showWarningLater("sgBitbucketRefreshNotConfigured",
                        "Bitbucket",
                        "Bitbucket is not configured.",
                        "You can configure your Bitbucket account in the Preferences.",
                        false,
                        shell
                );
            }

            return null;
        }

        return config;
    }


    /**
     * Lists pull requests up to the page limit and wraps each relative to this repository, both in
     * the returned result and in every batch handed to outer as it arrives; outer may be null. The
     * returned flag is copied from the API result.
     */
    @NotNull
    public static SearchResult readPullRequests(BitbucketPullRequests pullRequests, @NotNull CloneUrls urls, @Nullable PullRequestsReadListener outer) throws IOException {
    	BitbucketRepositoryId repo = pullRequests.getRepo();
    
        SearchResult searchResult = pullRequests.listPullRequests(urls, pullRequestPageLimit.getValue(),
                list -> {
                    if(outer != null) {
                        outer.notifyPullRequestsRead(wrapPullRequests(repo, list));
                    }
                });
        
        return new SearchResult(wrapPullRequests(repo, searchResult.getItems()), searchResult.getFlag());
    }


    /**
     * Shared tree: its environment, selected refs and cached pulls are read under its monitor, and
     * it receives every update and error text.
     */
    private final BitbucketRevisionTree             refreshState;
    /**
     * Repositories to re-read; null means every repository whose API setup succeeded.
     */
    private final Set<BitbucketRepositoryId>				repositories;
    private final RepositoryClientFactory              cacheMode;
    private final ServiceLocator               	settings;
    private final ShellScope                    window;
    private final boolean                       forceRefresh;
    /**
     * Starts equal to forceRefresh and is cleared after the first error dialog.
     */
    private boolean                             showFailureDialog;


    public BitbucketRefresh(@NotNull BitbucketRevisionTree refreshState, boolean forceRefresh,
    						@Nullable Set<BitbucketRepositoryId> repositories, @NotNull RepositoryClientFactory cacheMode,
    						@NotNull PullRequestRefresher branchRefresher, @NotNull ServiceLocator settings, @NotNull ShellScope window) {
        super(refreshState, branchRefresher);
        this.refreshState = refreshState;
        this.forceRefresh = forceRefresh;
        this.showFailureDialog = forceRefresh;
        this.repositories = repositories;
        this.cacheMode = cacheMode;
        this.settings = settings;
        this.window = window;
    }
    
    
    @Override
    public void execute(@NotNull TextSink sink, @NotNull Flag isCancelled) throws CancelledException4 {
    	SourceSelection selection = refreshState.getRepository();
    	BitbucketConfig config; 
    	Set<BitbucketRepositoryId> allowed;
    	Set<CommitRef3> cached;
    	
    	// The three values are read under the tree's lock, so they come from one snapshot with
    	// respect to other code synchronizing on it.
    	synchronized(refreshState) {
    		config = (BitbucketConfig) refreshState.getEnvironment();
    		allowed = refreshState.getSelectedRefs();
    		cached = refreshState.getPulls();
    	}

        // Clears a previous run's error text before this run's failures are appended.
        refreshState.setError(null);
        List<BitbucketRepositoryId> fetched = new ArrayList<>();
        Map<BitbucketRepositoryId, String> idMapping = new HashMap<>();
    	// Each failure of this run appends one line here, and the whole text becomes the tree's
    	// error.
    	StringBuilder errorsAtSetup = new StringBuilder();
        
    	// First pass only checks that an API can be prepared; successful repositories go into
    	// fetched, and the second value of the returned pair goes into idMapping.
    	for(BitbucketRepositoryId repo : (List<BitbucketRepositoryId>) RepositoryMatches.repositoryIds(config)) {
    		log.debug("Creating RepositoryAPI for " + repo);

    		try {
        		Pair<BitbucketPullRequests,String> operation = 
        				BitbucketOperation.prepareOperation(forceRefresh, settings, selection, repo, window);
        		fetched.add(repo);
        		idMapping.put(repo, operation.second);
    		} catch(CancelException xq) {
    			log.debug(" ... cancelled");
    			return;
    		} catch(GitException | IOException renamedXq) {
    			// reportFailure returns false, so the first setup failure ends execute before
    			// anything is reconciled or refreshed, and before the finally that calls
    			// refreshAll.
    			if(!reportFailure(renamedXq, errorsAtSetup, refreshState)) {
    				log.debug(" ... " + renamedXq.getMessage());
    				return;
    			}
    		}
    	}

        MultiMap<BitbucketRepositoryId, RepositoryPullRequest> connectionsToUpdate = MultiMap.newSetMultimap();
        MultiMap<BitbucketRepositoryId, AbstractRevisionBase> orphansToHate = MultiMap.newSetMultimap();
        MultiMap<BitbucketRepositoryId, AbstractRevisionBase> info = MultiMap.newSetMultimap();
        // Seeds the three maps from the cached pulls and allowed refs; the loop below clears each
        // re-read repository's entries before reading it.
        reconcileExisting(fetched, allowed, cached, connectionsToUpdate, orphansToHate, info, log);

        DelegatingEnvironmentProvider eP = new DelegatingEnvironmentProvider(settings.getBranchManager(), false, window); 
        Set<BitbucketRepositoryId> repositoriesToUpdate;

        try {
	        // An explicit set is used as given, so it may name repositories absent from fetched;
	        // otherwise every repository prepared successfully above is refreshed.
	        repositoriesToUpdate = (repositories == null) ? new HashSet<>(fetched) : repositories;
	
	         for(BitbucketRepositoryId repo: repositoriesToUpdate) {
	        	log.info("Refreshing repository '" + repo + "'.");
	        	// Drops the repository's seeded connections and info, so only freshly read data
	        	// remains for it.
	        	connectionsToUpdate.removeAll(repo);
	        	info.removeAll(repo);        	    	
	
	        	try {
		    		// the API calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
		    		if (false) throw (JsonCancelledException) null;
		    		Pair<BitbucketPullRequests,String> operation = 
		    				BitbucketOperation.prepareOperation(forceRefresh, settings, selection, repo, window);
		 			BitbucketPullRequests repositoryAPI = operation.first;
	
		    	    sink.setText("Reading repository info from '" + repo.getOwner() + "'.");
		    	    RepositoryLink configuredUrls = repositoryAPI.fetchRepository();
		    	    CancelledException4.throwIfRaised(isCancelled);
		    	 
		    	    connectionsToUpdate.removeAll(repo);
		    	    sink.setText("Reading incoming pull requests from '" + repo.getOwner() + "'.");
		    	   
		    	    SearchResult incomingResult = readPullRequests(repositoryAPI, configuredUrls.getCloneUrls(), null);
		    	    // Incoming and outgoing results are collected into the same per-repository
		    	    // set.
		    	    connectionsToUpdate.putAll(repo, incomingResult.getItems());
		    	    CancelledException4.throwIfRaised(isCancelled);
		  
		    	    sink.setText("Reading outgoing pull requests from '" + repo.getOwner() + "'.");
		    	    SearchResult outgoingResult = readOutgoingPullRequests(configuredUrls, repositoryAPI);
		    	    connectionsToUpdate.putAll(repo, outgoingResult.getItems());
		    	    CancelledException4.throwIfRaised(isCancelled);
	
		    	    // Rebuilds a pull request with the given direction, keeping its repository and
		    	    // revision details, for use when mergeDirections combines the per-repository
		    	    // sets.
		    	    BiFunction<RepositoryPullRequest, Direction, RepositoryPullRequest> converter =
		    	    		(RepositoryPullRequest repositoryPullRequest, Direction sense) ->
		    	    			{ return RepositoryPullRequest.create((BitbucketRepositoryId) repositoryPullRequest.getRepository(), sense, (RevisionDetails) repositoryPullRequest.getEdge()); }; 
		    	    Set edgesForTree = mergeDirections(connectionsToUpdate, fetched, converter);
		    		// The tree is updated after each repository with the edges of all repositories
		    		// read so far; the flag is set if either listing reported it.
		    		refreshState.updateSelection(edgesForTree, incomingResult.getFlag() || outgoingResult.getFlag(), cacheMode);
		    	    CancelledException4.throwIfRaised(isCancelled);
		        } catch(JsonCancelledException | CancelException xq) {
		        	log.error(xq.getMessage(), xq);
		        	return;
		        } catch (IOException | GitException xq) {
		        	// On failure the repository's partial results are dropped before the error is
		        	// reported and the run stops.
		        	connectionsToUpdate.removeAll(repo);
		        	info.removeAll(repo);        	    	
		        	if(!reportFailure(xq, errorsAtSetup, refreshState))
		        		return;
	        }
	    }
        } finally {
        	// Runs on normal completion, early return or exception, so views reflect whatever was
        	// updated.
        	refreshAll();
        }

        CancelledException4.throwIfRaised(isCancelled);

        try {
    	    // the API calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
    	    if (false) throw (JsonCancelledException) null;
    	    int pageLimit = commentPageLimit.getValue();
    	    boolean maybeMoreComments = false;
    	    Map<Sha1Digest, PullRequestRef> currentRefs = refreshState.getPullRequests();

    	    // A limit of 0 or less skips comment loading, but the final updateRefs below still
    	    // runs.
    	    if(pageLimit >= 1) {
    		    MultiMap<BitbucketRepositoryId, RevisionDetails> needingComments = MultiMap.newDefaultMultimap();
    		    Map<RevisionDetails, Sha1Digest> targetCommits = new HashMap<>();

    		    // Collects, for repositories being updated only, each locally known pull request
    		    // that still exists among the server relations, keeping its head commit for
    		    // comment loading.
    		    for(Sha1Digest headCommit : currentRefs.keySet()) {
    		        PullRequestRef ref = currentRefs.get(headCommit);
    		        RepositoryPullRequest rpr = (RepositoryPullRequest) HostingDataCache.findRelation(this.refreshState, ref.getKey());

    		        if(rpr == null) {
    			        log.warn("Pull request '" + ref.getVersion() + "' present locally, but not on the Bitbucket server.");
    		        } else {
    			        BitbucketRepositoryId repo = (BitbucketRepositoryId) rpr.getRepository();
    		  
    		        	if(repositoriesToUpdate.contains(repo)) {
    			            RevisionDetails rd = (RevisionDetails) rpr.getEdge();
    			            needingComments.put(repo, rd);
    			            targetCommits.put(rd, ref.getHeadCommit());
    		        	}
    		        }
    		    }
    		
    		    for(BitbucketRepositoryId repository : needingComments.keys()) {
    		    	info.removeAll(repository);
    		        // The API is prepared again per repository, and its string replaces the
    		        // idMapping entry from setup.
    		        Pair<BitbucketPullRequests,String> operation = BitbucketOperation.prepareOperation(forceRefresh, settings, selection, repository, window);
     		        BitbucketPullRequests api = operation.first;
    		        idMapping.put(repository, operation.second);

    		        for(RevisionDetails pr : needingComments.get(repository)) {
    		            sink.setText("Reading pull request comments for #" + pr.getCommitSequenceKey().getSequence() + " from '" + repository.getOwner() + "'.");
    		            CacheKey<Collection<AbstractRevisionBase>, Collection<AbstractRevisionBase>, Boolean> cache = api.loadComments(pr, targetCommits.get(pr), pageLimit);
    		            // Once any pull request reports more comment pages, the flag stays set for
    		            // the rest of the run.
    		            maybeMoreComments |= cache.third;
    		            // Both collections returned by loadComments are added to the repository's
    		            // info.
    		            info.putAll(repository, new ArrayList<>(cache.first));
    		            info.putAll(repository, new ArrayList<>(cache.second));
    		        }

    		        // Updates the tree after each repository, merging orphan entries only where no
    		        // new info shares their subject.
    		        refreshState.updateRefs(mergeRefreshResults(info, orphansToHate), idMapping, true, maybeMoreComments || refreshState.isShowClosed(), eP);
    		    }
    	    }

    	    // The final update merges info alone and keeps the tree's own loaded and show-closed
    	    // flags; it runs even when comment loading was skipped.
    	    refreshState.updateRefs(mergeRefreshResults(info, MultiMap.newSetMultimap()), idMapping, refreshState.isLoaded(), refreshState.isShowClosed(), eP);
        } catch(JsonCancelledException xq) {
            // Cancellation during JSON reading ends the run quietly; the finally still calls
            // refreshAll.
            log.error(xq.getMessage(), xq);
            return;
        } catch (GitException | IOException renamedXq) {
        	if(!reportFailure(renamedXq, errorsAtSetup, refreshState))
        		return;
        } finally {
        	refreshAll();
        }
    }
    
    /**
     * Logs the error, appends its message as a new line and stores the whole accumulated text on
     * the tree, shows it once in a dialog if allowed, and always returns false so callers stop.
     */
    private boolean reportFailure(Exception xq, StringBuilder messages, BitbucketRevisionTree refreshState) {
        log.error(xq.getMessage(), xq);    	
    	messages.append(xq.getMessage());
        messages.append("\n");
       	refreshState.setError(messages.toString());
    
        if(showFailureDialog) {
            MessageDialogs.showErrorLater("sgBitbucketRefreshFailed", "Bitbucket", "Refresh failed.", messages.toString(),
                    false, window, ComponentKind.dialogFutherInformation);
            showFailureDialog = false;
        }

        return false;
    }


    /**
     * A pull request whose source repository equals repo is marked inout, any other is marked in;
     * for example, when listing repository A, one sourced from A is inout and one sourced from B
     * is in.
     */
    private static List<RepositoryPullRequest> wrapPullRequests(BitbucketRepositoryId repo, List<RevisionDetails> edges) {
        List<RepositoryPullRequest> wrappedEdges = new ArrayList<>();

        for (RevisionDetails edge : edges) {
            Direction direction = Objects.equals(edge.getRepository().getRepositoryId(), repo) ? Direction.inout : Direction.in;
            wrappedEdges.add(RepositoryPullRequest.create(repo, direction, edge));
        }

        return wrappedEdges;
    }


    /**
     * Keeps every entry of the first map and adds entries of the second only when their
     * getRepository() subject is absent from the first. For example, new comments for pull request
     * X replace orphaned ones for X, while orphans for Y, which was not re-read, survive.
     */
    @NotNull
    private static Collection<AbstractRevisionBase> mergeRefreshResults(@NotNull MultiMap<BitbucketRepositoryId, AbstractRevisionBase> newConnections,
    														  @NotNull MultiMap<BitbucketRepositoryId, AbstractRevisionBase> info) {
        Set<CommitSequenceKey> subjects = new HashSet<>();
        Set<AbstractRevisionBase> merged = new HashSet<>();

        for(BitbucketRepositoryId referrer : newConnections.keys()) {
            Set<AbstractRevisionBase> rds = newConnections.get(referrer);

            for (AbstractRevisionBase rd : rds) {
                merged.add(rd);
                subjects.add(rd.getRepository());
            }
        }

        for(BitbucketRepositoryId ref : info.keys()) {
            Set<AbstractRevisionBase> updateInfo = info.get(ref);
	
            for(AbstractRevisionBase edge : updateInfo) {
                if(!subjects.contains(edge.getRepository()))
                    merged.add(edge);
            }
        }

        return merged;
    }


    /**
     * Outgoing pull requests are those listed on the parent repository whose source is this
     * repository. Having no parent, or a read error (which is logged), yields an empty, unflagged
     * result.
     */
    private static SearchResult readOutgoingPullRequests(RepositoryLink urls, BitbucketPullRequests repositoryAPI) {
        BitbucketRepositoryId parent = urls.getParentRepository();
        if(parent == null) {
            return new SearchResult(Collections.emptyList(), false);
        }

        BitbucketPullRequests parentAPI = repositoryAPI.forRepository(parent);
        List<RepositoryPullRequest> result = new ArrayList<>();
        SearchResult resultFromAPI;

        try {
            // With no clone URLs and no listener it lists the parent's pull requests up to the
            // page limit, and the loop below filters them.
            resultFromAPI = parentAPI.listPullRequests(null, pullRequestPageLimit.getValue(), null);
        } catch(IOException xq) {
            log.warn("Could not read outgoing pull requests to parent '" + parent + "': " + xq.getMessage());
            return new SearchResult(Collections.emptyList(), false);
        }

        for(RevisionDetails pr : (List<RevisionDetails>) resultFromAPI.getItems()) {
            if(Objects.equals(urls.getBitbucketRepositoryId(), pr.getRepository().getRepositoryId())) {
                result.add(RepositoryPullRequest.create(repositoryAPI.getRepo(), Direction.out, pr));
            }
        }

        return new SearchResult(result, resultFromAPI.getFlag());
    }
}
