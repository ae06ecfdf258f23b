package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Holds a comment store together with the tag filter and limits, plus an index of filter-matching
 * refs built once at construction; all four fields are final.
 */
public final class CommentContext {
	@NotNull
	private final MultiMap store;
	@NotNull
	private final Map threadIndex;
	@NotNull
	private final TagGroupingConfig filter;
	@NotNull
	private final LimitSettings options;

	/** Creates a visitor restricted to the filter refs and, if the filter has any patterns,
	 * feeds it the objects processed for the traversed refs.
	 * @param ctx the comment context to traverse
	 * @param traversedRefs refs whose objects are processed
	 * @param filterRefs refs the returned visitor is restricted to
	 * @param visitorFactory processes the objects of the traversed refs
	 * @param monitor checked for cancellation while processing
	 * @return the restricted visitor
	 */
	public static TreeVisitor traverse(@NotNull CommentContext ctx, @NotNull Set traversedRefs,
		@NotNull Set filterRefs, @NotNull ObjectSetWalker visitorFactory, @NotNull Defaults monitor) throws GitException {
		TreeVisitor result = ctx.restrictTo(filterRefs);

		final TagGroupingConfig filter = ctx.filter;
		if (!filter.getGroupPatterns().isEmpty() || !filter.getSinglePatterns().isEmpty()) {
			// Objects are only processed when the filter has group or single patterns; with none,
			// the visitor is returned without anything fed into it.
			visitorFactory.processObjects(traversedRefs, (ref, path, entries) -> {
				monitor.checkCancelled();
				// Every entry of the processed object is forwarded to the cursor unchanged, in the
				// order the entries are iterated.
				return result.visitTree(ref, cursor -> entries.forEachObject((key, index, value) -> cursor.consume(key, index, value)));
			});

		}
		return result;
	}

	public static TreeVisitor createView(@NotNull Set restrictedTo, @NotNull MultiMap comments,
		@NotNull TagGroupingConfig navigationFilter, @NotNull LimitSettings limitedTo) {
		CommentContext ctx = new CommentContext(comments, navigationFilter, limitedTo);
		return ctx.restrictTo(restrictedTo);
	}

	public static CommentContext of(@NotNull MultiMap comments, @NotNull TagGroupingConfig navigationFilter,
		@NotNull LimitSettings limitedTo) {
		return new CommentContext(comments, navigationFilter, limitedTo);
	}

	@NotNull
	public static MultiMap getStore(CommentContext ctx) {
		return ctx.store;
	}

	/** @return true if filter, limits and store of both contexts are equal */
	public static boolean isEquivalent(@NotNull CommentContext a, @NotNull CommentContext b) {
		return TagGroupingConfig.sameAs(a.filter, b.filter)
			&& Objects.equals(a.options, b.options)
			&& a.store.equals(b.store);
	}

	private CommentContext(@NotNull MultiMap comments, @NotNull TagGroupingConfig navigationFilter,
		@NotNull LimitSettings limitedTo) {
		this.store = comments;
		this.filter = navigationFilter;
		this.options = limitedTo;
		// The index depends on both the store and the filter, so it must be rebuilt whenever
		// either changes; here both are fixed for the context's lifetime.
		this.threadIndex = buildThreadIndex(comments, navigationFilter);
	}

	@NotNull
	public TagGroupingConfig getFilter() {
		return filter;
	}

	@NotNull
	public Set getCommentsFor(Sha1Digest objectId) {
		return store.get(objectId);
	}

	public TreeVisitor restrictTo(@NotNull Set filterRefs) {
		// The ref set is copied so later changes to the caller's set do not alter the visitor.
		return new TreeVisitor(new HashSet<>(filterRefs), store, threadIndex, filter, options);
	}

	// maps every ref matching the filter to the key it is stored under
	private static Map buildThreadIndex(MultiMap comments, TagGroupingConfig filter) {
		final Map threadIndex = new HashMap<>();

		for (Sha1Digest blob : (Set<Sha1Digest>) comments.keys()) {
			for (CommitRef3 ref : (Set<CommitRef3>) comments.get(blob)) {
				if (TagGroupingConfig.matchesAny(ref, filter)) {
					// A ref listed under several keys keeps only the key iterated last, since put
					// overwrites.
					threadIndex.put(ref, blob);
				}
			}
		}
		// Wrapped read-only because the same map is shared with every visitor created by
		// restrictTo.
		return Collections.unmodifiableMap(threadIndex);
	}
}
