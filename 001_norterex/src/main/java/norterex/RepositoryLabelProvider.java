/*
 * Table column for RepositoryListEntry rows that writes the repository's full name, then its
 * absolute path in parentheses after passing it through PathAliases built with the home directory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryLabelProvider extends TextColumnBase<RepositoryListEntry>
{
	private final PathAliases formatter = PathAliases.createWithHome();

	final WelcomeDialog dialog;

	RepositoryLabelProvider(final WelcomeDialog dialog, final String s)
	{
		super(s);

		this.dialog = dialog;
	}

	protected void fillText(@NotNull final RepositoryListEntry repository, @NotNull final StyledTextSink sink)
	{
		sink.getLogger(dialog.repositoryManager.getFullName(repository));
		// The path part is drawn in the auxiliary dark foreground color, while toText returns only
		// the plain name without this styled text.
		sink.setValue(" (" + formatter.resolve(PathUtils.getAbsolutePath(repository.getAbsolutePath())) + ")", new ColorValue("table.auxiliary.foregroundDark"));
	}

	@Nullable
	protected String toText(@NotNull final RepositoryListEntry repository)
	{
		return repository.getName();
	}
}
