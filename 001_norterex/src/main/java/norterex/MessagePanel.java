/*
 * Builds and updates the message strip at the top of a dialog: a headline, a wrapping message
 * label, a status icon and an optional image, laid out with GridBuilder. The labels exist only
 * once createPanel has run; until then the setters only store text, because refresh returns early.
 * refresh shows the error, else the warning, else the info text, each translated with its own
 * component kind. It may widen the shell when the new text needs more room.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessagePanel {

  private final String title;
  private final Image icon;
  @NotNull
  private final Shell shell;
  private final Image warningImage;
  private final Image errorImage;
  private Label headlineLabel;
  private Label iconLabel;
  private Label messageLabel;
  private String infoText;
  @Nullable
  private String warningText;
  @Nullable
  private String errorText;
  /**
   * Upper bound on the message label's width. It is set in createPanel and used by refresh when
   * growing the label.
   */
  private int maxWidth;

  public MessagePanel( @Nullable String title,
                       @Nullable String info,
                       @Nullable Image icon,
                       @NotNull Shell shell )
  {
    this.title = title;
    this.infoText = StringUtils.nullToEmpty( info );
    this.icon = icon;
    this.shell = shell;
    this.warningImage = Icons.getWarningSmall();
    this.errorImage = Icons.getErrorSmall();
  }

  public void setError( @Nullable String error ) {
    errorText = error;
    refresh();
  }

  public void setWarning( @Nullable String warning ) {
    warningText = warning;
    refresh();
  }

  public void setHeadline( @NotNull String s ) {
    // Writes headlineLabel directly, so createPanel must have run first. The translated text is
    // escaped with MnemonicText before it is set.
    String text = MnemonicText.escape( Localization.translateRequired( s, ComponentKind.dialogHeadline, shell ) );
    headlineLabel.setText( text );
  }

  public void setInfo( String info ) {
    infoText = StringUtils.nullToEmpty( info );
    refresh();
  }

  public Control createPanel( Composite parent ) {
    Composite panel = new Composite( parent, SWT.NONE );
    panel.setBackgroundMode( SWT.INHERIT_DEFAULT );
    ThemeUtils.setSkinClass( "instructions", panel );
    panel.addListener( SWT.Paint, event -> {
      Point size = panel.getSize();
      Color border = ThemeUtils.findColor( "instructions.border", event.display );
      if( border != null ) {
        event.gc.setBackground( border );
      }
      // Paints a one-pixel line two pixels above the panel's bottom edge. It uses the theme's
      // border colour when one is found, otherwise whatever background the GC already has.
      event.gc.fillRectangle( 0, size.y - 2, size.x, 1 );
    } );
    headlineLabel = WidgetFactory.createLabel( panel );
    headlineLabel.setText( Localization.translateRequired( StringUtils.nullToEmpty( title ), ComponentKind.dialogHeadline, shell ) );
    headlineLabel.setFont( DisplayManager.getDispatcher().getHeadlineFont() );
    messageLabel = new Label( panel, SWT.WRAP );
    DisplayManager.getDispatcher().configureLabel( messageLabel );
    // An empty info text skips translation.
    String text = infoText.length() > 0 ? Localization.translateRequired( infoText, ComponentKind.dialogInfo, shell ) : "";
    int tokenWidth = ControlFactory.computeMaxTokenWidth( text, messageLabel );
    Monitor primaryMonitor = parent.getDisplay().getPrimaryMonitor();
    Rectangle fullArea = WidgetUtils.getMonitorWorkArea( primaryMonitor );
    // Example: a 1920-pixel work area gives min(1000, 1820) = 1000; an 800-pixel one gives 700.
    int availableWidth = Math.min( 1_000, fullArea.width - 100 );
    // A single long token can still push past that: a 750-pixel token on the 800-pixel area gives
    // max(700, 850) = 850.
    maxWidth = Math.max( availableWidth, tokenWidth + 100 );
    // A fixed two-line text measures the label's two-line height. That height becomes the message
    // row height and, halved, the icon row's minimum.
    messageLabel.setText( "line1\nline2" );
    Point defaultSize = Sizes.preferredSize( messageLabel );
    messageLabel.setText( text );
    // The wider of the two-line width and the longest token is the starting width for
    // computePreferredSize, which may grow it up to maxWidth.
    int textWidth = Math.max( defaultSize.x, tokenWidth );
    Point preferredSize = ControlFactory.computePreferredSize( text, textWidth, maxWidth, defaultSize.y, messageLabel, false );
    Sizes.applySize( messageLabel, preferredSize );
    Composite iconRow = createIconRow( defaultSize.y / 2, panel );
    if( icon != null ) {
      Label imageLabel = WidgetFactory.createImageLabel( icon, panel );
      // Columns: gap, icon row, gap, message, gap, image, gap; rows: 5 pixels, headline, gap,
      // message, rest of the image, 7 pixels.
      GridBuilder grid = GridBuilder.of( panel );
      grid.addColumnGap();
        grid.addPreferredColumn();
        grid.addColumnGap();
        grid.addColumnResizable( preferredSize.x );
      grid.addColumnGap();
      grid.addPreferredColumn();
      grid.addColumnGap();
        grid.addFixedRow( 5 );
      grid.addPreferredRow();
      grid.addGap();
      grid.addRowIfRequired( preferredSize.y );
      grid.addPreferredRow();
      grid.addFixedRow( 7 );
      grid.addSpanned( headlineLabel, 1, 1, 1, 3 );
      grid.addSpanned( imageLabel, 1, 5, 4, 1 );
      grid.addSpanned( messageLabel, 3, 3, 2, 1 );
      grid.addAligned( iconRow, 3, 1, 1, 2, Alignment.FILL, Alignment.END );
    } else {
      // Columns: gap, icon row, gap, message, gap; rows: 5 pixels, headline, gap, message, 7
      // pixels.
      GridBuilder grid = GridBuilder.of( panel );
      grid.addColumnGap();
      grid.addPreferredColumn();
      grid.addColumnGap();
      grid.addColumnResizable( preferredSize.x );
      grid.addColumnGap();
      grid.addFixedRow( 5 );
      grid.addPreferredRow();
      grid.addGap();
      grid.addRowIfRequired( preferredSize.y );
      grid.addFixedRow( 7 );
      grid.addSpanned( headlineLabel, 1, 1, 1, 3 );
      grid.add( messageLabel, 3, 3 );
      grid.addAligned( iconRow, 3, 1, 1, 2, Alignment.FILL, Alignment.END );
    }
    // Applies any error or warning that was set before the panel existed.
    refresh();
    return panel;
  }

  private Composite createIconRow( int minHeight, Composite parent ) {
    Composite row = new Composite( parent, SWT.NONE );
    ThemeUtils.setSkinClass( "own", row );
    iconLabel = WidgetFactory.createLabel( row );
    ThemeUtils.setSkinClass( "own", iconLabel );
    GridBuilder grid = GridBuilder.of( row );
    // The width comes from the error image alone, whichever image refresh sets later.
    Rectangle bounds = errorImage.getBounds();
    grid.setWidth( bounds.width );
    grid.useBoundsSize();
    grid.setSpacing( Math.max( minHeight, bounds.height ) );
    grid.add( iconLabel, 0, 0 );
    return row;
  }

  private void refresh() {
    // Before createPanel the labels are null; createPanel calls refresh at its end to apply the
    // stored texts.
    if( messageLabel == null ) {
      return;
    }
    // Error text takes priority over warning text, and both over info. Clearing an error with null
    // brings the warning or info back.
    if( errorText != null ) {
      messageLabel.setText( Localization.translateRequired( errorText, ComponentKind.dialogError, shell ) );
      iconLabel.setImage( errorImage );
    } else if( warningText != null ) {
      messageLabel.setText( Localization.translateRequired( warningText, ComponentKind.dialogWarning, shell ) );
      iconLabel.setImage( warningImage );
    } else {
      messageLabel.setText( Localization.translateRequired( infoText, ComponentKind.dialogInfo, shell ) );
      iconLabel.setImage( null );
    }
    // A message longer than the information widens the label, and the dialog with it, so that it
    // shows whole in the label's two lines.
    Point hint = Sizes.getSizeHint( messageLabel );
    if( hint != null && hint.x + 1 < maxWidth && messageLabel.computeSize( hint.x, SWT.DEFAULT ).y > hint.y ) {
      Sizes.applySize( messageLabel, ControlFactory.computePreferredSize( messageLabel.getText(), hint.x, maxWidth, hint.y, messageLabel, false ) );
      Point size = Sizes.preferredSize( shell, true );
      shell.setMinimumSize( size );
      // Grows the shell to the new preferred size but never shrinks it below its current size.
      shell.setSize( Math.max( size.x, shell.getSize().x ), Math.max( size.y, shell.getSize().y ) );
      shell.layout( true, true );
    }
  }

}
