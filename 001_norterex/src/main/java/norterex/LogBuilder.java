/*
 * Builds commit-graph data for a log. loadLog refreshes the node cache for all refs and walks
 * history from one revision, filling a map of commit nodes keyed by hash and an ordered model
 * list. It wraps these, together with two visitor results, in a ScanContext. computeSortedModels
 * later sorts those nodes, lays them out as graph rows and assigns lane colors, at most once per
 * instance. buildPathRows turns a snapshot's ref groups and extra refs into models and display
 * rows, and merges single-entry groups according to the detail level read when the class loads.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogBuilder {
	public static final GraphRefLabel NO_OP = new MoreMarker();
	/**
	 * Shared result for a snapshot that has neither subtree groups nor extra refs.
	 */
	private static final Pair EMPTY_RESULT = new Pair( Collections.emptyList(), Collections.emptyList() );

	private static final String defaultStyleName;
	private static final DetailLevel defaultMode;

	private final Object lock = new Object();
	private final Map holders;
	private final List models;
	private List sortedModels;

	static {
		// The detail level whose label equals the configured property value is used; a value that
		// matches no level falls back to FULL.
		defaultStyleName = new StartingRefFormatProp().getValue();
		DetailLevel mode = DetailLevel.FULL;
		for ( DetailLevel m : DetailLevel.values() ) {
			if ( m.label.equals( defaultStyleName ) ) {
				mode = m;
				break;
			}
		}
		defaultMode = mode;
	}

	public static Pair buildPathRows( @NotNull Sha1Digest headCommitId, @NotNull TreeSnapshot snapshot, @NotNull BranchUpstreamMap tracking, @Nullable Map refMap,
			boolean addNoOp ) {
		List<TreeEntryGroup> subtrees = snapshot.getSubtreeLists();
		List<CommitRef3> extraRefs = snapshot.getExtraEntries();
		if ( subtrees.isEmpty() && extraRefs.isEmpty() ) {
			return EMPTY_RESULT;
		}

		List models;
		List rows;

		models = new ArrayList();
		rows = new ArrayList();
		boolean hasMore = false;
		// Groups are appended in snapshot order, so their rows come before the no-op marker and
		// the classified extra refs.
		for ( TreeEntryGroup group : subtrees ) {
			hasMore |= appendRefRows( headCommitId, group, models, rows, snapshot, refMap, addNoOp );
		}

		List extraEntries = new ArrayList();
		CommitRef3 selectedRef = tracking.getRef();
		for ( CommitRef3 ref : extraRefs ) {
			boolean selected = Objects.equals( ref, selectedRef );
			// HEAD is listed only when it is the tracked ref; every other extra ref is listed.
			if ( !selected && ref.equals( CommitRef3.HEAD ) ) {
				continue;
			}

			Sha1Digest target = snapshot.lookupTree( ref );
			LogBranchRow refItem = new LogBranchRow( ref, headCommitId, target, selected, CommitRef3.isMetaRef( ref ), signingState( ref, refMap ), null, null, null );
			models.add( refItem );
			extraEntries.add( refItem );
		}

		// The NO_OP marker is appended once, after all group rows, when the snapshot or a group
		// reports more entries.
		if ( snapshot.isHasMore() || hasMore ) {
			models.add( NO_OP );
			rows.add( new RefDiff( NO_OP, NO_OP.getFullName(), true ) );
		}

		rows.addAll( BranchClassifier.classifyBranches( extraEntries, tracking ) );

		return new Pair( new ArrayList( models ), rows );
	}

	public static ScanContext loadLog( NodeCache log, Sha1Digest revisionHash, WorkflowPath refIndex, Map refMap,
			@Nullable Map treeTrackers, @NotNull FileSession rootSession ) throws GitException {
		Map visited = new HashMap();

		FileContent content = rootSession.getContent();
		MultiMap refs = Repository4.toBiMap( Repository4.read( content.getRepository(), true ) );
		// The node cache is updated for every ref key before the walk below runs on it.
		fetchHistory( log, content, refs );

		BranchUpstreamMap tracking = BranchTrackingLoader.load( content.getRepository() );
		List models = new ArrayList();
		SubtreeWalker walk = SubtreeWalker.forRepository( content.getRepository() );

		ObjectHolder primaryVisitorOut = new ObjectHolder();
		ObjectHolder cacheVisitorOut = new ObjectHolder();
		TagGroupingConfig grouping = TagGroupingConfig.fromRepository( content.getRepository() );

		// Both visitors observe the same walk; their finished results are passed out through
		// holders because the lambda cannot assign local variables.
		new NodeCacheDelegate( log, walk ).submit( ( session ) -> {
			TreeVisitor primaryVisitor = CommentContext.createView( refMap.keySet(), refs, grouping, LimitSettings.ofSingle() );
			TreeVisitor cacheVisitor = createCache( refMap, refs, grouping );
			session.walk( Collections.singleton( revisionHash ), new LogCommitCollector( refMap, visited, refIndex, models, refs, tracking, treeTrackers, primaryVisitor, cacheVisitor ) );
			primaryVisitorOut.swapValue( primaryVisitor.finish() );
			cacheVisitorOut.swapValue( cacheVisitor.finish() );
		} );

		// An empty walk leaves models empty, so ancestor marking runs only when a first node
		// exists.
		if ( models.size() > 0 ) {
			LogCommitNode.markAncestors( (LogCommitNode) models.getFirst() );
		}

		LogBuilder m = new LogBuilder( visited, models );
		return new ScanContext( m, (RefConfigIndex) primaryVisitorOut.getNonNullValue(), (RefConfigIndex) cacheVisitorOut.getNonNullValue(), grouping, tracking );
	}

	private LogBuilder( Map holders, List models ) {
		this.holders = holders;
		this.models = models;
	}

	public List getModels() {
		return Collections.unmodifiableList( models );
	}

	/**
	 * Returns null until computeSortedModels has finished; synchronizing on this pairs with the
	 * writes made there.
	 */
	public synchronized List getSortedModels() {
		return sortedModels;
	}

	public void computeSortedModels() {
		// lock makes whole computations run one at a time, while the monitor on this guards only
		// sortedModels, so getSortedModels is not blocked during sorting and layout.
		synchronized ( lock ) {
			synchronized ( this ) {
				if ( sortedModels != null ) {
					return;
				}
			}

			// Nodes are ordered by sort key, and each one gets initTree before CommitListBuilder
			// lays them out.
			List<LogCommitNode> copy = CollectionUtils.sortedCopy( holders.values(), Comparator.<LogCommitNode, Long>comparing( LogCommitNode::getSortKey ) );
			for ( LogCommitNode m : copy ) {
				m.initTree();
			}

			List commits = CommitListBuilder.build( copy, ConnectorHints.noHints(), GraphLayoutSettings.fromProperties(), Collections.emptySet(), null );

			// Colors are assigned in the same block that publishes the list, so a caller of
			// getSortedModels never gets rows without colors.
			synchronized ( this ) {
				sortedModels = Collections.unmodifiableList( commits );

				GraphLaneAssigner colorWalker = new GraphLaneAssigner( new CollapseAwareAdapter( Collections.emptySet() ) );
				colorWalker.assignColors( commits );
			}
		}
	}

	private static boolean appendRefRows( @NotNull Sha1Digest headCommitId, @NotNull TreeEntryGroup group, @NotNull List models, @NotNull List rows, @NotNull TreeSnapshot snapshot, @Nullable Map refMap, boolean addNoOp ) {
		RefPattern pattern = snapshot.getTagGroupingConfig().getGroup( group.getLevel() );
		List<CommitRef3> refNames = group.getEntries();
		// A group with one entry is merged with its alternatives when addNoOp is set and the
		// default level is not NONE; otherwise each entry gets its own row with no primary.
		if ( refNames.size() == 1 && addNoOp && defaultMode != DetailLevel.NONE ) {
			List<CommitRef3> alternatives = Assertions.requireNotNull( group.getAlternatives() );
			CommitRef3 primary = alternatives.getFirst();

			CommitRef3 firstRef = refNames.getFirst();
			SignatureType signature = signingState( firstRef, refMap );
			// the combined row takes the weakest signature state of its alternatives
			for ( CommitRef3 ref : alternatives ) {
				// Example: starting from signed, the alternatives signed, plain and null move the
				// state to plain and then to null; a null state is never raised again.
				SignatureType sig2 = signingState( ref, refMap );
				if ( signature == SignatureType.signed && sig2 != SignatureType.signed ) {
					signature = sig2;
				}
				if ( signature == SignatureType.plain && sig2 == null ) {
					signature = sig2;
				}
			}

			boolean loaded = Objects.equals( headCommitId, snapshot.lookupTree( firstRef ) );
			String name = displayName( firstRef, pattern );

			FileVersionItem item;
			// When the entry is not the primary, FULL shows 'a ... b', SHORT shows 'a+', and any
			// other level throws; NONE cannot get here because of the check above.
			if ( !Objects.equals( firstRef, primary ) ) {
				String label = displayName( primary, pattern );

				String combinedName;
				if ( defaultMode == DetailLevel.FULL ) {
					combinedName = name + " ... " + label;
				} else if ( defaultMode == DetailLevel.SHORT ) {
					combinedName = name + "+";
				} else {
					throw new BugException();
				}

				item = new FileVersionItem( combinedName, firstRef, primary, loaded, signature );
			} else {
				item = new FileVersionItem( name, firstRef, primary, loaded, signature );
			}
			models.add( item );
			rows.add( new RefDiff( item, item.refName, false ) );
		} else {
			for ( CommitRef3 ref : refNames ) {
				boolean loaded = Objects.equals( headCommitId, snapshot.lookupTree( ref ) );
				SignatureType sig = signingState( ref, refMap );

				String label = displayName( ref, pattern );
				FileVersionItem item = new FileVersionItem( label, ref, null, loaded, sig );
				models.add( item );
				rows.add( new RefDiff( item, item.refName, false ) );
			}
		}

		return false;
	}

	@Nullable
	private static SignatureType signingState( @NotNull CommitRef3 ref, @Nullable Map refMap ) {
		// Refs other than tags have no signature state; without a tag map a tag counts as plain.
		if ( !ref.isTag() ) {
			return null;
		}

		if ( refMap == null ) {
			return SignatureType.plain;
		}

		// A tag counts as signed only when the map holds an entry for it that
		// SignedCommit.isSigned accepts.
		return refMap.get( ref ) != null && SignedCommit.isSigned( (SignedCommit) refMap.get( ref ) ) ? SignatureType.signed : SignatureType.plain;
	}

	/**
	 * The pattern must match the whole ref name; its name group is used when present and captured,
	 * otherwise the name without the remote.
	 */
	@NotNull
	private static String displayName( @NotNull CommitRef3 ref, @NotNull RefPattern pattern ) {
		Matcher qmNamedGroupMatcher = pattern.matcher( ref.getFullName() );
		Assertions.assertTrue( qmNamedGroupMatcher.matches() );
		String name = null;
		// Matcher.group throws IllegalArgumentException when the pattern defines no group called
		// name, and that case falls through to the fallback.
		try {
			name = qmNamedGroupMatcher.group( "name" );
		} catch ( IllegalArgumentException ignored ) {
		}
		if ( name == null ) {
			name = ref.getNameWithoutRemote();
		}
		return name;
	}

	private static TreeVisitor createCache( Map refMap, MultiMap refStores, TagGroupingConfig tagConfig ) {
		// Built like the primary visitor in loadLog, but with grouped limit settings.
		TreeVisitor cacheVisitor = CommentContext.createView( refMap.keySet(), refStores, tagConfig, LimitSettings.ofGrouped() );
		return cacheVisitor;
	}

	private static void fetchHistory( @NotNull NodeCache log, FileContent tasks, MultiMap refStores ) throws GitException {
		GitRepository repository = tasks.getRepository();
		log.update( refStores.keys(), () -> repository, CommitProgressListener.NOOP );
	}

	/**
	 * Creates and stores the node on the first request for a hash, so each hash maps to exactly
	 * one node in visited.
	 */
	static LogCommitNode getOrCreateItem( @NotNull Sha1Digest hash, Map visited, WorkflowPath refIndex ) {
		LogCommitNode item = (LogCommitNode) visited.get( hash );
		if ( item == null ) {
			item = new LogCommitNode( hash, refIndex );
			visited.put( hash, item );
		}
		return item;
	}
}
