/*
 * Builds and validates the two text fields of a ref-grouping dialog. createControl lays out a
 * group-pattern field and a single-pattern field with tooltips and hint labels, and registers this
 * object as the checker for both. setConfig fills the fields from a TagGroupingConfig, and
 * getConfig parses the current texts back into a new one. The fields are created in createControl,
 * so it has to run before setConfig, getConfig or disableEditors. checkEditor is called back
 * through the registry and rejects text that RefPattern.parseList cannot parse.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Widget for editing the {@link TagGroupingConfig} of a {@link RepositoryHandle}.
 */
public class GroupConfigEditor implements EditorChecker {
  private static final Logger2 LOG = Log.getLogger("deepgit.model.groupConfig");
  /**
   * These hold the pattern lists from the last setConfig call; getConfig ignores them and parses
   * the editor texts again.
   */
  private List groupList;
  private List singleList;
  private TextField groupEditor;
  private TextField singleEditor;

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Dispatch is by identity because only the two fields registered at the end of createControl
    // are expected here; any other editor raises a BugException.
    if (editor == groupEditor) {
      validate(groupEditor);
    } else if (editor == singleEditor) {
      validate(singleEditor);
    } else {
      throw new BugException();
    }
  }

  /**
   * Updates the widget with the contents of the specified patterns.
   */
  public void setConfig(@NotNull TagGroupingConfig config) {
    // Each list is joined into one string for its field, so the text mirrors the config until the
    // user edits it.
    groupList = config.getGroupPatterns();
    singleList = config.getSinglePatterns();
    groupEditor.setText(RefPattern.join(groupList));
    singleEditor.setText(RefPattern.join(singleList));
  }

  public TagGroupingConfig getConfig() {
    // Each text is parsed on its own, group patterns first and single patterns second, matching
    // the argument order of TagGroupingConfig.of.
    return TagGroupingConfig.of(
        TagGroupingConfig.parsePatterns(groupEditor.getText()),
        TagGroupingConfig.parsePatterns(singleEditor.getText())
    );
  }

  @NotNull
  public Control createControl(@NotNull Composite parent, @NotNull CheckerRegistry registry) {
    Composite panel = WidgetFactory.createPanel(parent);

    // Each field gets its own TooltipPanel; the lambda passed to configureTooltip feeds the sink
    // the help content under the given id as a sequence of path, index, label, url and text calls.
    TooltipPanel tooltip1 = new TooltipPanel(true);
    groupEditor = new TextField("Group Patterns", false, tooltip1, panel);
    tooltip1.configureTooltip("groupPatterns", sink -> {
      sink.setPath("Grouping logic");
      sink.setIndex(1);
      sink.getLogger("Refs will be categorized into groups: when traversing the repository root log, refs will first be assigned to matching groups. Every group will store only the most recently encountered ref, i.e. if a new ref is encountered, it will replace all existing refs in the current group.");
      sink.setIndex(2);
      sink.getLogger("Next, the refs remaining in the group will be passed on from child to parent commit. Now, once again they will be assigned to matching groups, possibly replacing other refs or possibly becoming replaced by more recent refs.");
      sink.setIndex(2);
      sink.getLogger("Patterns will be matched against the full ref-name, including the ");
      sink.setLabel("refs");
      sink.getLogger("-prefix. For a matching ref, its name will be shortened to the last path-segment ('\\/'). For example, ");
      sink.setLabel("refs/tags/build-.*");
      sink.getLogger(" will match a tag ");
      sink.setLabel("refs/tags/build-123");
      sink.getLogger(" and its name will be shortened to ");
      sink.setLabel("build-123");
      sink.getLogger(". You may add a ");
      sink.setUrl("named regex capturing group");
      sink.getLogger(" called ");
      sink.setLabel("name");
      sink.getLogger(" to further customize the name extraction. For example, ");
      sink.setLabel("refs/tags/build-(?<name>.*)");
      sink.getLogger(" will match ");
      sink.setLabel("refs/tags/build-123");
      sink.getLogger(" and its name will be shortened to ");
      sink.setLabel("123");
      sink.getLogger(".");
      sink.setIndex(2);
      sink.setPath("Custom labels");
      sink.setIndex(1);
      sink.getLogger("Patterns will show up in the GUI using auto-generated labels which are derived from their regular expression.");
      sink.getLogger(" You can assign a custom label ");
      sink.setLabel("label");
      sink.getLogger(" to a pattern by prefixing it by ");
      sink.setLabel("label:");
      sink.getLogger("; a label may only contain letters, digits and '_'.");
      sink.setIndex(2);
      sink.setPath("Multiple group patterns");
      sink.setIndex(1);
      sink.getLogger("You can specify multiple groups patterns, separated by comma (");
      sink.setLabel(",");
      sink.getLogger("), which will be processed in the specified order: if you define two groups which both match a set of refs, such refs will be assigned to the first group.");
      sink.setIndex(2);
      sink.getLogger("Example: ");
      sink.setLabel("build:refs/tags/build(?<name>.*),version:refs/tags/\\d+\\.\\d+\\..*");
    });

    // The single-pattern field gets a separate tooltip under its own id, built the same way.
    TooltipPanel tooltip2 = new TooltipPanel(true);
    singleEditor = new TextField("Single Patterns", false, tooltip2, panel);
    tooltip2.configureTooltip("singlePattern", sink -> {
      sink.getLogger("In addition to the grouping logic, a ref matching the ");
      sink.setPath("Single Patterns");
      sink.getLogger(" will be assigned to a group on its own. This is a shortcut for enumerating each of these refs as explicit pattern in ");
      sink.setPath("Group Patterns");
      sink.getLogger(".");
      sink.setIndex(2);
      sink.getLogger("For example, you want to make sure that each of your release branches is considered as group on its own and thus show up in the log graph or will be treated separately by the 'on-refs' calculation.");
      sink.setIndex(2);
      sink.getLogger("Example: ");
      sink.setLabel("refs\\/remotes\\/origin\\/release-.\\*");
    });

    // The label wrap width scales with the panel's DPI factor; for example, a factor of 2 gives
    // 1200.
    int width = WidgetUtils.getDpiFactorOf(panel) * 600;
    Control hint1 = ControlFactory.createLabelWithOptions(
        "Enter regular expressions defining the grouping. Example: `refs\\/tags\\/build(?<name>.\\*)`",
        DisplayManager.getDispatcher().getSystemFont(),
        width,
        panel,
        StateStore.INSTANCE
    );
    Control hint2 = ControlFactory.createLabelWithOptions(
        "Optionally, enter regular expressions defining additional refs to preserve.",
        DisplayManager.getDispatcher().getSystemFont(),
        width,
        panel,
        StateStore.INSTANCE
    );

    // The group field takes the first row and its hint the next row from column 0; after
    // endSection, the single field and its hint follow the same pattern.
    GridBuilder g = GridBuilder.forPanel(panel);
    g.beginGrid();
    g.setSpacing();

    g.startRow();
    g.placeControl(groupEditor, g.currentRow(), 0);
    g.endRow();
    g.placeControlSpan(hint1, g.currentRow(), 0, 1, 3);

    g.endSection();

    g.placeControl(singleEditor, g.currentRow(), 0);
    g.endRow();
    g.placeControlSpan(hint2, g.currentRow(), 0, 1, 3);

    // Registration makes the registry call checkEditor for these two fields, which is what the
    // identity check in checkEditor relies on.
    registry.registerCheckingEditor(groupEditor, this);
    registry.registerCheckingEditor(singleEditor, this);
    return panel;
  }

  /**
   * This makes both fields read-only, so createControl must have run first.
   */
  public void disableEditors() {
    groupEditor.setEnabled(false);
    singleEditor.setEnabled(false);
  }

  /**
   * A null text counts as valid and returns without parsing; an IOException from
   * RefPattern.parseList becomes a ValidationException with a user-facing message.
   */
  private void validate(TextField text) throws ValidationException {
    String p = text.getText();
    if (p == null) {
      return;
    }
    try {
      RefPattern.parseList(p);
    } catch (IOException ex) {
      throw new ValidationException("Please enter a valid, comma-separated list of regular expressions.");
    }
  }
}
