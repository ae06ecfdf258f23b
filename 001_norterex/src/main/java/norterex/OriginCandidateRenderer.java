/*
 * Renders one row of the origin candidates tree as styled text. A candidate with blame line data
 * shows its similarity or change kind, a failure shows why origins were omitted, and a message row
 * shows that message. A bare mode row shows the heading for its group. No image is produced for
 * any node.
 */
package norterex;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OriginCandidateRenderer extends NodeRenderer<LogSelection> {

  /**
   * Fixed English symbols keep the decimal separator a dot whatever the default locale is, so a
   * similarity of 0.873 prints as "87.3%".
   */
  private static final DecimalFormat percentFormat = new DecimalFormat( "0.0", DecimalFormatSymbols.getInstance( Locale.ENGLISH ) );
  private static final ColorValue auxiliaryForeground = new ColorValue( "table.auxiliary.foregroundDark" );
  private static final ColorValue darkOrange = new ColorValue( Colors.DARK_ORANGE );

  @NotNull
  private final Composite composite;

  public OriginCandidateRenderer(@NotNull Composite composite) {
    this.composite = composite;
  }

  @Override
  public @Nullable PaintableImage createNodeView(@NotNull LogSelection node, @NotNull NodeStateQuery query) {
    return null;
  }

  @Override
  public void render(@NotNull LogSelection node, @NotNull NodeStateQuery query, @NotNull StyledTextSink sink) {
    CommitItem item = node.getCommitFile();
    BlameLineOrigin fileContent = item != null ? item.getFileContent() : null;
    FailureInfo fileChange = node.getFailureInfo();
    String message = node.getMessage();
    CopyDetectionKind mode = node.getMode();
    if( fileContent != null ) {
      BlameRange current = fileContent.getCurrent();
      BlameRange before = fileContent.getBefore();
      if( fileContent.getSimilarity() != null ) {
        sink.getLogger( percentFormat.format( fileContent.getSimilarity().doubleValue() * 100 ) + "%" );
        int firstLine = current.getStart() + 1;
        int lastLine = current.getEnd() + 1;
        int lineCount = lastLine - firstLine + 1;
        sink.setValue( " " + Localization.translateLabel( "similarity for " + lineCount + " origin " + ( lineCount > 1 ? "lines" : "line" ), composite, "originCandidate" ),
          auxiliaryForeground );
        FsPath originPath = current.getSource();
        FsPath currentPath = before.getSource();
        // The "of" suffix with the before range's path appears only when the two ranges name
        // different sources.
        if( !Objects.equals( originPath, currentPath ) ) {
          sink.setValue( " " + Localization.translateLabel( "of", composite, "originCandidate" ) + " ", auxiliaryForeground );
          FileColumn.writePath( currentPath, sink );
        }
      } else {
        int firstLine = current.getStart();
        int lastLine = current.getEnd();
        // Creation is checked first. Otherwise an empty range (start after end) or a removed
        // origin counts as added lines, and anything else counts as modified. The number of
        // previous lines comes from the before range, so start 10 and end 11 give "from 2 previous
        // lines".
        if( fileContent.getType() == CopyDetection.CREATION ) {
          int lineCount = lastLine - firstLine + 1;
          sink.setValue( Localization.translateLabel( ( lineCount > 1 ? "Lines have" : "Line has" ) + " been introduced in this commit", composite, "originCandidate" ),
            auxiliaryForeground );
        } else if( firstLine > lastLine || fileContent.isRemoved() ) {
          sink.getLogger( Localization.translateLabel( "Lines have been added", composite, "originCandidate" ) );
        } else {
          sink.getLogger( Localization.translateLabel( "Lines have been modified", composite, "originCandidate" ) );
          int currentLineCount = before.getEnd() - before.getStart() + 1;
          sink.setValue( " " + Localization.translateLabel( "from " + currentLineCount + " previous " + ( currentLineCount > 1 ? "lines" : "line" ), composite, "originCandidate" ),
            auxiliaryForeground );
        }
      }
    } else if( fileChange != null ) {
      sink.setValue( Localization.translateLabel( "Origins from '" + fileChange.getSource().toRelativeString() + "' omitted: " + fileChange.getDetail(), composite, "originCandidate" ),
        DeepGitColors.originOmitted );
    } else if( message != null ) {
      sink.setValue( Localization.translateLabel( message, composite, "originCandidate" ), darkOrange );
    } else if( mode == CopyDetectionKind.SIMILARITY ) {
      sink.setPath( Localization.translateLabel( "Moved", composite, "originCandidate" ) );
      sink.setValue( " " + Localization.translateLabel( "over from somewhere else", composite, "originCandidate" ), auxiliaryForeground );
    } else if( mode == CopyDetectionKind.IN_PLACE ) {
      sink.setPath( Localization.translateLabel( "Changed in-place", composite, "originCandidate" ) );
      sink.setValue( ", " + Localization.translateLabel( "as 'git diff' sees it", composite, "originCandidate" ), auxiliaryForeground );
    } else if( mode == CopyDetectionKind.CREATION ) {
      sink.setPath( Localization.translateLabel( "Appeared here", composite, "originCandidate" ) );
      sink.setValue( " " + Localization.translateLabel( "for the first time", composite, "originCandidate" ), auxiliaryForeground );
    }
  }

}
