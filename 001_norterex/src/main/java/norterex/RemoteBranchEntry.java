/*
 * Tree node for one remote in the branches view, named and labelled by the remote's text. setType
 * stores a nesting depth rather than a type. render uses that depth to indent the label, and
 * isTopLevel compares it with zero. getType always reports BranchTreeBuilder.remotesOrder. After
 * the label, render appends the remote's fetch URL in the INFO style unless the
 * debug.hideRemoteEntryInfo system property is true.
 */
package norterex;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteBranchEntry implements NodeRef
{
	private RemoteRefs remote;
	private int depth;

	public RemoteBranchEntry(@NotNull RemoteRefs remote) {
		this.remote = remote;
	}

	@Override
	public String getName() {
        return this.remote.toText();
	}

	@Override
	public int getType() {
		return BranchTreeBuilder.remotesOrder;
	}

	@Override
	@Nullable
	public SortOrder getSortOrder() {
		return null;
	}

	@Override
	public String toString() {
		return "Remote " + this.getName();
	}

	@Override
	@Nullable
	public PaintableImage createRenderer(@NotNull CompositeGraphLayer pane) {
		return null;
	}

	@Override
	public void render(@NotNull RendererRegistry manager, @NotNull StyledTextSink writer, @NotNull DateFormatFactory formatter) {
		LabelledItem.appendLabel(this, this.depth, writer);

		// Example: a remote with a fetch URL renders as its label, then " - " and the encoded URL.
		// Without a fetch URL only the label shows.
		if (!SystemProperties.getBoolean("debug.hideRemoteEntryInfo", false)) {
            final ResourceUri fetchUrl = this.remote.getRemote().getFetchUrl();
			if (fetchUrl != null) {
				writer.setValue(" - " + fetchUrl.toEncodedString(false), com.miratra.norterex.R.INFO);
			}
		}
	}

	@Override
	public void renderWith(@NotNull RendererRegistry manager, @NotNull ValueSink writer, @NotNull DateFormatFactory formatter, @NotNull BiConsumer scriptBuilder) {
	}

	@Override
	public String getLabel() {
        return this.remote.toText();
	}

	@Override
	public void setType(int type) {
		this.depth = type;
	}

	/**
	 * The field is not final and is replaced through setRemote, so a null found here is reported
	 * with an IllegalStateException.
	 */
	@NotNull
	public RemoteRefs getRemote() {
        final RemoteRefs remote = this.remote;
        if (remote == null) {
            throwNotNullViolation(9);
        }

        return remote;
	}

	/**
	 * Rejects null, so getRemote's check only fails if the constructor received null.
	 */
	public void setRemote(@NotNull RemoteRefs remote) {
        if (remote == null) {
            throwNotNullViolation(10);
        }
        this.remote = remote;
	}

	public boolean isTopLevel() {
		return this.depth == 0;
	}

    /**
     * Builds the error for a check code. Code 9, a null return from getRemote, gives an
     * IllegalStateException whose message takes no argument. Any other code gives an
     * IllegalArgumentException naming a parameter position; code 10 from setRemote falls to the
     * default and names argument 0.
     */
    private static void throwNotNullViolation(int type) {
        final String format;
        switch (type) {
            case 9:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        final int argCount;
        switch (type) {
            case 9:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }

        final Object[] args = new Object[argCount];
        switch (type) {
            case 3:
            case 6:
                args[0] = "1";
                break;
            case 4:
            case 7:
                args[0] = "2";
                break;
            case 8:
                args[0] = "3";
                break;
            case 9:
                break;
            default:
                args[0] = "0";
                break;
        }

        final String message = String.format(format, args);
        final RuntimeException exception;
        switch (type) {
            case 9:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }

        throw exception;
    }
}
