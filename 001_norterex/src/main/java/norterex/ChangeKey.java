/*
 * A value key for one change comparison, combining repository, revision, path object, source, an
 * optional second source and an optional mode. Repositories are compared by
 * FilePath.isSameLocation and the other fields by equals. The last two fields may be null on both
 * sides. hashCode mixes the same six fields with the multiplier 31.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangeKey
{
	private final RepoPaths repository;
	private final FsPath revision;
	private final Object path;
	private final FileLocation source;
	private final FileLocation otherSource;
	private final ResetScope mode;

	public ChangeKey(@NotNull RepoPaths repository, @NotNull FsPath revision, @NotNull Object path, @NotNull FileLocation source, @Nullable FileLocation otherSource, @Nullable ResetScope mode)
	{
		if (repository == null)
			$$$reportNull$$$0(0);
		if (revision == null)
			$$$reportNull$$$0(1);
		if (path == null)
			$$$reportNull$$$0(2);
		if (source == null)
			$$$reportNull$$$0(3);
		this.repository = repository;
		this.revision = revision;
		this.path = path;
		this.source = source;
		this.otherSource = otherSource;
		this.mode = mode;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ChangeKey))
			return false;
		ChangeKey other = (ChangeKey)o;
		// Objects.equals lets otherSource and mode match when both are null.
		return FilePath.isSameLocation(this.repository, other.repository) && this.revision.equals(other.revision) && this.path.equals(other.path) && this.source.equals(other.source) && (Objects.equals(this.otherSource, other.otherSource)) && (Objects.equals(this.mode, other.mode));
	}

	@Override
	public int hashCode()
	{
		int result = this.repository.hashCode();
		result = 31 * result + this.revision.hashCode();
		result = 31 * result + this.path.hashCode();
		result = 31 * result + this.source.hashCode();
		// A null otherSource or mode contributes 0 to the hash.
		result = 31 * result + ((otherSource != null) ? this.otherSource.hashCode() : 0);
		result = 31 * result + ((mode != null) ? this.mode.hashCode() : 0);
		return result;
	}

	@SuppressWarnings({"ConstantConditions", "RedundantSuppression"})
	private static void $$$reportNull$$$0(int index)
	{
		Object[] args = new Object[1];
		switch (index)
		{
			case 1:
				args[0] = "1";
				break;
			case 2:
				args[0] = "2";
				break;
			case 3:
				args[0] = "3";
				break;
			default:
				args[0] = "0";
				break;
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
