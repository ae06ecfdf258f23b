/*
 * Builds a diagnostic text dump for rename detection, which RenameProcessor hands to
 * StatusRenameDetector. The dump has four sections in a fixed order: every file in the tree, the
 * rename candidates, the scan ranges sorted by path hierarchy, and the reported paths sorted the
 * same way. The last section appears only when reported paths were given.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

class RenameDetails implements DetailsAppender
{
	final DirTree          graph;
	final List<DetailedEntry> candidates;
	final ScanResult           scanRanges;
	final Set<FsPath>          reportedPaths;

	/**
	 * The processor argument is accepted but not stored.
	 */
	RenameDetails(
			RenameProcessor processor,
			DirTree tree,
			List candidates,
			ScanResult scanResult,
			Set reportedPaths
	)
	{
		this.graph = tree;
		this.candidates = candidates;
		this.scanRanges = scanResult;
		this.reportedPaths = reportedPaths;
	}

	@Override
	public void appendDetails(StringBuilder builder)
	{
		builder.append( "RAW FILES:\n" );
		// Lists every file in the tree, not only the rename candidates.
		List<DetailedEntry> files = DirTree.listFiles( this.graph );
		Iterator<DetailedEntry> entries = files.iterator();

		while (entries.hasNext())
		{
			DetailedEntry entry = entries.next();
			this.appendEntry( builder, entry );
		}

		builder.append( "CANDIDATES:\n" );
		entries = this.candidates.iterator();

		while (entries.hasNext())
		{
			DetailedEntry entry = entries.next();
			this.appendEntry( builder, entry );
		}

		builder.append( "SCAN RANGES:\n" );
		List<SubmoduleRef> ranges = CollectionUtils
				.sortedCopy( this.scanRanges.getRefs(), new PathComparator( FsPathComparator.hierarchy ) );
		Iterator<SubmoduleRef> rangeIterator = ranges.iterator();

		while (rangeIterator.hasNext())
		{
			SubmoduleRef range = rangeIterator.next();
			builder.append( range ).append( "\n" );
		}

		// Reported paths may be null, in which case the whole section, header included, is
		// omitted.
		if (this.reportedPaths != null)
		{
			builder.append( "REPORTED PATHS:\n" );
			List<FsPath> sortedPaths = CollectionUtils
					.sortedCopy( this.reportedPaths, FsPathComparator.hierarchy );
			Iterator<FsPath> pathIterator = sortedPaths.iterator();

			while (pathIterator.hasNext())
			{
				FsPath path = pathIterator.next();
				builder.append( path.getPathString() ).append( "\n" );
			}
		}

	}

	/**
	 * Writes one line per entry; for example, path a/b, tree ref c/d, worktree status UNTRACKED
	 * and index status null give "a/b (c/d): wtType=UNTRACKED;indexType=null".
	 */
	private StringBuilder appendEntry(
			StringBuilder builder,
			DetailedEntry entry
	)
	{
		builder.append( entry.getPath2() );
		builder.append( " (" );
		builder.append( entry.getTreeRef() );
		builder.append( "): wtType=" );
		builder.append( entry.getNameRef() );
		builder.append( ";indexType=" );
		builder.append( entry.getKeyRef() );
		builder.append( "\n" );
		return builder;
	}
}
