/*
 * Multi-page dialog that keeps its pages in a PageList, shows one at a time in a card panel, and
 * drives back, next and cancel through a ButtonBar. buildLayout first calls prepareAndShow, then
 * builds the page area, buttons, steps frame and header, and shows the first page. Later moves go
 * through showPage, which swaps pages via displayPage and then sets focus. Finishing closes with
 * code 2 after onFinish, cancel closes with -1, and page initialization and disposal walk every
 * page in list order.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A wizard.
 */
public abstract class Wizard extends BaseDialog {

  private static final Logger2 LOG = Log.getLogger( "q.wizard" );

  private final PageList pages;
  private final MessagePanel header;
  private final ButtonBar buttonBar;
  private CardPanel pageArea;

  protected abstract void prepareAndShow();

  protected Wizard( int style, @NotNull String title, @NotNull ShellScope shellScope ) {
    this( style, title, null, shellScope );
  }

  protected Wizard( int style,
                    @NotNull String title,
                    @Nullable Image image,
                    @NotNull ShellScope shellScope )
  {
    super( style, title, shellScope );
    pages = new PageList();
    header = new MessagePanel( null, null, image, getShell() );
    Action backAction = new PreviousPageListener( this );
    backAction.setText( UiStrings.backLabel() );
    Action nextAction = new NextPageListener( this );
    nextAction.setText( UiStrings.nextLabel() );
    // Cancel closes the wizard with return code -1, distinct from the 2 used by finish.
    Action cancelAction = new CloseAction2( this, UiStrings.cancelLabel(), -1 );
    buttonBar = new ButtonBar( backAction, nextAction, cancelAction );
  }

  @Override
  protected void buildContent( @NotNull Shell shell ) {
    buildLayout( shell );
  }

  /**
   * Shows the current page again.
   */
  public void refresh() {
    refreshPage();
  }

  @Override
  protected void setInitialFocus() {
    // Initializes every page before focusing. A page activated before this, as the first page is
    // during buildLayout, runs its pending checks here.
    WizardStep page = pages.getFirst();
    while( page != null ) {
      page.initialize();
      page = pages.getNext( page );
    }
    super.setInitialFocus();
  }

  @Override
  protected void focusFirstControl() {
    focusPage( pages.getCurrent(), buttonBar.getFinishButton() );
  }

  @Override
  protected void disposeShell( int rc ) {
    WizardStep page = pages.getFirst();
    while( page != null ) {
      page.dispose();
      page = pages.getNext( page );
    }
    super.disposeShell( rc );
  }

  protected final Composite buildLayout( Composite parent ) {
    // Runs before any widget is built, so pages it adds are already in the list when the first
    // page is read below.
    prepareAndShow();
    Composite outerPanel = WidgetFactory.createPanel( parent );
    pageArea = new CardPanel( outerPanel );
    CardTransitions.installDefault( pageArea );
    pages.setCardPanel( pageArea );
    Control buttonPanel = buttonBar.createButtons( outerPanel );
    Composite wrapPanel = createFrame( outerPanel );
    // The header is sized for the first page's description.
    header.setInfo( pages.getFirst().getDescription() );
    Control messagePanel = header.createPanel( outerPanel );
    displayPage( pages.getFirst() );
    // Layout it
    DialogMetrics metrics = DialogMetrics.getDefaults();
    Margins insets = metrics.getScaledDialogInsets( outerPanel );
    int factor = WidgetUtils.getDpiFactorOf( outerPanel );
    GridBuilder layout = GridBuilder.create( outerPanel );
    layout.addPreferredColumn();
    layout.addSpacerColumn();
    layout.addFillColumn();
    layout.addFixedColumn( insets.right );
    layout.addFixedRow( insets.top );
    layout.addCompactRow();
    // Gaps scale with the DPI factor: at factor 2 this row is 12 pixels.
    layout.addFixedRow( 6 * factor );
    layout.addFillRow();
    layout.addFixedRow( metrics.getTabWidth() * factor );
    layout.addPreferredRow();
    layout.addFixedRow( insets.bottom );
    layout.add( wrapPanel, 0, 0, 4, 1 );
    layout.add( messagePanel, 0, 1, 2, 3 );
    layout.add( pageArea, 3, 2 );
    layout.add( buttonPanel, 5, 2 );
    return outerPanel;
  }

  @NotNull
  public final ButtonBar getButtonBar() {
    return buttonBar;
  }

  @NotNull
  public final WizardStep getCurrentPage() {
    return pages.getCurrent();
  }

  public void setWarning( @Nullable String description ) {
    header.setWarning( description );
  }

  protected void addPage( @NotNull WizardStep page, boolean isLastPage ) {
    pages.add( page, isLastPage );
    updateButtons( pages.getCurrent() );
  }

  protected final void showPage( WizardStep page ) {
    // Focus comes after display so it targets the page just made current.
    displayPage( page );
    focusPage( page, buttonBar.getFinishButton() );
  }

  @NotNull
  public Control getPageControl( @NotNull WizardStep page ) {
    return pages.getControl( page );
  }

  final void registerPage( @NotNull WizardStep page ) {
    pages.add( page, false );
  }

  //////////////////
  // Public methods for pages

  public final boolean hasPage( WizardStep page ) {
    return pages.contains( page );
  }

  public final void setHeaderInfo( @NotNull Control pageControl,
                                   @NotNull String label,
                                   String message )
  {
    pageArea.showCard( pageControl );
    header.setHeadline( label );
    header.setInfo( message );
  }

  public final void finish() {
    // onFinish runs while the shell is still open.
    onFinish();
    close( 2 );
  }

  protected void onFinish() {
  }

  public void next() {
    DisplayManager.checkSwtThread();
    WizardStep page = getNextPage();
    // At the last page there is nothing to show, so it only logs.
    if( page == null ) {
      LOG.error( "There is no next page. Current page: " + getCurrentPage().getName() );
    } else {
      showPage( page );
    }
  }

  public final void refreshPage() {
    showPage( pages.getCurrent() );
  }

  public void previous() {
    // The back action that calls this is enabled only when the current page has a previous page.
    showPage( getPreviousPage() );
  }

  void showMessage( @Nullable String message, boolean canGoNext ) {
    // Called by a page's message handler; a false canGoNext turns off the next action.
    LOG.info( "message (" + canGoNext + ", " + toString() + "): " + message );
    header.setError( message );
    buttonBar.setNextEnabled( canGoNext );
  }

  @NotNull
  final Control createControl( @NotNull ComponentFactory factory ) {
    // Pages are created inside the card panel, so buildLayout must have run first.
    Control control = (Control)factory.createComponent( pageArea );
    CardTransitions.markIntermediate( control );
    return control;
  }

  @Nullable
  private WizardStep getNextPage() {
    return pages.getNext( pages.getCurrent() );
  }

  @Nullable
  private WizardStep getPreviousPage() {
    return pages.getPrevious( pages.getCurrent() );
  }

  private void displayPage( @NotNull WizardStep page ) {
    LOG.info( "Showing page: " + page.getName() );
    // Order matters: the old page is deactivated while it is still current, and setCurrent comes
    // before updateButtons because hasNextPage reads the current page.
    pages.getCurrent().deactivate();
    page.prepare();
    setHeaderInfo( getPageControl( page ), page.getName(), page.getDescription() );
    pages.setCurrent( page );
    page.activate();
    updateButtons( page );
  }

  private void updateButtons( @NotNull WizardStep page ) {
    boolean hasPrevious = pages.getPrevious( page ) != null;
    buttonBar.setBackEnabled( hasPrevious );
    // With a following page the button reads next; on the last page it shows the finish label.
    buttonBar.setUseDefaultNextText( hasNextPage() );
  }

  boolean hasNextPage() {
    return pages.getNext( pages.getCurrent() ) != null;
  }

  private void leavePage() {
    getCurrentPage().onLeave();
  }

  private void enterPage() {
    getCurrentPage().onEnter();
  }

  private void focusPage( @NotNull WizardStep page, @Nullable Button finishButton ) {
    // Focus falls back from the page's chosen control to its first focusable control, then to the
    // finish button. With next disabled the button is null, so nothing may get focus.
    if( finishButton != null ) {
      setDefaultButton( finishButton );
    }
    Control focusControl = page.getFocusControl();
    if( focusControl == null ) {
      focusControl = WidgetUtils.findFirstFocusable( getPageControl( page ) );
    }
    if( focusControl == null ) {
      focusControl = finishButton;
    }
    if( focusControl != null ) {
      focusControl.setFocus();
    }
  }

  private Composite createFrame( Composite parent ) {
    Composite result = WidgetFactory.createPanel( parent );
    Color background = result.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND );
    ThemeUtils.setSkinClass( "wizard", result );
    result.setBackground( background );
    // Draws a 1-pixel horizontal line two pixels above the bottom and a vertical one two pixels
    // left of the right edge; for a 200 by 100 frame they sit at y 98 and x 198.
    result.addListener( SWT.Paint, event -> {
      Point size = result.getSize();
      Color border = ThemeUtils.findColor( "wizard.border", event.display );
      // Without a themed border color, the GC's current background is used.
      if( border != null ) {
        event.gc.setBackground( border );
      }
      event.gc.fillRectangle( 0, size.y - 2, size.x - 2, 1 );
      event.gc.fillRectangle( size.x - 2, 0, 1, size.y - 1 );
    } );
    Margins insets = DialogMetrics.getDefaults().getScaledDialogInsets( result );
    GridBuilder layout = GridBuilder.create( result );
    layout.addFixedColumn( insets.left );
    layout.addPreferredColumn();
    layout.addSpacerColumn();
    layout.addFixedRow( insets.top );
    layout.addPreferredRow();
    layout.addTrailingRow();
    StepsPanel stepsPanel = new StepsPanel( background, pages, result );
    layout.add( stepsPanel, 1, 1 );
    return result;
  }

}
