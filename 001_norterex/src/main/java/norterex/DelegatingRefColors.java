/*
 * Implements CommitSelectionListener by passing each call shown here unchanged to a wrapped
 * delegate. Subclasses override only the methods whose colors or shapes they want to change.
 * Wrappers can be nested, and unwrap walks the chain down to the innermost style.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DelegatingRefColors implements CommitSelectionListener {
	/**
	 * Set once in the constructor and never replaced. It may itself be another
	 * DelegatingRefColors.
	 */
	private final CommitSelectionListener delegate;

	protected DelegatingRefColors (@NotNull final CommitSelectionListener delegate) {
		super ();
		this.delegate = delegate;
	}

	public void commitChanged (@Nullable final CommitGraph graph) {
		delegate.commitChanged (graph);
	}

	public void paint (final GraphEdge edge, final List columns, final boolean selected,
			final boolean highlighted, final GraphCanvas canvas) {
		delegate.paint (edge, columns, selected, highlighted, canvas);
	}

	@NotNull
	public FontStyle getNodeShape (@NotNull final GraphLayoutNode branch) {
		return delegate.getNodeShape (branch);
	}

	@NotNull
	public Color getLinkColor (@NotNull final GraphLayoutNode branch, @NotNull final GraphRefLabel refName, final boolean curve) {
		return delegate.getLinkColor (branch, refName, curve);
	}

	@Nullable
	public Color getSpecialColor (@NotNull final GraphRefLabel lhsRef, @Nullable final GraphRefLabel rhsRef) {
		return delegate.getSpecialColor (lhsRef, rhsRef);
	}

	@NotNull
	public Color getTextColor () {
		return delegate.getTextColor ();
	}

	@NotNull
	public Color getBorderColor (@NotNull final GraphLayoutNode branch, final boolean primary) {
		return delegate.getBorderColor (branch, primary);
	}

	@NotNull
	public Color getNodeColor (@NotNull final GraphLayoutNode branch, final boolean selected, final boolean simplified) {
		return delegate.getNodeColor (branch, selected, simplified);
	}

	@NotNull
	public Color getTruncatedBackgroundColor () {
		return delegate.getTruncatedBackgroundColor ();
	}

	@Nullable
	public Color getHighlightColor (@NotNull final GraphLayoutNode branch, final boolean primary) {
		return delegate.getHighlightColor (branch, primary);
	}

	@NotNull
	public Color getAheadBehindColor () {
		return delegate.getAheadBehindColor ();
	}

	@NotNull
	public Color getSignedColor () {
		return delegate.getSignedColor ();
	}

	public Color getAuxiliaryColor () {
		return delegate.getAuxiliaryColor ();
	}

	// strips all nested delegating wrappers
	public static GraphStyle unwrap (@NotNull final GraphStyle theStyle) {
		// Recursion stops at the first object that is not a wrapper. For example, A wrapping B
		// wrapping S returns S, and a style that is not a wrapper comes back unchanged.
		if (theStyle instanceof DelegatingRefColors) {
			return unwrap (((DelegatingRefColors) theStyle).delegate);
		}
		return theStyle;
	}

	/**
	 * Returns only the immediate delegate, which may still be a wrapper; use unwrap to reach the
	 * innermost one.
	 */
	public final CommitSelectionListener getDelegate () {
		return delegate;
	}
}
