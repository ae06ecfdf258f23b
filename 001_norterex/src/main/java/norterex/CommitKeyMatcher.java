/*
 * Tests a commit row against a string predicate by joining the row's searchable fields into one
 * string. The fields are the label, ID hex, author and committer names and emails, and each branch
 * ref's display name.
 */
package norterex;

import java.util.List;
import java.util.function.Predicate;

final class CommitKeyMatcher implements RowMatcher
{
	public boolean matchesRow(CommitNode row, Predicate rowFilter)
	{
		// A row without a commit ID never matches; the check also guards the toHexString call
		// below.
		if (row.getCommitId() == null)
			return false;

		// A NUL character separates the fields, so adjacent values don't run together; e.g. "ab"
		// and "cd" never form "abcd". Under StringBuilder rules, a null field appends the text
		// "null".
		StringBuilder builder = new StringBuilder();
		builder.append( row.getLabel() );
		builder.append( '\0' );
		builder.append( row.getCommitId().toHexString() );
		builder.append( '\0' );
		builder.append( row.getAuthorName() );
		builder.append( '\0' );
		builder.append( row.getAuthorEmail() );
		builder.append( '\0' );
		builder.append( row.getCommitterName() );
		builder.append( '\0' );
		builder.append( row.getCommitterEmail() );
		for (BranchRow branchRow : (List<BranchRow>)row.getBranchRows())
		{
			builder.append( '\0' );
			builder.append( branchRow.getRef().getDisplayName() );
		}

		return rowFilter.test( builder.toString() );
	}

	/**
	 * The item must be a CommitNode, or the cast fails.
	 */
	@Override
	public boolean matches(GraphItem item, Predicate predicate)
	{
		return matchesRow( (CommitNode)item, predicate );
	}
}
