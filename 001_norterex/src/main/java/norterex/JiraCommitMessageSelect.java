/*
 * Dialog for picking JIRA issues from a filterable table, where the selected issue's summary is
 * meant to become a commit message. The issue list arrives through the constructor and can later
 * be replaced by updateIssues, for example after issueLoader runs. A collapsible panel edits the
 * JQL queries stored in jqlProperty, and the Load All link saves that text and asks issueLoader to
 * reload. hasChildShells records the selected rows, which getSelectedIssues then exposes. The
 * static resolveQuery and defaultQuery supply the query text.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class JiraCommitMessageSelect extends ConfigurableDialog {
  final JiraIssueLoader issueLoader;
  final DevOpsHost host;
  /**
   * Persistent query text: resolveQuery reads it or seeds it, and the Load All link overwrites it.
   */
  final StringValue jqlProperty;
  private final ColumnState columnState;
  private final CursorManager cursorManager;
  /**
   * Cursor layer that updateIssues switches on while the dialog is read-only.
   */
  private final CursorRequest cursorRequest;
  private PatternFilterTree filterTree;
  private List issues;
  boolean readOnly;
  private boolean showLoadLink;
  private ControlState issueTable;
  private Control loadAllLink;
  /**
   * Stays null until hasChildShells first runs, after which it holds the selected rows, possibly
   * none.
   */
  private List selectedIssues;
  MultiLineTextField queryField;

  /**
   * The second element of commands supplies the saved column state and the first is passed to the
   * dialog placer.
   */
  public JiraCommitMessageSelect(@NotNull List issues, boolean showLoadLink, boolean readOnly, JiraIssueLoader issueLoader, DevOpsHost host, StringValue jqlProperty, EditorPair commands, ShellScope scope) {
    super(268437616, "scJiraCommitMessageSelect", "Select commit message by JIRA issue", "The selected issue summary will be used as commit message.", scope);
    this.issues = issues;
    this.showLoadLink = showLoadLink;
    this.readOnly = readOnly;
    this.issueLoader = issueLoader;
    this.host = host;
    this.jqlProperty = jqlProperty;
    this.columnState = commands.getSecond().getColumnState("jira.select");
    getOkButton().setText("Select");
    setTitle("Select Issue");
    setPlacer("jiraCommitMessageSource", 560, commands.getFirst());
    this.cursorManager = new CursorManager();
    this.cursorRequest = this.cursorManager.createLayer(3);
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    SearchField searchField = SearchField.create();
    Pair filter = searchField.createDecorated("Filter", panel);
    this.issueTable = new ControlState(true, panel);
    this.issueTable.setHeaderVisible(false);
    this.issueTable.addColumn(new IssueKeyColumn(this, "Key"), true, 75);
    this.issueTable.addColumn(new IssueSummaryColumn(this, "Summary"), true, 300);
    this.issueTable.addColumn(new FixVersionComparator(this, "Fix Version"), true, 100);
    this.issueTable.addColumn(new ItemLabelProvider(this, "Status"), true, 100);
    this.issueTable.setPreferredSize(new Point(200, 100));
    // The default sort is Status, then Fix Version; the saved column state is added after it.
    this.issueTable.applyColumnStates(new SortSpec[]{new SortSpec("Status", false), new SortSpec("Fix Version", false)});
    this.issueTable.addColumnState(this.columnState);
    this.filterTree = new PatternFilterTree(this, searchField, this.issueTable, null);
    this.filterTree.attachTo((PanelBuilder) filter.second);
    this.filterTree.setItems2(this.issues);
    // Runs once now and again on every selection change, so Select is enabled only while at least
    // one row is selected.
    updateSelectButton();
    this.issueTable.addSelectionListener(this::updateSelectButton);
    this.issueTable.addActivateAction(getOkButton());
    SelectionModel modelSelection = SelectionModel.fromModel(this.issueTable);
    PrimarySortKey copyKeyAction = new PrimarySortKey(this, "Copy Key", modelSelection);
    SecondarySortKey copySummaryAction = new SecondarySortKey(this, "Copy Summary", modelSelection);
    this.issueTable.addRowAction(menu -> {
      menu.add(copyKeyAction);
      menu.add(copySummaryAction);
    });
    ToggledPanel th = new ToggledPanel("Query Configuration", panel, this);
    th.addTo(this.uiTracker);
    Composite qcp = WidgetFactory.createPanel(panel);
    this.queryField = new MultiLineTextField(null, false, 400, 100, qcp);
    // resolveQuery may write the default query into jqlProperty when nothing is stored.
    this.queryField.setText(resolveQuery(this.jqlProperty));
    Button resetButton = ButtonFactory.createButton(new ResetJiraQueryAction(this, "Reset to default"), qcp);
    GridBuilder gbQcp = GridBuilder.of(qcp);
    gbQcp.setMargins();
    gbQcp.setFill();
    gbQcp.setSpacing();
    int qcpRow = gbQcp.nextRow();
    gbQcp.add(resetButton, qcpRow, 2);
    gbQcp.addGap();
    gbQcp.add(ControlFactory.createLabel("Enter the JQL-Queries which will be loaded in the specified order: every query on a new line, ${projects} will be substituted by the JIRA project key(s) which is derived or explicitly specified in your .gitbugtraq file.\n\nYou can compose a JQL query directly in JIRA, using Issues|Search and go to Advanced view there.", DisplayManager.getDispatcher().getDefaultFont(), 400 * WidgetUtils.getDpiFactorOf(panel), qcp), qcpRow, 0, 2, 1);
    gbQcp.finishRow();
    gbQcp.add(this.queryField.getControl(), gbQcp.currentRow(), 0, 1, 3);
    th.setControl(qcp);
    this.cursorManager.addControl(panel);
    LayoutBuilder lg = LayoutBuilder.of(panel);
    lg.add((Control) filter.first);
    lg.addSpacer();
    lg.addRow(this.issueTable.getControl());
    lg.addSpacer();
    lg.add(th.getControl());
    lg.addSpacer();
    lg.add((Control) qcp);
    return panel;
  }

  /**
   * The selection is stored before anything else. With no rows selected, the method returns
   * without calling the superclass step.
   */
  @Override
  protected void hasChildShells() {
    this.selectedIssues = this.issueTable.getSelectedRows();
    if (this.selectedIssues.isEmpty()) {
      return;
    }
    super.hasChildShells();
  }

  @Override
  protected void populate(@NotNull ButtonPanel lg) {
    lg.addButton(new ApplyFilterAction(this, "Refresh"), ButtonKind.OTHER);
    // Saves the current query text to jqlProperty before asking issueLoader to update, with both
    // flags true.
    this.loadAllLink = lg.addLink("<a href=\"dummy\">" + Localization.translateRequired("Load All Issues", ComponentKind.label, getShell()) + "</a>", event -> {
      String query = this.queryField.getText();
      this.jqlProperty.setValue(query);
      this.issueLoader.update(this.host, query, true, true);
    });
    // loadAllLink is created in this method, so updateLoadLink and updateIssues can only work
    // after populate has run.
    updateLoadLink();
    super.populate(lg);
  }

  /**
   * Left empty, so validity changes do not touch the buttons here; updateSelectButton controls
   * Select instead.
   */
  @Override
  protected void updateButtons(boolean isValid) {
  }

  @NotNull
  public List getSelectedIssues() {
    // Read-only view of the recorded selection, or an empty list before any selection has been
    // recorded.
    List issues = this.selectedIssues != null ? Collections.unmodifiableList(this.selectedIssues) : Collections.emptyList();
    return issues;
  }

  /**
   * Replaces the list and flags, then refreshes the table and the link; needs filterTree and
   * loadAllLink, both created after construction.
   */
  public void updateIssues(@NotNull List list, boolean readOnly, boolean showLoadLink) {
    this.cursorRequest.setActive(readOnly);
    this.issues = list;
    this.readOnly = readOnly;
    this.showLoadLink = showLoadLink;
    this.filterTree.setItems2(list);
    updateLoadLink();
  }

  /**
   * The link is shown according to showLoadLink and is enabled only when the dialog is not
   * read-only.
   */
  private void updateLoadLink() {
    this.loadAllLink.setVisible(this.showLoadLink);
    this.loadAllLink.setEnabled(!this.readOnly);
  }

  private void updateSelectButton() {
    getOkButton().setEnabled(this.issueTable.getSelectionCount() > 0);
  }

  /**
   * Stored text is returned rewritten, but the property itself keeps the old form. For example,
   * "project=${project} AND fixVersion in unreleasedVersions(${project})" comes back as "project
   * in (${projects}) AND fixVersion in unreleasedVersions()". A null value is replaced by
   * defaultQuery, which is stored and returned.
   */
  public static String resolveQuery(@NotNull StringValue queryProperty) {
    String value = queryProperty.getValue();
    if (value != null) {
      // older single-project queries are rewritten to the multi-project form
      return value.replace("project=${project}", "project in (${projects})").replace("unreleasedVersions(${project})", "unreleasedVersions()").replace("unreleasedVersions(${projects})", "unreleasedVersions()");
    }
    String defaultQuery = defaultQuery();
    queryProperty.setValue(defaultQuery);
    return defaultQuery;
  }

  /**
   * Three JQL queries joined by newlines, with no trailing newline, each keeping the ${projects}
   * placeholder unsubstituted.
   */
  @NotNull
  static String defaultQuery() {
    StringBuilder query = new StringBuilder();
    query.append("project in (${projects}) AND assignee=currentUser() AND fixVersion in unreleasedVersions() AND resolution=unresolved AND status=3\n");
    query.append("project in (${projects}) AND fixVersion in unreleasedVersions() AND resolution=unresolved AND status!=3\n");
    query.append("project in (${projects}) AND assignee=currentUser() AND resolution=unresolved");
    String result = query.toString();
    return result;
  }
}
