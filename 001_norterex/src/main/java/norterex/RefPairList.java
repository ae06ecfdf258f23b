package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Associates a SHA to a list of refs.
 */
public class RefPairList
{
	/**
	 * Shared instance with no SHA and no refs; the constructor copies the list, so the shared
	 * empty list is never exposed for mutation.
	 */
	public static final RefPairList EMPTY = new RefPairList( null, Collections.<Object>emptyList() );

	private final List refs;

	private final Sha1Digest ref;

	public RefPairList(@Nullable Sha1Digest ref, @NotNull List refs)
	{
		this.ref = ref;
		// Defensive copy: later changes to the caller's list do not affect this pair or its hash
		// code.
		this.refs = new ArrayList( refs );
	}

	@Override
	public int hashCode()
	{
		// A null SHA contributes 0, so two pairs with null SHAs and equal refs hash alike,
		// matching equals.
		return (ref != null ? ref.hashCode() : 0) ^ refs.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		// Exact class comparison keeps equals symmetric if a subclass is ever compared.
		if (obj == null || obj.getClass() != getClass())
			return false;

		RefPairList other = (RefPairList)obj;

		return
			Objects.equals( ref, other.ref ) &&
			Objects.equals( refs, other.refs );
	}

	/**
	 * @return The associated ref. May be null.
	 */
	@Nullable
	public Sha1Digest getRef()
	{
		return ref;
	}

	/**
	 * @return An unmodifiable list of refs. Is never null.
	 */
	@NotNull
	public List getRefs()
	{
		List result = Collections.unmodifiableList( refs );
		return result;
	}
}
