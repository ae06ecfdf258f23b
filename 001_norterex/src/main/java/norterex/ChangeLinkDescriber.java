/*
 * Describes a directed link between a hosted repository and a branch target as one line of text.
 * The direction picks how source and destination are named, and repository paths are cut down to
 * the segments that differ. The snapshot's shortened label follows after a colon. Implementations
 * also supply the link, a label and two describe methods that take a date format factory.
 */
package norterex;

import java.util.Objects;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeLinkDescriber {
	public @NotNull DirectedRelation getLink();

	public void describe(
			@NotNull ValueSink branchLabel,
			@NotNull DateFormatFactory formatService );

	public void describeWith(
			@NotNull ValueSink summary,
			@NotNull DateFormatFactory formatFactory,
			@NotNull BiConsumer callback );

	public @Nullable String getLabel();

	static boolean isSelfTransfer( @NotNull final DirectedRelation datatype ) {
		final ScanSnapshot scsn = datatype.getEdge();
		final HostedRepositoryLocation to = scsn.getRepository();
		final TargetRepositoryLocation remote = scsn.getBranchRef();
		// Both the inout direction and the same repository id on each end are needed; inout with
		// different ids is treated as incoming by describeLink.
		return datatype.getDirection() == Direction.inout && Objects.equals( to.getRepositoryId(), remote.getRepositoryId() );
	}

	/**
	 * Returns the ref name, prefixed by the path segments in which the first
	 * repository differs from the second one, or the first repository's path
	 * if both paths have a different number of segments.
	 */
	static String describeChange( @Nullable final RepositoryId from, @Nullable final RepositoryId to, @NotNull final CommitRef3 ref ) {
		// Example: from a/b/c, to a/x/c and ref main give "[b] main"; identical paths give just
		// "main"; paths with different segment counts return from's relative path and drop the
		// ref.
		if ( from == null || to == null ) {
			return "?";
		}

		final String[] fromSegments = from.getCanonicalPath().getSegments();
		final String[] toSegments = to.getCanonicalPath().getSegments();

		if ( fromSegments.length != toSegments.length ) {
			return from.getCanonicalPath().toRelativeString();
		}

		final StringBuilder buffer = new StringBuilder();
		for ( int i = 0; i < fromSegments.length; i++ ) {
			final String fromSegment = fromSegments[i];
			final String toSegment = toSegments[i];

			if ( !Objects.equals( fromSegment, toSegment ) ) {
				// Differing segments are separated by '/' only between them, so two differences
				// read like "b/y".
				if ( buffer.length() > 0 ) {
					buffer.append( '/' );
				}

				buffer.append( fromSegment );
			}
		}

		final String prefix = buffer.toString();
		return ( prefix.length() > 0 ? "[" + prefix + "] " : "" ) + ref.getNameWithoutRemote();
	}

	static void describeLink( @NotNull final DirectedRelation change, @NotNull final ValueSink mainDescription ) {
		final Direction direction = change.getDirection();
		final ScanSnapshot downstream = change.getEdge();

		final TargetRepositoryLocation sourceBranch = downstream.getBranchRef();
		// Tested first because inout would also match the incoming branch below.
		if ( isSelfTransfer( change ) ) {
			mainDescription.setValue( downstream.getRepository().getRef().getNameWithoutRemote() + " \u21d2 " + sourceBranch.getRef().getNameWithoutRemote(), com.miratra.norterex.R.INFO );
		} else if ( direction == Direction.in || direction == Direction.inout ) {
			final HostedRepositoryLocation upstream = downstream.getRepository();
			mainDescription.setValue( describeChange( upstream.getRepositoryId(), sourceBranch.getRepositoryId(), upstream.getRef() ) + " \u21d2 " + sourceBranch.getRef().getNameWithoutRemote(), com.miratra.norterex.R.INFO );
		} else if ( direction == Direction.out ) {
			final HostedRepositoryLocation destination = downstream.getRepository();
			mainDescription.setValue( "to " + describeChange( sourceBranch.getRepositoryId(), destination.getRepositoryId(), sourceBranch.getRef() ), com.miratra.norterex.R.INFO );
		} else {
			// Reached by any Direction other than in, out and inout.
			throw new BugException();
		}

		// Commit message
		mainDescription.setValue( ": ", com.miratra.norterex.R.INFO );
		mainDescription.getLogger( CommitMessageUtils.shortenToShortLimit( downstream.getLabel() ) );
	}
}
