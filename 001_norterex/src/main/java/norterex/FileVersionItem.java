package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileVersionItem implements GraphRefLabel {
	final String refName;
	private final CommitRef3 baseRevision;
	private final CommitRef3 compareRevision;
	private final boolean ignoreWhitespace;
	@Nullable
	private final SignatureType annotation;

	public FileVersionItem(@NotNull String refName, @NotNull CommitRef3 baseRevision, @Nullable CommitRef3 compareRevision, boolean ignoreWhitespace, @Nullable SignatureType annotation) {
		this.refName = refName;
		this.baseRevision = baseRevision;
		this.compareRevision = compareRevision;
		this.ignoreWhitespace = ignoreWhitespace;
		this.annotation = annotation;
	}

	@Override
	public boolean isRemote() {
		return false;
	}

	@Override
	public boolean isTag() {
		return false;
	}

	@Override
	@Nullable
	public SignatureType getSignatureType() {
		return this.annotation;
	}

	@Override
	public boolean isSymbolic() {
		return this.ignoreWhitespace;
	}

	@NotNull
	@Override
	public String getFullName() {
		return this.refName;
	}

	@NotNull
	@Override
	public String getShortName() {
		String tmp = "\u0000" + this.refName;
		return tmp;
	}

	@Override
	public boolean isVisibleIn(@NotNull ValueSink sink) {
		sink.getLogger("This is the state of the file as present in ");
		sink.setPath(this.baseRevision.getShortName());
		if (this.compareRevision != null) {
			sink.getLogger("...");
			sink.setPath(this.compareRevision.getShortName());
		}

		sink.getLogger(".");
		sink.setIndex(2);
		sink.getLogger("The " + TagGroupingNames.getFeatureName() + " can be configured by " + TagGroupingNames.getViewMenuLabel());
		return true;
	}

	@Override
	@Nullable
	public LogDetails getTarget() {
		return null;
	}

	@NotNull
	public CommitRef3 getBaseRevision() {
		CommitRef3 tmp = this.baseRevision;
		return tmp;
	}

	@Nullable
	public CommitRef3 getCompareRevision() {
		return this.compareRevision;
	}
}
