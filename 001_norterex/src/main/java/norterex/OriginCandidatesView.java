/*
 * Builds a two-page tabbed panel: a tree of origin candidates for the selected blame line and a
 * table of files changed in that line's commit. updateFromModel rebuilds both from the BlameModel.
 * User selections in either view flow back through openSelected into the model, and the selected
 * tab sets the model's origin mode. The updateDepth counter keeps the two directions apart, so
 * refilling the views does not echo back as a user selection. createControl must run before the
 * other methods, since it creates the tab builder and the controls they use.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OriginCandidatesView implements DisposalCondition {

  private static final Logger2 log = Log.getLogger( "deepgit.commitfile" );

  private final BlameModel model;
  private final ColumnStateProvider columnStates;
  private final Preferences preferences;
  private final ChangeNotifier notifier;

  private ControlBuilder tabBuilder;
  private NavigationTab candidatesTab;
  private NavigationTab filesTab;
  private Composite filesPanel;

  private AbstractNodeTree candidateTree;
  private ControlState filesView;

  /**
   * Last model state shown; updateFromModel compares against these four fields to skip redundant
   * rebuilds.
   */
  private CommitKey selectedKey;
  @Nullable
  private CheckoutParams selectedCheckout;
  @Nullable
  private List candidateItems;
  @Nullable
  private List fileItems;

  // While greater than zero, selection callbacks are ignored because the views are being refilled from the model.
  private int updateDepth;

  public OriginCandidatesView(@NotNull BlameModel model, @NotNull ColumnStateProvider columnStates, @NotNull Preferences preferences, @NotNull ChangeNotifier notifier) {
    this.model = model;
    this.columnStates = columnStates;
    this.preferences = preferences;
    this.notifier = notifier;
  }

  @Override
  public boolean isDisposed() {
    // Returns false until createControl has built the tree.
    return candidateTree != null && candidateTree.isDisposed();
  }

  public Control createControl(Composite parent) {
    tabBuilder = ControlBuilder.create( parent );
    tabBuilder.addChangeListener( event -> {
      // The first page is the candidates tree, so index 0 selects candidate mode and any other
      // page selects file mode.
      model.setOriginMode( tabBuilder.getSelectedIndex() == 0 ? TargetKind.candidate : TargetKind.file );
    } );
    candidatesTab = tabBuilder.addNamedPage( "Origin Candidates" );

    InlineHelpPanel candidatesHelp = InlineHelpViews.createPanel( candidatesTab.getPage(), originCandidatesHelpText(), "q.inlinehelp.originCandidatesView.visible",
      preferences, notifier );
    candidateTree = TreeDialogView.createUnchecked( candidatesHelp.getWrapper(), true, new Point( 200, 100 ), new OriginCandidateRenderer( parent ) );
    candidateTree.setRootVisible( false );
    // Selection changes made while the views are being refilled are ignored, so the model's own
    // selection is not written back to it.
    candidateTree.addPendingRunnable( () -> {
      if( updateDepth > 0 ) {
        return;
      }
      openSelected();
    } );

    GridBuilder candidatesGrid = GridBuilder.of( candidatesHelp.getWrapper() );
    candidatesGrid.addColumnResizable( 0 );
    candidatesGrid.addRow( 0 );
    candidatesGrid.addControl( candidateTree.getTree(), 0, 0 );
    Sizes.applyMinimumSize( candidatesHelp.getContainer(), new Point( 200, 100 ) );

    filesPanel = tabBuilder.createPage();
    InlineHelpPanel filesHelp = InlineHelpViews.createPanel( filesPanel, filesHelpText(), "q.inlinehelp.originFilessView.visible", preferences, notifier );
    // The files table has a path column and a modifications column coloured with the light diff
    // defaults, and its layout is restored from the "originFiles" column state.
    filesView = new ControlState( true, filesHelp.getWrapper() );
    filesView.setHeaderVisible( false );
    filesView.addColumn( new FileColumn(), true, 600 );
    DiffBackgroundColors backgroundColors = new DiffBackgroundColors();
    backgroundColors.applyLightDefaults();
    filesView.addColumn( new ModificationsColumn( backgroundColors ), true, 150 );
    filesView.setAutoSizeColumns(true);
    filesView.setPreferredSize( new Point( 200, 100 ) );

    filesView.applyColumnStates( new SortSpec[] { new SortSpec( "File", false ) } );
    filesView.addColumnState( columnStates.getColumnState( "originFiles" ) );
    filesView.addSelectionListener( () -> {
      if( updateDepth > 0 ) {
        return;
      }
      openSelected();
    } );

    GridBuilder filesGrid = GridBuilder.of( filesHelp.getWrapper() );
    filesGrid.addColumnResizable( 0 );
    filesGrid.addRow( 0 );
    filesGrid.addControl( filesView.getTable(), 0, 0 );
    Sizes.applyMinimumSize( filesHelp.getContainer(), new Point( 200, 100 ) );

    return tabBuilder.getControl();
  }

  public boolean isFilesTabVisible() {
    return filesTab != null;
  }

  /**
   * Attaches the prebuilt files panel as a tab only when visibility is requested and no tab is
   * attached; otherwise an attached tab is disposed and cleared. Titles are refreshed in either
   * case.
   */
  public void setFilesTabVisible(boolean visible) {
    if( visible && filesTab == null ) {
      filesTab = tabBuilder.attachPage( filesPanel );
    } else if( filesTab != null ) {
      filesTab.dispose();
      filesTab = null;
    }

    updateTitles();
  }

  public void updateFromModel(BlameModel model) {
    // Must run on the SWT thread, since it touches widgets.
    DisplayManager.checkSwtThread();
    if( candidateTree.isDisposed() ) {
      return;
    }
    CommitKey key = model.getMatchPosition();
    CheckoutParams checkout = model.getMatchCommit();
    List candidates = model.getOriginCandidates();
    List files = model.getOriginCandidateFiles();
    // Nothing is rebuilt when the position, the commit and both lists match what was last shown,
    // element by element.
    if( Objects.equals( key, selectedKey ) && Objects.equals( checkout, selectedCheckout ) && CollectionUtils.sameElements( candidates, candidateItems ) &&
        CollectionUtils.sameElements( files, fileItems ) ) {
      return;
    }
    log.info( "Updating origin candidates view from model" );
    selectedKey = key;
    selectedCheckout = checkout;
    candidateItems = candidates;
    fileItems = files;
    // The counter is raised for the whole refill and lowered in finally, so an exception cannot
    // leave selection callbacks muted.
    updateDepth++;
    try {
      updateOriginCandidates( model );
      updateFiles( model );
    } finally {
      updateDepth--;
    }
    updateTitles();
  }

  public boolean hasFocus() {
    // True when either the tree or the files table holds keyboard focus.
    return candidateTree.getTree().isFocusControl() || filesView.getControl().isFocusControl();
  }

  public void updateTitles() {
    // Skipped once the tab folder or an attached files page is disposed, since titles can no
    // longer be set.
    if( tabBuilder.isDisposed4() || ( filesTab != null && filesTab.getPage().isDisposed() ) ) {
      return;
    }
    int hunks = model.getHunkCount();
    // A non-negative hunk count means blame is still running. A positive count shows "(N hunks
    // processed)", zero shows "(in progress)", and the files tab is marked in progress too. Once
    // the count is negative, the titles name the matched line and commit.
    if( hunks >= 0 ) {
      String detail;
      if( hunks > 0 ) {
        String title = hunks + " hunks processed";
        detail = " (" + UiStrings.ellipsize( title ) + ")";
      } else {
        detail = " (in progress)";
      }
      candidatesTab.setTitle( "Origin Candidates" + detail );
      if( filesTab != null ) {
        filesTab.setTitle( "Files (in progress)" );
      }
    } else {
      CommitKey key = model.getMatchPosition();
      CheckoutParams keyCheckout = key.getPath();
      CheckoutParams checkout = model.getMatchCommit();
      Integer index = key.getIndex();
      if( keyCheckout != null && checkout != null ) {
        String title = "Origin Candidates for line " + ( index != null ? index.intValue() + 1 + " " : "" ) + "of commit " + ObjectIds.toShortString( checkout.getCommitId() );
        candidatesTab.setTitle( title );
      } else {
        candidatesTab.setTitle( "Origin Candidates" );
      }
      if( filesTab != null ) {
        CheckoutParams filesCheckout = model.getMatchCommit();
        if( filesCheckout != null ) {
          filesTab.setTitle( "Files changed in commit " + ObjectIds.toShortString( filesCheckout.getCommitId() ) );
        } else {
          filesTab.setTitle( "Files" );
        }
      }
    }
  }

  private void updateOriginCandidates(BlameModel model) {
    CheckoutParams checkout = model.getMatchCommit();
    List candidates = model.getOriginCandidates();
    // Without a matched commit or a candidate list, the tree shows only an empty commit root.
    if( checkout == null || candidates == null ) {
      candidateTree.setRootNode( LogSelection.ofCommit( (Sha1Digest) null ) );
      return;
    }
    CommitItem selectedItem = model.getOriginCandidate();
    CommitItem inPlaceItem = null;
    CommitItem creationItem = null;
    List similarItems = new ArrayList();
    Set failures = new HashSet();
    // Candidates are sorted into groups. Failures go into a set so duplicates collapse, and for
    // in-place and creation candidates only the last one seen is kept. Every other candidate must
    // be a similarity match.
    Iterator it = candidates.iterator();
    while( it.hasNext() ) {
      CommitItem item = (CommitItem) it.next();
      BlameLineOrigin fileContent = item.getFileContent();
      FailureInfo fileChange = item.getFileDiff();
      if( fileChange != null ) {
        failures.add( fileChange );
      } else {
        CopyDetection type =  Assertions.requireNotNull( fileContent ) .getType();
        if( type == CopyDetection.IN_PLACE ) {
          inPlaceItem = item;
        } else if( type == CopyDetection.CREATION ) {
          creationItem = item;
        } else {
          Assertions.assertTrue( type == CopyDetection.SIMILARITY );
          similarItems.add( item );
        }
      }
    }
    // Negating the comparison orders similarity matches from highest to lowest, e.g. 0.95 before
    // 0.80.
    similarItems.sort( (Comparator<CommitItem>) ( o1, o2 ) -> -Comparators.compareNullable(  Assertions.requireNotNull( o1.getFileContent() ) .getSimilarity(),
       Assertions.requireNotNull( o2.getFileContent() ) .getSimilarity() ) );
    Sha1Digest commit = checkout.getCommitId();
    LogSelection commitNode = LogSelection.ofCommit( commit );
    LogSelection selectedNode = null;
    LogSelection similarNode = LogSelection.ofMode( commit, CopyDetectionKind.SIMILARITY );
    LogSelection inPlaceNode = LogSelection.ofMode( commit, CopyDetectionKind.IN_PLACE );
    LogSelection creationNode = LogSelection.ofMode( commit, CopyDetectionKind.CREATION );
    // Group nodes are added to the root only when they have content, in the order in-place,
    // creation, similarity. The selected candidate is matched by identity, and a match among the
    // similar items replaces an earlier in-place or creation match.
    if( inPlaceItem != null ) {
      LogSelection child = LogSelection.ofCommitFile( commit, inPlaceItem );
      inPlaceNode.addChild( child );
      commitNode.addChild( inPlaceNode );
      if( selectedItem == inPlaceItem ) {
        selectedNode = child;
      }
    }
    if( creationItem != null ) {
      LogSelection child = LogSelection.ofCommitFile( commit, creationItem );
      creationNode.addChild( child );
      commitNode.addChild( creationNode );
      if( selectedNode == null && selectedItem == creationItem ) {
        selectedNode = child;
      }
    }
    if( similarItems.size() > 0 || failures.size() > 0 ) {
      Iterator similarIt = similarItems.iterator();
      while( similarIt.hasNext() ) {
        CommitItem item = (CommitItem) similarIt.next();
        LogSelection node = LogSelection.ofCommitFile( commit, item );
        similarNode.addChild( node );
        if( selectedItem == item ) {
          selectedNode = node;
        }
      }
      // Failures follow the similarity matches in the same group, sorted by the name of their
      // reason.
      Iterator failureIt = CollectionUtils.sortedCopy( failures,
        (Comparator<FailureInfo>) ( o1, o2 ) -> Comparators.compareNullable( o1.getReason().getName(), o2.getReason().getName() ) ).iterator();
      while( true ) {
        if( !failureIt.hasNext() ) {
          break;
        }
        FailureInfo failure = (FailureInfo) failureIt.next();
        LogSelection node = LogSelection.ofFileChange( commit, failure );
        similarNode.addChild( node );
      }
      commitNode.addChild( similarNode );
    }
    RowLayout layout = model.getLinesMatch();
    // A line-match layout other than LineOriginsCalculator means similarity was computed per line,
    // so a hint row tells the user that results may be incomplete.
    if( layout != null && !( layout instanceof LineOriginsCalculator ) ) {
      commitNode.addChild( LogSelection.ofMessage( "Similarity detection was only performed for single lines, some results may be omitted (View|Extend Lines to Blocks)" ) );
    }
    candidateTree.setRootNode( commitNode );
    candidateTree.setExpanded2( commitNode, true );
    // Only the root and its direct group nodes are expanded, which reveals each candidate placed
    // one level below a group.
    for( LogSelection child : (List<LogSelection>) commitNode.getChildren() ) {
      candidateTree.setExpanded2( child, true );
    }
    if( selectedNode != null ) {
      candidateTree.setSelectedNode( selectedNode );
    }
  }

  private void updateFiles(BlameModel model) {
    List files = model.getOriginCandidateFiles();
    // A null list clears the table rather than keeping stale rows.
    if( files == null ) {
      filesView.setRows( Collections.emptyList() );
      return;
    }
    FileDiff selectedFile = model.getOriginCandidateFile();
    filesView.setRows( files );
    if( selectedFile != null ) {
      filesView.selectItems( Collections.singleton( selectedFile ) );
    }
  }

  private void openSelected() {
    // Both selections are written on every change in either view, so a change in one view also
    // re-sends the other view's current selection.
    model.setOriginCandidate( getSelectedCommitItem() );
    model.setOriginCandidateFile( (FileDiff) filesView.getSingleSelectedRow() );
  }

  @Nullable
  private CommitItem getSelectedCommitItem() {
    LogSelection node = (LogSelection) candidateTree.getSingleSelection();
    return node != null ? node.getCommitFile() : null;
  }

  @NotNull
  private static String originCandidatesHelpText() {
    return "This view displays all /origin candidates/ for the selected line from the *Blame* view: If the selected line has not been modified\\/added in the *Blame* view commit itself, the *Appeared here* origin takes you to this commit. Otherwise, the *Changed in-place* entry shows the actual change. *Moved* entries denote possible moves. The selected origin candidate will be highlighted in the *Blame* view as well as the *Origin* view. To inspect changes of the origin candidate in greater detail, switch to the *Origins* perspective.";
  }

  @NotNull
  private static String filesHelpText() {
    return "This view displays all files which have changed as part of the selected *Blame* line's commit. The selected file will be compared in the below view.";
  }

}
