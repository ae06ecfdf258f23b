/*
 * Immutable selection of named refs, an optional file and a root filter. The factories build it
 * from one digest, a list of digests, or a subject with a revision spec and path set. The static
 * applyFilter writes the filter's selected paths into log settings as roots.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitSelection4 {
	/**
	 * Has no entries, no file, and the shared LogRootSelection.EMPTY filter.
	 */
	public static final CommitSelection4 EMPTY=new CommitSelection4(List.of(), null, LogRootSelection.EMPTY);

	private final List<NamedRef2> entries;
	@Nullable
	private final FsPath file;
	@NotNull
	private final LogRootSelection filter;

	/**
	 * A null path set returns settings unchanged. Otherwise each path becomes an anchor in a set,
	 * so equal anchors collapse. The serialized roots then replace the roots of settings, which is
	 * changed in place and returned. An empty but non-null set still replaces the roots.
	 */
	public static LogRootSettings applyFilter(@NotNull LogRootSettings settings, @NotNull LogRootSelection filter2) {
		final Set<CommitRef3> selectedPaths = filter2.getSelectedPaths();
		if(selectedPaths==null) {
			return settings;
		}

		final Set<Titled> anchors=new HashSet<>();
		for(final CommitRef3 path:selectedPaths) {
			anchors.add(RefAnchor.of(path));
		}

		settings.setRoots(LogRoots.serialize(LogRoots.of(anchors)), null);
		return settings;
	}

	public static CommitSelection4 forCommit(@Nullable Sha1Digest commit) {
		// A null digest gives an empty entries list, not a list holding null. The filter is a new
		// all-null LogRootSelection instead of EMPTY.
		return new CommitSelection4((commit != null)?List.of(new DigestLabel(commit)):List.of(), null, new LogRootSelection(null, null));
	}

	public static CommitSelection4 forCommits(@NotNull List<Sha1Digest> commits) {
		// Makes one DigestLabel per digest in input order, and duplicates are kept.
		return new CommitSelection4(commits.stream().map(DigestLabel::new).collect(Collectors.toList()), null, new LogRootSelection(null, null));
	}

	public static CommitSelection4 create(@Nullable NamedRef2 subject, @Nullable Titled revisionSpec, @Nullable FsPath file, @Nullable Set<CommitRef3> paths) {
		return new CommitSelection4((subject != null)?List.of(subject):List.of(), file, new LogRootSelection(revisionSpec, paths));
	}

	private CommitSelection4(@NotNull List<NamedRef2> entries, @Nullable FsPath file, @NotNull LogRootSelection filter) {
		this.entries=entries;
		this.file = file;
		this.filter=filter;
	}

	@NotNull
	public List<NamedRef2> getItems() {
		return this.entries;
	}

	@Nullable
	public FsPath getRef() {
		return this.file;
	}

	@NotNull
	public LogRootSelection getFilter() {
		return this.filter;
	}
}
