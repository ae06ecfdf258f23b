package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefList extends RepositoryHolder {
	
	/**
	 * Parsed once when the class loads, so a changed branch.otherRefs value only takes effect
	 * after a restart.
	 */
	private static final List<String> otherRefs = parseRefNames(new OtherRefsProperty().getValue());

	/**
	 * Returns names of all local branches in given repository (with commit id).
	 * Remote branches and HEAD are excluded from the result.
	 */
	public static List getLocalBranches(Repository6 repository) throws RepositoryException {
		List localBranchesList = new ArrayList();
		// Passing null for tags and remotes means only local branches are collected.
		collectRefs(null, localBranchesList, null, repository.getHandle());
		
		return Collections.unmodifiableList(localBranchesList);
	}

	/**
	 * Returns names of all remote branches in given repository (with commit id).
	 * Local branches and HEAD are excluded from the result.
	 */
	public static List getRemoteBranches(Repository6 repository) throws RepositoryException {
		List remotes = new ArrayList();
		collectRefs(null, null, remotes, repository.getHandle());
		
		return Collections.unmodifiableList(remotes);
	}

	/**
	 * Returns names of all branches in given repository (with commit id).
	 * Local and remote branches are returned, HEAD is excluded from the result.
	 */
	public static List getBranches(Repository6 repository) throws RepositoryException {
		List branches = new ArrayList();
		// The same list is passed for local and remote branches, so both kinds land in one list in
		// the order the refs are iterated.
		collectRefs(null, branches, branches, repository.getHandle());
		
		return Collections.unmodifiableList(branches);
	}
	
	public static List listRefs(Repository4 refStore) {
		List unmodifiable = new ArrayList();
		// The list is passed in the remotes slot, so only refs with a remote are returned.
		collectRefsFiltered(refStore, null, null, unmodifiable, null);
		
		return Collections.unmodifiableList(unmodifiable);
	}

	/**
	 * Returns names of all tags in given repository (with commit id).
	 */
	public static List getTags(Repository6 repository) throws RepositoryException {
		List tags = new ArrayList();
		collectRefs(tags, null, null, repository.getHandle());
		
		return Collections.unmodifiableList(tags);
	}

	/**
	 * Collects all refs from the repository to given lists.
	 * 
	 * @param tagsList must not be {@code null} if the refs list needs to contain tags
	 * @param branchesList must not be {@code null} if the list needs to contain local branches
	 * @param remotesList must not be {@code null} if the list needs to contain remote branches
	 */
	public static void collectRefs(@Nullable List tagsList, @Nullable List branchesList, @Nullable List remotesList, @NotNull GitRepository repository) throws RepositoryException {
		// Wraps the repository handle; the meaning of the boolean flag is defined by
		// Repository4.of.
		collectRefsFiltered(Repository4.read(repository, true), tagsList, branchesList, remotesList, null);
	}
	
	/**
	 * A null list skips that category; a null filter accepts every ref. HEAD is always skipped,
	 * and a ref that is a tag goes only to the tag list when that list is given.
	 */
	public static void collectRefsFiltered(@NotNull Repository4 repository, @Nullable List tagsList, @Nullable List branchesList, @Nullable List remotesList, @Nullable Predicate filter) {
		Map localBranchByRef = new HashMap();
		for (CommitRef3 ref : repository.getRefNames()) {
			LOG.debug("Processing " + ref);
			
			if (filter != null && !filter.test(ref)) {
				continue;
			}

			// The object id is read before the HEAD check, so it is looked up even for refs that
			// are then skipped.
			Sha1Digest digest = repository.getId(ref);

			if (ref.isHead()) {
				LOG.debug(" ... is HEAD, ignored.");
				continue;
			}
			else if (tagsList != null && ref.isTag()) {
				LOG.debug(" ... added as tag.");
				tagsList.add(new HeadInfoImpl(digest, ref));
			}
			else {
				// localBranchByRef keeps a ref from being added twice when it is both a branch and
				// has a remote and both lists are the same.
				if (branchesList != null && ref.isBranch() && localBranchByRef.get(ref) == null) {
					HeadInfoImpl headInfoImpl = new HeadInfoImpl(digest, ref);
					LOG.debug(" ... added as local branch.");
					branchesList.add(headInfoImpl);
					localBranchByRef.put(ref, headInfoImpl);
				}
				if (remotesList != null && ref.hasRemote() && localBranchByRef.get(ref) == null) {
					HeadInfoImpl headInfoImpl = new HeadInfoImpl(digest, ref);
					LOG.debug(" ... added as remote branch.");
					remotesList.add(headInfoImpl);
					localBranchByRef.put(ref, headInfoImpl);
				}
			}
		}
	}
	
	@NotNull
	public static List getStashes(@NotNull GitRepository repository) throws CorruptObjectException2, InvalidObjectIdException,
			MissingObjectException2, UnexpectedTypeException {
		List stashes = new ArrayList();

		// Starts at -1 so the first reflog record with an id becomes stash@{0}.
		int index = -1;
		List<ReflogRecord> reflog = (List<ReflogRecord>) repository.readReflog("refs/stash", false);
		for (ReflogRecord rec : reflog) {
			Sha1Digest newId = rec.getNewId();
			// A record without a new id ends the scan; later records are not read.
			if (newId == null) {
				break;
			}

			// The index counts every record, including missing commits, so names stay aligned with
			// the reflog position.
			index++;
			if (repository.tryReadCommit(newId) == null) {
				LOG.warn("Stash commit '" + newId + "' not present in repo.");
				continue;
			}

			Commit2 stashCommit = repository.readTree(newId);
			stashes.add(new StashReflogEntry("stash@{" + index + "}", rec.getComment(), stashCommit));
		}
		
		return stashes;
	}
	
	public static List parseRefNames(String names) {
		List result = new ArrayList();
		// Empty segments from inputs like "notes;;archive" or a trailing ";" are dropped below.
		List<String> strings = StringUtils.split(names, ";", false);
		for (String ref : strings) {
			if (StringUtils.isNullOrEmpty(ref)) {
				continue;
			}
			result.add(ref);
		}
		return result;
	}
	
	public static List listAllRefs(Repository4 repository) {
		List refs = new ArrayList();
		// The "meta" namespace is always listed first, ahead of the configured other refs.
		refs.addAll(getRefsUnder("meta", repository));
		for (String other : otherRefs) {
			refs.addAll(getRefsUnder(other, repository));
		}
		return refs;
	}

	public static List getRefsUnder(String prefix, Repository4 repository) {
		// Adds a trailing slash so "notes" matches "refs/notes/x" but not "refs/notesX".
		String fullPrefix = "refs/" + prefix + (!prefix.endsWith("/") ? "/" : "");
		List result = new ArrayList();
		for (CommitRef3 ref : repository.getRefNames()) {
			if (ref.getFullName().startsWith(fullPrefix)) {
				result.add(ref);
			}
		}
		return result;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Instance

	/**
	 * Creates instance of this class.
	 */
	public RefList(@NotNull Repository6 repository) {
		super(repository);
	}

	/**
	 * Collects all refs from the repository.
	 */
	public List listBranches() throws RepositoryException, GitStateException {
		List tags = new ArrayList();
		List localBranches = new ArrayList();
		List remotes = new ArrayList();
		collectRefs(tags, localBranches, remotes, getRepository().getHandle());
		
		// Result order is local branches, then tags, then remote branches.
		List refs = new ArrayList();
		refs.addAll(localBranches);
		refs.addAll(tags);
		refs.addAll(remotes);
		
		return refs;
	}
	
}
