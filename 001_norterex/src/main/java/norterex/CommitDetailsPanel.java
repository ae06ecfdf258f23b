/*
 * Fills a commit details view with a header and a body for the selected commit. The header holds
 * the formatter's title, parents and children; the body holds the label link, anchor, and tag and
 * branch lists. setSelection, refresh, clear and perspective frame callbacks all funnel into
 * update, which hands two writer callbacks to the container. refSets and shallow are shared state
 * set on the SWT thread and read inside synchronized blocks in writeBody and writeParents. Four
 * static properties choose list layout and wrapping and are read on every render, so setting
 * changes apply at the next update.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel that shows commit details in the main commit log.
 */
public final class CommitDetailsPanel {

	private static final BooleanProperty useNewLineSeparatorProp = new UseNewLineRefSeparatorProp();
	private static final BooleanProperty separateBranchListsProp = new SeparateBranchListsProp();
	private static final BooleanProperty separateTagListsProp = new SeparateTagListsProp();
	private static final IntegerProperty wrapLinesProp = new WrapTooLongLinesProp();

	/**
	 * Colour for the parent and child labels and for the shallow or not-loaded note after the
	 * parent ids.
	 */
	private static final ColorValue auxiliaryForegroundStyle = new ColorValue("table.auxiliary.foregroundDark");

	private final CommitInfoPanel detailsContainer;
	private final CommitInfoWriter formatter;
	/**
	 * Combined with shallow in writeParents: when either is true, parents are written as plain
	 * short ids and children are left out.
	 */
	private final boolean hasParentLinks;
	private final CommentService anchorWriter;
	private final UrlResolver urlResolver;
	private final RootProvider repoContext;

	private final CommitLinkHandler detailsModel;

	/**
	 * Null when no ref information is known; the header then has no commit URL and writeBody stops
	 * after the anchor.
	 */
	@Nullable
	private BranchRefSet refSets;

	private boolean shallow;

	/**
	 * Compared by identity in setSelection; null makes update clear the container instead of
	 * rendering.
	 */
	@Nullable
	private CommitNode selectedCommit;

	public CommitDetailsPanel(boolean shouldLoadCommitOnLinkHit, @NotNull CommitLinkHandler detailsController, @Nullable CommentService anchorWriter, UrlResolver lookup, DateFormatProvider dateFormats, GravatarCache gravatarSupplier, @NotNull RootProvider repoContext, CursorManager cursorManager) {
		this.detailsContainer = new CommitInfoPanel(gravatarSupplier, cursorManager);
		this.formatter = new CommitInfoWriter(dateFormats);
		this.hasParentLinks = shouldLoadCommitOnLinkHit;
		this.anchorWriter = anchorWriter;
		this.urlResolver = lookup;
		this.repoContext = repoContext;
		this.detailsModel = detailsController;
	}

	/**
	 * Displays the commit details for the given selected commit.
	 */
	public void setSelection(@NotNull CommitNode commit, @Nullable FileLocation selectedLocation, @Nullable BranchRefSet refSets, boolean keepSelectionIfUnchanged, boolean shallow) {
		DisplayManager.checkSwtThread();

		// An identical node instance is skipped unless keepSelectionIfUnchanged is set, while an
		// equal but distinct instance still re-renders.
		if (!keepSelectionIfUnchanged && commit == selectedCommit) {
			return;
		}

		selectedCommit = commit;
		this.refSets = refSets;
		this.shallow = shallow;

		update();
	}

	public void refresh() {
		DisplayManager.checkSwtThread();
		update();
	}

	public void clear() {
		DisplayManager.checkSwtThread();

		selectedCommit = null;
		refSets = null;

		update();
	}

	public void bindChanges(DockPerspectives dockPerspectives) {
		// Passes update to the perspectives as a frame callback, so the panel can be rebuilt on
		// later perspective changes.
		dockPerspectives.addFrame(this::update);
	}

	@NotNull
	public Composite createControl(@NotNull Composite parent) {
		Composite panel = detailsContainer.createPanel(detailsModel, parent);
		return panel;
	}

	private void writeHeader(CommitNode commit, StyledTextSink sink) {
		// A commit counts as signed when it has an info detail. The flag passed on as stale is
		// commit.isSelectable().
		boolean signed = commit.getInfoDetail() != null;
		Sha1Digest id = commit.getCommitId();

		RepositoryInfo repositoryProvider = repoContext.getRoot();
		String sha1UrlTemplate = null;
		// A commit URL is only resolved when both a repository root and ref sets exist, using the
		// union of hidden, other and related refs.
		if (repositoryProvider != null && refSets != null) {
			sha1UrlTemplate = urlResolver.getCommitUrl(repositoryProvider, commit, CollectionUtils.union(refSets.getHiddenRefs(), refSets.getOtherRefs(), refSets.getRelatedRefs()));
		}
		boolean stale = commit.isSelectable();
		String title = formatter.writeCommitHeader(signed, id, sha1UrlTemplate, stale, commit.getAuthorName(), commit.getAuthorEmail(), commit.getAuthorDate(), commit.getCommitterName(), commit.getCommitterEmail(), commit.getCommitterDate(), commit.getInfoTitle(), commit.getHead(), sink);
		// The formatter's returned title goes to the sink here and is reused by writeParents.
		sink.getLogger(title);

		List<Sha1Digest> parentList = commit.getInfoEntries();
		// Null entries skip both parents and children. An empty list still reaches writeParents
		// and can write children there.
		if (parentList == null) {
			return;
		}

		writeParents(parentList, commit, title, stale, sink);
	}

	private void writeBody(CommitNode commit, StyledTextSink sink) {
		// Order matters: label link, then anchor, then ref lists, each separated with setIndex(2).
		writeCommitLink(commit.getLabel(), sink);
		sink.setIndex(2);

		writeAnchor(commit, sink);

		// Without a commit id no ref lists are written; writeAnchor has already returned early in
		// that case.
		if (commit.getCommitId() == null) {
			return;
		}

		BranchRefSet currentRefs;
		// refSets is read once under the monitor so every list below uses the same set.
		synchronized (this) {
			currentRefs = refSets;
		}

		if (currentRefs == null)
			return;

		sink.setIndex(2);

		Set<CommitRef3> hiddenRefs = currentRefs.getHiddenRefs();

		Set<CommitRef3> included = CollectionUtils.union(currentRefs.getIncludedRefs(), currentRefs.getOwnRefs());
		// Hidden refs are written first, non-tags under branches and then tags under tags. They
		// are then excluded from the tag lists below.
		writeRefsOfKind("branches", hiddenRefs, false, sink);
		writeRefsOfKind("tags", hiddenRefs, true, sink);

		TreeSnapshot changes = commit.getSource();
		Set<CommitRef3> dynamicSameStateRefs = changes != null ? TreeSnapshot.flattenToSet(changes) : Collections.<CommitRef3>emptySet();

		Set<CommitRef3> dynamicClosestRefs;
		// Closest tags are dropped when the snapshot already covers them. For example, included
		// {v1,v2} and same-state {v1,v2,v3} give no closest list, so v1 is not shown twice.
		if (changes != null && dynamicSameStateRefs.containsAll(included)) {
			dynamicClosestRefs = Collections.emptySet();
		} else {
			dynamicClosestRefs = included;
		}
		if (separateTagListsProp.getValueSynchronized()) {
			writeRefsExcept("same state tags", sink, dynamicSameStateRefs, hiddenRefs);
			writeRefsExcept("closest tags", sink, dynamicClosestRefs, hiddenRefs);
		} else {
			writeRefsExcept("tags (same state or closest)", sink, CollectionUtils.union(dynamicSameStateRefs, dynamicClosestRefs), hiddenRefs);
		}

		Set<CommitRef3> onBranches = currentRefs.getOtherRefs();
		Set<CommitRef3> mergedToBranches = currentRefs.getRelatedRefs();

		if (separateBranchListsProp.getValueSynchronized()) {
			writeRefs("on branches", onBranches, sink);
			writeRefs("merged to branches", mergedToBranches, sink);
		} else {
			Set<CommitRef3> allBranches = CollectionUtils.union(onBranches, mergedToBranches);
			writeRefs("branches (on or merged to)", allBranches, sink);
		}
	}

	private void update() {
		Control control = detailsContainer.getControl();
		// If the whole shell is hidden this condition is false and the content is still built.
		if (!control.isVisible() && control.getShell().getVisible()) {

			// Nothing to render while the control is hidden inside a visible shell.
			return;
		}

		if (selectedCommit == null) {
			detailsContainer.clearContent();
			return;
		}

		// The writer lambdas read the selectedCommit field when the container calls them, not when
		// update runs.
		detailsContainer.setContent(selectedCommit.getAuthorName(), selectedCommit.getAuthorEmail(),
				sink -> writeHeader(selectedCommit, sink),
				sink -> writeBody(selectedCommit, sink));
	}

	/**
	 * Writes parents in one of two modes, and children only in the non-shallow mode, after writing
	 * the title again.
	 */
	private void writeParents(List<Sha1Digest> parentList, CommitNode entry, String title, boolean stale, ValueSink sink) {
		boolean shouldLoadCommitOnLinkHit;
		synchronized (this) {
			shouldLoadCommitOnLinkHit = shallow || hasParentLinks;
		}

		// Shallow or link-loading mode writes only comma-separated short ids with no links, since
		// no parent nodes are looked up.
		if (shouldLoadCommitOnLinkHit) {
			if (!parentList.isEmpty()) {
				sink.setValue(parentList.size() > 1 ? "parents " : "parent ", auxiliaryForegroundStyle);

				Iterator<Sha1Digest> iterator = parentList.iterator();
				while (iterator.hasNext()) {
					Sha1Digest parentObjectId = iterator.next();
					String parentId = ObjectIds.toShortString(parentObjectId);
					sink.getLogger(parentId);
					if (iterator.hasNext()) {
						sink.getLogger(", ");
					}
				}
			}

		} else if (!parentList.isEmpty()) {
			// See whether we know about these entries.
			sink.setValue(parentList.size() > 1 ? "parents " : "parent ", auxiliaryForegroundStyle);

			List<CommitNode> parentEntries = entry.getParents();
			// Loaded parent nodes are indexed by commit id; if two share an id, the later one
			// wins.
			Map<Sha1Digest, CommitNode> parents = new HashMap<>();
			for (CommitNode parentEntry : parentEntries) {
				parents.put(parentEntry.getCommitId(), parentEntry);
			}

			boolean allRevisionsFound = true;
			Iterator<Sha1Digest> iterator = parentList.iterator();
			while (iterator.hasNext()) {
				Sha1Digest parentId = iterator.next();
				CommitNode parent = parents.get(parentId);
				if (parent != null) {
					writeCommitRef(parent, sink);
				} else {
					allRevisionsFound = false;
					String parentText = ObjectIds.toShortString(parentId);
					sink.getLogger(parentText);
				}
				if (iterator.hasNext()) {
					sink.getLogger(", ");
				}
			}

			// For example, parents [a, b] with only a loaded give a link for a, plain text for b,
			// then "(not yet loaded)", or "(not loaded because shallow)" when stale is true.
			if (!allRevisionsFound) {
				sink.setValue(" (", auxiliaryForegroundStyle);
				if (stale) {
					sink.setValue("not loaded because shallow", auxiliaryForegroundStyle);
				} else {
					sink.setValue("not yet loaded", auxiliaryForegroundStyle);
				}
				sink.setValue(")", auxiliaryForegroundStyle);
			}

		}

		if (!shouldLoadCommitOnLinkHit) {
			sink.getLogger(title);

			// Children are copied, stripped of null ids and sorted by id, so their order is stable
			// across renders.
			List<CommitNode> entries = sortedByCommit(entry.getChildren());
			if (!entries.isEmpty()) {
				sink.setValue(entries.size() > 1 ? "children " : "child ", auxiliaryForegroundStyle);
				writeCommits(entries, sink);
			}
		}
	}

	private void writeCommitLink(@Nullable String parentId, @NotNull StyledTextSink sink) {
		RepositoryInfo repositoryProvider = repoContext.getRoot();
		if (repositoryProvider != null) {
			// Writes nothing when there is no repository root; otherwise the label, repository
			// status and select-commit URL prefix go to the formatter.
			formatter.writeAuthorInfo(parentId, repositoryProvider.getStatus(), "norterex://selectCommit?", sink);
		}
	}

	private void writeRefs(String description, Set<CommitRef3> refs, @NotNull StyledTextSink sink) {
		// Each ref becomes a pair of its short name and a select-ref URL built from its full name.
		writeRefList(description, refs, sink, commitRef -> sink.setPair(commitRef.getShortName(), "norterex://selectRef?" + commitRef.getFullName()));
	}

	private void writeRefsExcept(@NotNull String description, @NotNull StyledTextSink sink, @NotNull Set<CommitRef3> refsToWrite, @NotNull Set<CommitRef3> refsToExclude) {

		// Keeps the refs not in the exclude set; their order here does not matter because
		// writeRefList sorts again.
		Set<CommitRef3> localRefsToWrite = new ListSet<>();
		for (CommitRef3 refToWrite : refsToWrite) {
			if (refsToExclude.contains(refToWrite)) {
				continue;
			}

			localRefsToWrite.add(refToWrite);
		}

		writeRefs(description, localRefsToWrite, sink);
	}

	private void writeAnchor(@NotNull CommitNode entry, @NotNull StyledTextSink sink) {

		Sha1Digest objectId = entry.getCommitId();
		if (objectId == null) {
			return;
		}

		RepositoryInfo repositoryProvider = repoContext.getRoot();
		// An anchor needs a commit id, a comment service and a repository root; if any is missing,
		// nothing is written.
		if (anchorWriter != null && repositoryProvider != null) {
			anchorWriter.paint(repositoryProvider, objectId, sink);
		}
	}

	private void writeRefsOfKind(String headline, Set<CommitRef3> refs, boolean writeTags, @NotNull StyledTextSink sink) {
		List<CommitRef3> filteredRefs = filterRefsByKind(refs, writeTags);
		// Unlike writeRefs, these refs are written as plain short names with no URL.
		writeRefList(headline, filteredRefs, sink, commitRef -> sink.getLogger(commitRef.getShortName()));
	}

	private void writeRefList(String headline, Collection<CommitRef3> refsToWrite, StyledTextSink sink, Consumer<CommitRef3> linkCreator) {
		// An empty collection writes nothing, not even the headline.
		if (refsToWrite.isEmpty()) {
			return;
		}

		List<CommitRef3> sortedRefs = CollectionUtils.sortedCopy(refsToWrite, RefOrderComparator.INSTANCE);

		sink.setValue(headline, new ColorValue("table.auxiliary.foregroundDark"));
		boolean newLineConfigured = useNewLineSeparatorProp.getValueSynchronized();
		// In new-line mode every ref follows a setIndex(1) and the wrap width is ignored.
		if (newLineConfigured) {
			sink.setIndex(1);
		} else {
			sink.getLogger(" ");
		}

		int wrapLinesAfter = wrapLinesProp.getValue();

		int startPos = sink.getLength();
		Iterator<CommitRef3> refIterator = sortedRefs.iterator();
		while (refIterator.hasNext()) {
			CommitRef3 commitRef = refIterator.next();
			linkCreator.accept(commitRef);

			if (refIterator.hasNext()) {
				if (newLineConfigured) {
					sink.setIndex(1);
					continue;
				}

				int textLength = sink.getLength();
				// Width is checked after each ref is written, so a line can pass the limit by one
				// ref. For example, with a limit of 200, startPos 10 and length 215, 205 reaches
				// the limit, so a comma and setIndex(1) follow and startPos becomes 217.
				if (textLength - startPos < wrapLinesAfter) {
					sink.getLogger(", ");

				} else {
					startPos = textLength + 2;
					sink.getLogger(",");
					sink.setIndex(1);
				}
			}
		}

		// Every non-empty list ends with setIndex(1), whichever separator mode was used.
		sink.setIndex(1);
	}

	private static void writeCommits(@NotNull List<CommitNode> entries, @NotNull ValueSink sink) {
		Iterator<CommitNode> iterator = entries.iterator();
		while (iterator.hasNext()) {
			CommitNode entry = iterator.next();
			writeCommitRef(entry, sink);
			if (iterator.hasNext()) {
				sink.getLogger(", ");
			}
		}
	}

	private static void writeCommitRef(@NotNull CommitNode entry, @NotNull ValueSink sink) {
		// The id must be non-null. The URL carries the full hex id while the visible text is the
		// short form.
		Sha1Digest id = entry.getCommitId();
		String url = "norterex://selectCommit?" + id.toHexString();
		String idText = ObjectIds.toShortString(id);
		sink.setPair(idText, url);
	}

	private static List<CommitNode> sortedByCommit(List<CommitNode> ogLog) {
		// Works on a copy, so the caller's list is left unchanged.
		List<CommitNode> result = new ArrayList<>(ogLog);
		result.removeIf(entry -> entry.getCommitId() == null);

		result.sort((first, second) -> Comparators.compareWith(first.getCommitId(), second.getCommitId(), HexIdComparator.INSTANCE));
		return result;
	}

	@NotNull
	private static List<CommitRef3> filterRefsByKind(@NotNull Set<CommitRef3> refSet, boolean containsTags) {
		// Keeps tags when containsTags is true and non-tags otherwise, sorted by full name.
		Set<CommitRef3> localSet = new HashSet<>();
		for (CommitRef3 ref : refSet) {
			if (ref.isTag() == containsTags) {
				localSet.add(ref);
			}
		}

		List<CommitRef3> sortedSet = CollectionUtils.sortedCopy(localSet, FullNameComparator.INSTANCE);

		return sortedSet;
	}
}
