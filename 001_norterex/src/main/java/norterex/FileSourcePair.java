/*
 * Holds the two content sources of one comparison together with per-side edit flags, the cat
 * filter and each side's tree ref. Each source is exposed as a view that marks the pair loaded
 * when it is read. hasCache may therefore be called only after some side's content has been
 * consumed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileSourcePair {
	@Nullable private final ContentStreamSource leftSource;
	@Nullable private final ContentStreamSource rightSource;

	public final InputStreamSource leftView;
	public final InputStreamSource rightView;
	public final boolean leftEditable;
	public final boolean rightEditable;
	public final boolean checkAttributes;
	@NotNull public final GitCatFilter context;

	public final TreeRef leftSnapshot;
	public final TreeRef rightSnapshot;

	boolean loaded;

	public FileSourcePair(@Nullable ContentStreamSource leftSource,
		@Nullable ContentStreamSource rightSource,
		boolean leftEditable,
		boolean rightEditable,
		boolean flagC,
		boolean raw, @NotNull GitCatFilter context) {
		this.leftSource = leftSource;
		this.rightSource = rightSource;
		// A null source gives a null view, and the loaded flag stays false while the views are
		// being built.
		this.leftView = createView(leftSource, raw);
		this.rightView = createView(rightSource, raw);
		this.leftEditable = leftEditable;
		this.rightEditable = rightEditable;
		this.checkAttributes = flagC;
		this.context = context;

		// Null for a side that is not a CompareContent, including a missing side.
		this.leftSnapshot = getSnapshot(leftSource);
		this.rightSnapshot = getSnapshot(rightSource);
	}

	public boolean hasCache() {
		// Precondition: at least one view has been consumed; otherwise the assertion fails.
		Assertions.assertTrue(loaded);
		return isCached(leftSource) || isCached(rightSource);
	}

	@Nullable
	private InputStreamSource createView(@Nullable ContentStreamSource source, boolean raw) {
		if (source == null) {
			return null;
		}
		InputStreamSource adapted = ContentStreamSource.toInputStreamSource(source);
		final InputStreamSource view;
		if (raw) {
			view = adapted;
		} else {
			// Views that are not raw go through the size limit, whose result must not be null
			// here.
			view = Assertions.requireNotNull(TextconvContentFactory.limitSize(adapted));
		}
		// marks the pair as loaded once any side's content is consumed
		return new TrackingLoader(this, view);
	}

	private static boolean isCached(@Nullable ContentStreamSource source) {
		// Only a CompareContent source can report being cached; any other source, or null, counts
		// as uncached.
		return source instanceof CompareContent snapshotSource && snapshotSource.isCached();
	}

	@Nullable
	private static TreeRef getSnapshot(@Nullable ContentStreamSource source) {
		if (source instanceof CompareContent snapshotSource) {
			return snapshotSource.getTreeRef();
		}
		return null;
	}
}
