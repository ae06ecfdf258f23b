package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the URL fields of the remote dialogs. A remote may also be a local directory, so a
 * dropped directory fills the field and paths complete, "./" standing for the repository
 * directory.
 */
public final class RemoteUrlFields {
	/**
	 * Static factory methods only; there are no instances.
	 */
	private RemoteUrlFields() {
	}

	/**
	 * A URL field labelled "URL" unless another label is given.
	 */
	@NotNull
	public static TextField createUrlField(@Nullable String label, @NotNull Path repositoryPath, @NotNull Composite parent) {
		return createUrlField(label, null, repositoryPath, parent);
	}

	/**
	 * A URL field labelled "URL" unless another label is given, with the hint, if any, shown while
	 * it is empty.
	 */
	@NotNull
	public static TextField createUrlField(@Nullable String label, @Nullable String hint, @NotNull Path repositoryPath, @NotNull Composite parent) {
		// A null label falls back to "URL".
		TextField field = TextField.create(label != null ? label : "URL", parent);
		if (hint != null) {
			field.setHint(hint);
		}
		Text text = field.getTextControl();
		// Dropping a local directory onto the field fills in its path.
		PathDropTarget.installTextDrop(text);
		PathFormatter paths = PathFormatter.create();
		// Maps "." to the repository directory, so "./" completes from there.
		paths.addMapping(".", repositoryPath);
		new PathProposalProvider(paths, true).attachToText(text);
		return field;
	}
}
