/*
 * Immutable path entry with a key path, an exact flag, an optional alias path and an optional
 * object location. The shared ROOTS list holds one entry for the root path: exact, aliased to
 * itself, with no location.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphParent
{
	private static final GraphParent ROOT = new GraphParent(FsPath.ROOT, true, FsPath.ROOT, null);
	static final List ROOTS;
	private final FsPath kind;
	private final boolean exact;
	private final FsPath alias;
	@Nullable
	private final ObjectLocation source;

	/**
	 * Returns one key per entry, keeping order and repeats.
	 */
	public static List kindsOf(List list)
	{
		ArrayList result = new ArrayList();
		for(GraphParent parent : (List<GraphParent>)list)
		{
			result.add(parent.kind);
		}
		return result;
	}

	public GraphParent(@NotNull FsPath key, boolean exact, @Nullable FsPath alias, @Nullable ObjectLocation source)
	{
		this.kind = key;
		this.exact = exact;
		this.alias = alias;
		this.source = source;
	}

	@NotNull
	public FsPath getKind()
	{
		return this.kind;
	}

	public boolean isExact()
	{
		return this.exact;
	}

	@Nullable
	public FsPath getAlias()
	{
		return this.alias;
	}

	@Nullable
	public ObjectLocation getSource()
	{
		return this.source;
	}

	/**
	 * Runs after ROOT's initializer, which comes earlier in the class, so the list holds a fully
	 * built entry.
	 */
	static
	{
		ROOTS = Collections.singletonList(ROOT);
	}
}
