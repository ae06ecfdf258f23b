/*
 * Lays out a commit tracking graph as rows and lanes for display. layout sorts node ids into
 * ahead, behind, auxiliary and common groups by their tracking flags, checks that the groups are
 * disjoint and ordered child before parent, and turns each id into a GraphCommit with a relation,
 * an edit blocker and ref labels. It then links each group into a chain, adds cross-group links
 * with alignBranches, trims each group with selectLanes, sorts and numbers the rows, and routes
 * edges through EdgeRouter using a LaneOrder. The helpers change GraphCommit link lists in place,
 * so the order chain, align, count edge uses, trim is required.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphLayout {
	/**
	 * Matches LOCAL nodes that carry neither REMOTE nor ANCESTOR. It gives the ahead group when
	 * the change set has REMOTE.
	 */
	private static final NodeFilter localOnly =
		new AndFilter(new FlagFilter(TrackingFlag.LOCAL),
					  new NotFilter(new OrFilter(new FlagFilter(TrackingFlag.REMOTE),
												 new FlagFilter(TrackingFlag.ANCESTOR))));
	/**
	 * Used for the ahead group when the change set lacks REMOTE. It drops LOCAL nodes that are
	 * also PUSH, ANCESTOR or FETCH.
	 */
	private static final NodeFilter localOwn =
		new AndFilter(new FlagFilter(TrackingFlag.LOCAL),
					  new NotFilter(new OrFilter(new FlagFilter(TrackingFlag.PUSH),
												 new FlagFilter(TrackingFlag.ANCESTOR),
												 new FlagFilter(TrackingFlag.FETCH))));
	/**
	 * Matches REMOTE nodes that carry neither LOCAL nor ANCESTOR; these form the behind group.
	 */
	private static final NodeFilter remoteOnly =
		new AndFilter(new FlagFilter(TrackingFlag.REMOTE),
					  new NotFilter(new OrFilter(new FlagFilter(TrackingFlag.LOCAL),
												 new FlagFilter(TrackingFlag.ANCESTOR))));
	/**
	 * Same as remoteOnly but also excludes KEEP, so its matches are a subset of the behind group;
	 * the assertion in layout checks this.
	 */
	private static final NodeFilter remoteNotKept =
			new AndFilter(new FlagFilter(TrackingFlag.REMOTE),
						  new NotFilter(new OrFilter(new FlagFilter(TrackingFlag.LOCAL),
								  					 new FlagFilter(TrackingFlag.ANCESTOR),
								  					 new FlagFilter(TrackingFlag.KEEP))));
	/**
	 * Matches ANCESTOR nodes that carry neither LOCAL nor REMOTE; these form the auxiliary group.
	 */
	private static final NodeFilter ancestorOnly =
		new AndFilter(new FlagFilter(TrackingFlag.ANCESTOR),
					  new NotFilter(new OrFilter(new FlagFilter(TrackingFlag.LOCAL),
												 new FlagFilter(TrackingFlag.REMOTE))));
	/**
	 * LOCAL nodes without FETCH; a commit outside this set can be blocked as
	 * FLOW_COMMIT_NOT_ON_BRANCH when the change set has FETCH.
	 */
	private static final NodeFilter localNotFetch =
		new AndFilter(new FlagFilter(TrackingFlag.LOCAL),
					  new NotFilter(new FlagFilter(TrackingFlag.FETCH)));
	/**
	 * buildRefLabels uses this filter to pick the commit that gets the "<on ...>" fetch label.
	 */
	private static final NodeFilter fetchLocal =
		new AndFilter(new FlagFilter(TrackingFlag.FETCH, TrackingFlag.LOCAL));
	/**
	 * Selects the LOCAL nodes flagged HEAD, which GraphCommit receives as a separate flag from
	 * isHead.
	 */
	private static final NodeFilter headFlag =
		new FlagFilter(TrackingFlag.HEAD);

	/**
	 * Returns the sorted, row-numbered commits with their edges routed, or an empty list when no
	 * group kept a commit. The extra commit appended below the last row is routed but is not part
	 * of the result.
	 */
	@NotNull
	public static List layout(final TrackingGraph graph, final RefTarget target,
							  final int aheadLimit, final int behindLimit, final int auxLimit,
							  final int commonLimit,
							  final boolean ignorePushed,
							  final ReachabilityMode reachability, final boolean limitToTotal) {
		// The change set decides which ahead filter applies, which flags LaneFilter requires, and
		// whether the FETCH edit blocker can apply.
		FlagSet changeSet = graph.getChangeSet();

		//
		// select the local, remote and ancestor nodes of the graph
		//
		List aheadNodes = changeSet.has(TrackingFlag.REMOTE)
						  ? graph.select(Collections.singleton(TrackingFlag.LOCAL), localOnly)
				  		  : graph.select(Collections.singleton(TrackingFlag.LOCAL), localOwn);
		List behindNodes = graph.select(Collections.singleton(TrackingFlag.REMOTE), remoteOnly);
		Set localNotFetched = new HashSet(graph.select(Collections.singleton(TrackingFlag.LOCAL), localNotFetch));
		List auxNodes = graph.select(Collections.singleton(TrackingFlag.ANCESTOR), ancestorOnly);
		// Behind commits in this set get the INCOMING relation. With ReachabilityMode.INCOMING,
		// only they can fill the behind lane beyond its forced commits.
		Set incomingNodes = new HashSet(graph.select(Collections.singleton(TrackingFlag.REMOTE), remoteNotKept));
		Set headNodes = new HashSet(graph.select(Collections.singleton(TrackingFlag.LOCAL), headFlag));

		// The flags left after removing PUSH, KEEP and HEAD (and FETCH unless limitToTotal) become
		// the flags LaneFilter requires a common node to carry.
		FlagSet flagsToRemove = FlagSet.remove(changeSet, TrackingFlag.PUSH, TrackingFlag.KEEP, TrackingFlag.HEAD);
		if (!limitToTotal) {
			flagsToRemove = FlagSet.remove(flagsToRemove, TrackingFlag.FETCH);
		}
		// A new LaneFilter is built for this call because it counts matches across calls. It
		// accepts nodes that are not in the three groups selected above.
		List commonNodes = graph.select(Arrays.asList(TrackingFlag.LOCAL, TrackingFlag.REMOTE, TrackingFlag.ANCESTOR, TrackingFlag.FETCH),
										new LaneFilter(aheadNodes, behindNodes, auxNodes, flagsToRemove, limitToTotal, graph));

		// The four groups must be pairwise disjoint, because each commit is converted and placed
		// in exactly one lane.
		Assertions.assertTrue(behindNodes.containsAll(incomingNodes));
		Assertions.assertTrue(!overlaps(aheadNodes, behindNodes));
		Assertions.assertTrue(!overlaps(aheadNodes, auxNodes));
		Assertions.assertTrue(!overlaps(aheadNodes, commonNodes));
		Assertions.assertTrue(!overlaps(behindNodes, auxNodes));
		Assertions.assertTrue(!overlaps(behindNodes, commonNodes));
		Assertions.assertTrue(!overlaps(auxNodes, commonNodes));

		// Each group must list a commit before any of its parents in the same group. linkChain and
		// collectConnected rely on this order.
		verifyTopology(auxNodes, graph);
		verifyTopology(aheadNodes, graph);
		verifyTopology(commonNodes, graph);
		verifyTopology(behindNodes, graph);

		// Walks ahead then common ids from top to bottom, collecting merges and everything their
		// parent lists reach. Editing is then blocked as MERGE_COMMIT_OR_BELOW.
		Set connectedCommonNodes = collectConnected(CollectionUtils.concat(aheadNodes, commonNodes), graph);

		//
		// find relation for the commits
		//
		Map<BranchRelation, List> branchLists = new HashMap();
		branchLists.put(BranchRelation.AHEAD, aheadNodes);
		branchLists.put(BranchRelation.BEHIND, behindNodes);
		branchLists.put(BranchRelation.COMMON, commonNodes);
		branchLists.put(BranchRelation.AUXILIARY, auxNodes);
		// Maps commit id to the list of RefDiff labels for that commit. The map is also read by
		// selectLanes to keep labelled commits.
		Map refLabels = buildRefLabels(graph.getUpstreamRef(), graph.getRemoteRef(), graph.getExtraRef(), graph.getAuxRef(), graph);
		Set behindSet = new HashSet(behindNodes);

		//
		// convert all nodes to commits
		//
		Map<BranchRelation, List> converted = new HashMap();
		MarkSet markSet = graph.getMarks();
		SyncStatusTable syncTable = graph.getRepo();
		for (BranchRelation relation : Arrays.asList(BranchRelation.AUXILIARY, BranchRelation.AHEAD,
													 BranchRelation.BEHIND, BranchRelation.COMMON)) {
			List list = new ArrayList();
			converted.put(relation, list);
			for (Sha1Digest commitId : (List<Sha1Digest>) branchLists.get(relation)) {
				BranchRelation actualRelation;
				if (relation == BranchRelation.BEHIND && incomingNodes.contains(commitId)) {
					actualRelation = BranchRelation.INCOMING;
				} else {
					actualRelation = relation;
				}
				// The first matching case decides the blocker, so order matters. An auxiliary
				// commit is always AUXILIARY and a behind commit always BEHIND, even if pushed.
				// PUSHED applies only when ignorePushed is false and a status exists whose state
				// is not AHEAD. A null blocker means the commit is editable.
				CommitSyncStatus status = syncTable.getStatus(commitId);
				CommitEditBlocker editBlocker;
				if (relation == BranchRelation.AUXILIARY) {
					editBlocker = CommitEditBlocker.AUXILIARY;
				} else if (behindSet.contains(commitId)) {
					editBlocker = CommitEditBlocker.BEHIND;
				} else if (changeSet.has(TrackingFlag.FETCH) && !localNotFetched.contains(commitId)) {
					editBlocker = CommitEditBlocker.FLOW_COMMIT_NOT_ON_BRANCH;
				} else if (connectedCommonNodes.contains(commitId)) {
					editBlocker = CommitEditBlocker.MERGE_COMMIT_OR_BELOW;
				} else if (graph.getUpstreamRef() == null) {
					editBlocker = CommitEditBlocker.HEAD_NOT_ON_BRANCH;
				} else if (!ignorePushed && status != null && status.getState() != SyncState.AHEAD) {
					editBlocker = CommitEditBlocker.PUSHED;
				} else {
					editBlocker = null;
				}
				// Commits without labels get the shared empty list instead of null.
				List labels = (List) refLabels.get(commitId);
				boolean isHead = commitId.equals(graph.getTip());
				BranchState2 branchState = graph.getLocation(commitId);
				PushState pushState = graph.getState(commitId);
				GraphCommit commit = new GraphCommit(target, graph.refFor(commitId), actualRelation, editBlocker, pushState, status, isHead, headNodes.contains(commitId),
													 labels != null ? labels : Collections.EMPTY_LIST, graph.getIndex(commitId), markSet.markOf(commitId), branchState);
				list.add(commit);
			}
		}

		// Keyed by getCommit(); linkToAncestor looks up parent ids here to join the end of a chain
		// to a commit in any group.
		Map commitMap = indexByKey(Arrays.asList(converted.get(BranchRelation.AUXILIARY), converted.get(BranchRelation.AHEAD), converted.get(BranchRelation.BEHIND), converted.get(BranchRelation.COMMON)));
		// establish main lines
		linkChain(converted.get(BranchRelation.AHEAD), commitMap);
		linkChain(converted.get(BranchRelation.BEHIND), commitMap);
		linkChain(converted.get(BranchRelation.AUXILIARY), commitMap);
		linkChain(converted.get(BranchRelation.COMMON), commitMap);
		// align branches
		alignBranches(converted.get(BranchRelation.COMMON), CollectionUtils.concat(converted.get(BranchRelation.AUXILIARY)), graph);
		alignBranches(converted.get(BranchRelation.AHEAD), CollectionUtils.concat(converted.get(BranchRelation.AUXILIARY), converted.get(BranchRelation.COMMON)), graph);
		alignBranches(converted.get(BranchRelation.AHEAD), CollectionUtils.concat(converted.get(BranchRelation.BEHIND), converted.get(BranchRelation.COMMON)), graph);
		alignBranches(converted.get(BranchRelation.BEHIND), CollectionUtils.concat(converted.get(BranchRelation.AUXILIARY), converted.get(BranchRelation.COMMON)), graph);
		alignBranches(converted.get(BranchRelation.BEHIND), CollectionUtils.concat(converted.get(BranchRelation.AHEAD), converted.get(BranchRelation.COMMON)), graph);
		alignBranches(converted.get(BranchRelation.AUXILIARY), CollectionUtils.concat(converted.get(BranchRelation.AHEAD), converted.get(BranchRelation.COMMON)), graph);
		alignBranches(converted.get(BranchRelation.AUXILIARY), CollectionUtils.concat(converted.get(BranchRelation.BEHIND), converted.get(BranchRelation.COMMON)), graph);

		// mark enough commits to be visible
		// limit lane length
		Set allowedCommits;
		// ALL lets every behind commit fill the lane, INCOMING only incoming ones. Otherwise no
		// behind commit is allowed, so only branching, shared or lane-starting commits stay.
		// Passing null for the other groups allows everything.
		if (reachability == ReachabilityMode.ALL) {
			allowedCommits = new HashSet(behindNodes);
		} else if (reachability == ReachabilityMode.INCOMING) {
			allowedCommits = incomingNodes;
		} else {
			allowedCommits = Collections.EMPTY_SET;
		}
		// Counted over all links before trimming, so selectLanes can keep commits that several
		// links reach.
		Map edgeUses = countEdgeUses(Arrays.asList(converted.get(BranchRelation.AUXILIARY), converted.get(BranchRelation.AHEAD), converted.get(BranchRelation.BEHIND), converted.get(BranchRelation.COMMON)));
		List auxCommits = selectLanes(converted.get(BranchRelation.AUXILIARY), auxLimit, null, edgeUses, refLabels, false);
		List aheadCommits = selectLanes(converted.get(BranchRelation.AHEAD), aheadLimit, null, edgeUses, refLabels, false);
		List behindCommits = selectLanes(converted.get(BranchRelation.BEHIND), behindLimit, allowedCommits, edgeUses, refLabels, false);
		// The common group ignores the running total and restarts its limit after each forced
		// commit.
		List commonCommits = selectLanes(converted.get(BranchRelation.COMMON), commonLimit, null, edgeUses, refLabels, true);

		// sort
		List sortedCommits = JournalCommitSorter.sort(CollectionUtils.concat(auxCommits, aheadCommits, behindCommits, commonCommits));
		assignRows(sortedCommits);

		markFirstLane(auxCommits);
		markFirstLane(aheadCommits);
		markFirstLane(behindCommits);
		markFirstLane(commonCommits);

		if (sortedCommits.isEmpty()) {
			return new ArrayList();
		} else {
			List all = new ArrayList(sortedCommits);
			// determine line connection to branch below
			GraphCommit lastCommit = (GraphCommit) sortedCommits.getLast();
			if (lastCommit.getNode().getParents().size() > 0) {
				lastCommit.setPosition(LanePosition.below);
				GraphCommit below = new GraphCommit(lastCommit.getTarget(), lastCommit.getNode(),
													lastCommit.getRelation(), null, PushState.unknown, CommitSyncStatus.NONE,
													false, false, Collections.EMPTY_LIST,
													Integer.MAX_VALUE, markSet.markOf(lastCommit.getCommit()), lastCommit.getBranchState());
				lastCommit.addLink(below, false);
				all.add(below);
			}

			// build final graph
			EdgeRouter router = new EdgeRouter(new CommitConverter(), createLaneOrder(auxCommits, aheadCommits, behindCommits, commonCommits));
			router.routeAll(all);

			lastCommit.getLinks().clear();
			lastCommit.setTerminal(true);

			return sortedCommits;
		}
	}

	/**
	 * Numbers lanes from 0. Auxiliary is 0, ahead moves to 1 when shiftAux, and behind adds 1 more
	 * when a spacer is needed. For example shiftAux and spacer give aux 0, ahead 1, behind 2.
	 * Common takes the lane of the first group, checked in the order ahead, aux, behind, whose
	 * last commit links to the first common commit. Otherwise it takes ahead's lane, or aux's when
	 * common is empty.
	 */
	@NotNull
	private static LaneOrder createLaneOrder(List auxCommits, List aheadCommits, List behindCommits, List commonCommits) {
		boolean spacer = needsSpacer(aheadCommits, behindCommits, commonCommits);
		boolean shiftAux = needsShift(auxCommits, aheadCommits, behindCommits, commonCommits, spacer);
		int aux = 0;
		int ahead = aux + (shiftAux ? 1 : 0);
		int behind = ahead + (spacer ? 1 : 0);
		int common;
		if (commonCommits.size() > 0) {
			if (aheadCommits.size() > 0 && hasEdge((GraphCommit) aheadCommits.getLast(), (GraphCommit) commonCommits.getFirst())) {
				common = ahead;
			} else if (auxCommits.size() > 0 && hasEdge((GraphCommit) auxCommits.getLast(), (GraphCommit) commonCommits.getFirst())) {
				common = aux;
			} else if (behindCommits.size() > 0 && hasEdge((GraphCommit) behindCommits.getLast(), (GraphCommit) commonCommits.getFirst())) {
				common = behind;
			} else {
				common = ahead;
			}
		} else {
			common = aux;
		}
		return new LaneOrder(aux, ahead, behind, common);
	}

	/**
	 * Compares by identity, so only a link to this exact GraphCommit instance counts.
	 */
	private static boolean hasEdge(GraphCommit source, GraphCommit destination) {
		for (Pair p : source.getLinks()) {
			if (p.first == destination) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Because nodes run child before parent, an id added from an earlier merge's parent list is
	 * reached later and adds its own parents. For example, merge M with parents A and B adds M, A
	 * and B; visiting A later adds A's parents.
	 */
	@NotNull
	private static Set collectConnected(List nodes, TrackingGraph graph) {
		Set connected = new HashSet();
		for (Sha1Digest commitId : (List<Sha1Digest>) nodes) {
			List children = graph.refFor(commitId).getParents();
			if (children.size() >= 2 || connected.contains(commitId)) {
				connected.add(commitId);
				connected.addAll(children);
			}
		}
		return connected;
	}

	/**
	 * Sorts commits by sort key, then marks as inner the first link target of topBranch's last
	 * commit, plus every link target of inner commits met in sort order. The rest become targets.
	 * A path from topBranch's first commit then ends at the first target. The link goes from the
	 * last topBranch commit on that path to that target, solid only when no other commit lies
	 * between them. A link that already exists is not added again.
	 */
	private static void alignBranches(List topBranch, List commits, TrackingGraph graph) {
		if (commits.isEmpty() || topBranch.isEmpty()) {
			return;
		}
		commits.sort((Comparator<GraphCommit>) (o1, o2) -> Comparators.compareNullable(o1.getSortKey(), o2.getSortKey()));
		Map targets = new HashMap();
		Set inner = new HashSet();
		GraphCommit innerCommit = ((GraphCommit) topBranch.getLast());
		List innerCommitLinks = innerCommit.getLinks();
		inner.add(innerCommitLinks.size() >= 1 ? ((GraphCommit) ((Pair) innerCommitLinks.getFirst()).first) : null);
		for (GraphCommit commit : (List<GraphCommit>)commits) {
			if (inner.contains(commit)) {
				for (Pair pair : commit.getLinks()) {
					inner.add((GraphCommit) pair.first);
				}
			} else {
				targets.put(commit.getCommitId(), commit);
			}
		}
		Set targetIds = targets.keySet();
		if (targetIds.isEmpty()) {
			return;
		}
		List path = graph.findPath(((GraphCommit)topBranch.getFirst()).getCommit(), targetIds);
		Sha1Digest startCommit = null;
		Sha1Digest endCommit = null;
		int pathLength = 0;
		// When findPath returns null, startCommit and endCommit stay null.
		if (path != null) {
			Set candidates = new HashSet();
			for (GraphCommit commit : (List<GraphCommit>)topBranch) {
				candidates.add(commit.getCommitId());
			}
			for (Sha1Digest commitId : (List<Sha1Digest>) path) {
				if (candidates.contains(commitId)) {
					startCommit = commitId;
				} else if (targets.containsKey(commitId)) {
					endCommit = commitId;
					break;
				} else {
					pathLength++;
				}
			}
			Assertions.requireNotNull(startCommit);
			Assertions.requireNotNull(endCommit);
		}
		for (GraphCommit commit : (List<GraphCommit>) topBranch) {
			if (Objects.equals(commit.getCommitId(), startCommit)) {
				GraphCommit endRef = (GraphCommit) targets.get(endCommit);
				boolean hasLinkAlready = false;
				for (Pair link : commit.getLinks()) {
					if (link.first == endRef) {
						hasLinkAlready = true;
						break;
					}
				}
				if (!hasLinkAlready) {
					commit.addLink(endRef, pathLength == 0);
				}

				break;
			}
		}
	}

	/**
	 * The link from the last commit is solid because linkToAncestor passes the same commit as both
	 * source and target.
	 */
	private static void linkChain(List commitList, Map commitMap) {
		for (int i = 1; i < commitList.size(); i++) {
			((GraphCommit) commitList.get(i - 1)).addLink((GraphCommit) commitList.get(i), true);
		}
		if (commitList.size() > 0) {
			GraphCommit last = (GraphCommit) commitList.getLast();
			linkToAncestor(last, last, commitMap);
		}
	}

	/**
	 * Walks commits in order. A commit is always kept when it has two or more links, two or more
	 * edge uses, or is first or labelled and allowed. Other commits are kept while the running
	 * count is below limit and they are allowed. Each skipped commit is bypassed by relinking the
	 * last kept commit. With ignoreLimit, each forced commit resets the count to 1, so the limit
	 * applies per segment.
	 */
	private static List selectLanes(List orderedCommits, int limit, @Nullable Set reachablePtr, @NotNull Map edgeUses, Map refMap, boolean ignoreLimit) {
		List resultList = new ArrayList();
		GraphCommit lastSelectedCommit = null;
		int lastSelectedIndex = 0;
		for (int i = 0; i < orderedCommits.size(); i++) {
			GraphCommit commit = (GraphCommit) orderedCommits.get(i);

			Sha1Digest commitId = commit.getCommitId();
			List links = commit.getLinks();
			Integer edgeUseCount = (Integer) edgeUses.get(commit);
			List refList = (List) refMap.get(commitId);
			boolean hasRefName = refList != null && !refList.isEmpty();
			boolean isAllowed = reachablePtr == null || reachablePtr.contains(commitId);
			// determine whether we start a new lane at this node
			// keep nodes shared between branches, have ref names or are marked allowed for reachability
			boolean startLane = links.size() >= 2
								|| ((edgeUseCount != null && edgeUseCount >= 2)
									|| (i == 0 || hasRefName) && isAllowed);

			if (startLane) {
				resultList.add(commit);
				if (!ignoreLimit) {
					lastSelectedIndex++;
				} else {
					lastSelectedIndex = 1;
				}
				lastSelectedCommit = commit;
				continue;
			}
			// commit is within lane length limits
			if (lastSelectedIndex < limit && isAllowed) {
				resultList.add(commit);
				lastSelectedIndex++;
				lastSelectedCommit = commit;
				continue;
			}
			// Replaces the kept commit's link to the skipped commit with a dashed link to the
			// skipped commit's only link target, or drops it when that commit has zero or several
			// links. For example, with limit 2 and chain A-B-C-D, A and B are kept, C makes B link
			// dashed to D, and D then makes B link dashed to D's own target.
			if (lastSelectedCommit != null) {
				List lastSelectedCommitLinks = lastSelectedCommit.getLinks();
				for (int pos = 0; pos < lastSelectedCommitLinks.size(); pos++) {
					if (((Pair) lastSelectedCommitLinks.get(pos)).first == commit) {
						// found link
						if (links.size() == 1) {
							lastSelectedCommitLinks.set(pos, new Pair(((Pair) links.getFirst()).first, false));
						} else {
							// remove link
							lastSelectedCommitLinks.remove(pos);
						}
						// remove duplicate references after changes
						for (int j = 0; j < lastSelectedCommitLinks.size() - 1; j++) {
							for (int k = j + 1; k < lastSelectedCommitLinks.size(); k++) {
								Pair link1 = (Pair) lastSelectedCommitLinks.get(j);
								Pair link2 = (Pair) lastSelectedCommitLinks.get(k);
								if (link1.first == link2.first) {
									lastSelectedCommitLinks.remove(k);
									if (!(Boolean) link1.second && (Boolean) link2.second) {
										lastSelectedCommitLinks.set(j, new Pair(link1.first, true));
									}
								}
							}
						}
						break;
					}
				}
			}
		}
		// A dashed first link marks its source as below and its target as above in their lanes.
		for (GraphCommit commit : (List<GraphCommit>) resultList) {
			List links = commit.getLinks();
			if (links.size() > 0) {
				Pair pair = (Pair) links.getFirst();
				if (!(Boolean) pair.second) {
					commit.setPosition(LanePosition.below);
					((GraphCommit) pair.first).setPosition(LanePosition.above);
				}
			}
		}
		return resultList;
	}

	/**
	 * Only the first commit of each group gets local visibility, set false when its branch state
	 * is local-empty.
	 */
	private static void markFirstLane(List commits) {
		if (commits.isEmpty()) {
			return;
		}
		GraphCommit commit = (GraphCommit) commits.getFirst();
		commit.setLocalVisible(!commit.getBranchState().isLocalEmpty());
	}

	private static Map indexByKey(List<List<GraphCommit>> commitsList) {
		Map commits = new HashMap();
		for (List<GraphCommit> commitList : commitsList) {
			for (GraphCommit commit : commitList) {
				commits.put(commit.getCommit(), commit);
			}
		}
		return commits;
	}

	/**
	 * The first link of each commit adds 1 to its target and every later link adds 2. A commit
	 * reached only as one commit's first link scores 1 and is not forced into a lane, while any
	 * non-first link scores 2 and forces it.
	 */
	private static Map countEdgeUses(List<List<GraphCommit>> commitsList) {
		Map map = new HashMap();
		for (List<GraphCommit> commits : commitsList) {
			for (GraphCommit commit : commits) {
				List links = commit.getLinks();
				for (int i = 0; i < links.size(); i++) {
					Pair pair = (Pair) links.get(i);
					Integer count = (Integer) map.get(pair.first);
					if (count == null) {
						count = 0;
					}
					count += (i == 0 ? 1 : 2);
					map.put(pair.first, count);
				}
			}
		}
		return map;
	}

	private static void assignRows(List list) {
		for (int i = 0; i < list.size(); i++) {
			((GraphCommit) list.get(i)).setIndex(i);
		}
	}

	/**
	 * Parents outside the list are skipped, so only order within one group is checked.
	 */
	private static void verifyTopology(@Nullable List commitList, TrackingGraph graph) {
		if (commitList == null) {
			return;
		}
		Map indices = new HashMap();
		for (int i = 0; i < commitList.size(); i++) {
			indices.put((Sha1Digest) commitList.get(i), i);
		}
		for (Sha1Digest commit : (List<Sha1Digest>)commitList) {
			for (Sha1Digest parent : graph.refFor(commit).getParents()) {
				Integer parentIndex = (Integer) indices.get(parent);
				if (parentIndex == null) {
					continue;
				}
				Assertions.assertTrue((Integer) indices.get(commit) < parentIndex);
			}
		}
	}
	/**
	 * Links to the first of target's parent ids that has a GraphCommit in commitMap. The link is
	 * solid only when commit and target are the same object. A null commit or a parentless target
	 * adds nothing.
	 */
	private static void linkToAncestor(@Nullable GraphCommit commit, @NotNull GraphCommit target, @NotNull Map commitMap) {
		if (commit == null) {
			return;
		}

		List children = target.getNode().getParents();
		if (children.isEmpty()) {
			return;
		}
		for (Sha1Digest child : (List<Sha1Digest>)children) {
			GraphCommit actualTarget = (GraphCommit) commitMap.get(child);
			if (actualTarget != null) {
				commit.addLink(actualTarget, commit == target);
				break;
			}
		}
	}

	/**
	 * A spacer lane is needed when behind and common both have commits and either ahead has
	 * commits or behind's last commit does not link straight to common's first.
	 */
	private static boolean needsSpacer(List aheadCommits, List behindCommits, List commonCommits) {
		return !behindCommits.isEmpty() && !commonCommits.isEmpty()
				&& (aheadCommits.size() > 0 || !hasDirectLink(behindCommits, commonCommits));
	}

	/**
	 * Auxiliary shifts right unless its last commit links directly into the first non-empty group
	 * below it. The exception is a group behind it that needs a spacer, where the check falls
	 * through to common. An auxiliary group with nothing below it shifts.
	 */
	private static boolean needsShift(List auxCommits, List aheadCommits, List behindCommits, List commonCommits, boolean needSpacer) {
		if (auxCommits == null || auxCommits.isEmpty()) {
			return false;
		}
		if (aheadCommits.size() > 0) {
			return !hasDirectLink(auxCommits, aheadCommits);
		}
		if (behindCommits.size() > 0) {
			if (hasDirectLink(auxCommits, behindCommits)) {
				return false;
			}
			if (!needSpacer) {
				return true;
			}
		}
		if (commonCommits.size() > 0) {
			return !hasDirectLink(auxCommits, commonCommits);
		}
		return true;
	}

	/**
	 * Returns true when either list is empty, so an empty group never requires a shift or spacer.
	 */
	private static boolean hasDirectLink(List upper, List lower) {
		if (upper.isEmpty() || lower.isEmpty()) {
			return true;
		}
		GraphCommit last = (GraphCommit) upper.getLast();
		for (Pair link : last.getLinks()) {
			if (link.first == lower.getFirst()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty map when HEAD does not resolve. Without a resolved upstream, HEAD alone is
	 * labelled. When branchRef differs from pushRef, branch and upstream get separate labels. When
	 * they are equal and on the same commit, one combined label is added; on different commits the
	 * label is split across both.
	 */
	private static Map buildRefLabels(
			@Nullable CommitRef3 upstreamRef,
			@Nullable CommitRef3 branchRef,
			@Nullable CommitRef3 pushRef,
			@Nullable CommitRef3 otherRef,
			@NotNull TrackingGraph graph
	) {
		HashMap<Sha1Digest, List> refLabels = new HashMap();
		Sha1Digest head = graph.commitFor(CommitRef3.HEAD);
		if (head == null) {
			return refLabels;
		}
		Sha1Digest upstreamId = upstreamRef != null ? graph.commitFor(upstreamRef) : null;
		String upstreamName = upstreamRef != null ? upstreamRef.getDisplayName() : null;
		if (upstreamId == null) {
			addLabel(head, new RefDiff(RevisionRef.of(CommitRef3.HEAD, true, false), "HEAD", null, null, null, null, null, null, false), refLabels);
		} else if (branchRef != null) {
			Sha1Digest branchId = graph.commitFor(branchRef);
			String branchName = branchRef.hasRemote() ? Assertions.requireNotNull(branchRef.getRemote()).toText() : branchRef.getNameWithoutRemote();
			if (!Objects.equals(branchRef, pushRef)) {
				addLabel(branchId, new RefDiff(RevisionRef.of(branchRef, false, false), branchName, null, null, null, null, null, null, false), refLabels);
				addLabel(upstreamId, new RefDiff(RevisionRef.of(upstreamRef, true, false), upstreamName, null, null, null, null, null, null, false), refLabels);
			} else if (Objects.equals(branchId, upstreamId)) {
				addLabel(upstreamId, new RefDiff(null, null, RevisionRef.of(upstreamRef, true, false), upstreamName, RevisionRef.of(branchRef, false, false), branchName, null, null, false), refLabels);
			} else {
				addLabel(upstreamId, new RefDiff(null, null, RevisionRef.of(upstreamRef, true, false), upstreamName, null, null, null, null, false), refLabels);
				addLabel(branchId, new RefDiff(null, null, null, null, RevisionRef.of(branchRef, false, false), branchName, null, null, false), refLabels);
			}
		} else {
			addLabel(upstreamId, new RefDiff(RevisionRef.of(upstreamRef, true, false), upstreamName, null, null, null, null, null, null, false), refLabels);
		}
		// otherRef is labelled only when it resolves and is not the upstream or branch ref, so one
		// ref never gets two labels.
		Sha1Digest otherId = otherRef != null ? graph.commitFor(otherRef) : null;
		if (otherId != null && !Objects.equals(upstreamRef, otherRef) && !Objects.equals(branchRef, otherRef)) {
			addLabel(otherId, new RefDiff(RevisionRef.of(otherRef, false, true), otherRef.getDisplayName(), null, null, null, null, null, null, false), refLabels);
		}
		// The fetch label goes on the first commit selected with fetchLocal. It is skipped when
		// the fetch ref equals otherRef or that commit already carries otherRef's label.
		List branchCommits;
		CommitRef3 currentRef = graph.getFetchRef();
		if (currentRef != null && !Objects.equals(otherRef, currentRef)) {
			branchCommits = graph.select(Collections.singleton(TrackingFlag.FETCH), fetchLocal);
		} else {
			branchCommits = null;
		}
		Sha1Digest branchCommit = branchCommits != null && branchCommits.size() > 0 ? (Sha1Digest) branchCommits.getFirst() : null;
		if (branchCommit != null && !Objects.equals(branchCommit, otherId)) {
			String name = "<on " + currentRef.getNameWithoutRemote() + ">";
			addLabel(branchCommit, new RefDiff(RevisionRef.ofName(name), name, null, null, null, null, null, null, false), refLabels);
		}
		return refLabels;
	}

	/**
	 * Unresolved refs arrive as null commits and are ignored; labels for one commit accumulate in
	 * insertion order.
	 */
	private static void addLabel(@Nullable Sha1Digest commit, @NotNull RefDiff Label, @NotNull Map refLabels) {
		if (commit == null) {
			return;
		}
		List labelList = (List) refLabels.get(commit);
		if (labelList == null) {
			labelList = new ArrayList();
			refLabels.put(commit, labelList);
		}
		labelList.add(Label);
	}

	/**
	 * True when the lists share any element.
	 */
	private static boolean overlaps(@NotNull List list1, @NotNull List list2) {
		Set set1 = new HashSet(list1);
		Set set2 = new HashSet(list2);
		return CollectionUtils.containsAny(set1, set2) || CollectionUtils.containsAny(set2, set1);
	}
}
