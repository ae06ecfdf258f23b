/*
 * Tree node for one ignore rule file, with an optional ignore status and the rule that matched.
 * describe writes a styled line: red for ignored and dark green for unignored, a label naming
 * where the file comes from (global ignore, exclude file, repository root or its relative
 * directory), the matching pattern when a rule is given, and the file's absolute path in
 * parentheses.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IgnoreEntry extends TreeNode {
	private final RuleSet entry;
	private final IgnoreStatus status;
	private final IgnoreRule author;

	public IgnoreEntry( @NotNull RuleSet entry, @Nullable IgnoreStatus status, @Nullable IgnoreRule author ) {
		super();
		// The rule set must have a file; getPath3 and describe rely on this and check it again.
		Assertions.requireNotNull( entry.getFile() );
		this.entry = entry;
		this.status = status;
		this.author = author;
	}

	@NotNull
	public Path getPath3() {
		Path path = Assertions.requireNotNull( this.entry.getFile() );
		return path;
	}

	@NotNull
	public IgnoreSource getSource() {
		IgnoreSource source = this.entry.getSource();
		return source;
	}

	@Nullable
	public IgnoreStatus getStatus() {
		return this.status;
	}

	public void describe( @NotNull StyledTextSink sink ) {
		Path path = Assertions.requireNotNull( this.entry.getFile() );
		IgnoreSource source = this.entry.getSource();
		FsPath fsPath = this.entry.getDirectory();
		if ( this.status == IgnoreStatus.IGNORED ) {
			sink.setForeground( new ColorValue( Colors.RED ) );
		} else if ( this.status == IgnoreStatus.UNIGNORED ) {
			sink.setForeground( new ColorValue( Colors.DARK_GREEN ) );
		}

		if ( source == IgnoreSource.GLOBAL ) {
			sink.getLogger( "Global Ignore" );
		} else if ( source == IgnoreSource.EXCLUDE ) {
			sink.getLogger( "Exclude File" );
		} else if ( FsPath.ROOT.equals( fsPath ) ) {
			sink.getLogger( "Repository Root" );
		} else {
			Assertions.assertTrue( source == IgnoreSource.LOCAL );
			sink.getLogger(  Assertions.requireNotNull( fsPath ) .toRelativeString() );
		}

		ColorValue info = com.miratra.norterex.R.INFO;
		if ( this.author != null ) {
			sink.setValue( " by '", info );
			sink.getLogger( this.author.getPattern() );
			sink.setValue( "'", info );
		}

		sink.setValue( " (" + PathUtils.getAbsolutePath( path ) + ")", info );
	}
}
