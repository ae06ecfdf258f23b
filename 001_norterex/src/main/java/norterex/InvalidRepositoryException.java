/*
 * Checked exception carrying the repository path, an optional repository URI, optional detail text
 * and a flag for suppressing a report.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class InvalidRepositoryException extends Exception
{
	@NotNull final Path path;
	@Nullable final ResourceUri repository;
	@Nullable final String detail;
	/**
	 * False unless the five-argument constructor passes true; the four-argument constructor
	 * delegates with false.
	 */
	final boolean suppressReport;

	public InvalidRepositoryException (final @NotNull Path path, final @Nullable ResourceUri repository, final @Nullable String detail, final @NotNull String message)
	{
		this (path, repository, detail, message, false);
	}

	public InvalidRepositoryException (@NotNull final Path path, @Nullable final ResourceUri repository, @Nullable final String detail, @NotNull final String message, final boolean suppressReport)
	{
		super (message);

		this.path = path;
		this.repository = repository;
		this.detail = detail;
		this.suppressReport = suppressReport;
	}
}
