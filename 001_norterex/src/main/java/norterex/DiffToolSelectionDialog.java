/*
 * Dialog that lists candidate compare rules in a single-selection table and keeps the affirm
 * button enabled only while a row is selected. On confirmation it stores that row in selectedTool
 * for the creator to read afterwards.
 */
package norterex;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

final class DiffToolSelectionDialog extends StandardDialog {

	private ControlState fileTable;

	final LinkedHashSet<ExternalFileCompareRule> matchingTools;
	ExternalFileCompareRule selectedTool;

	DiffToolSelectionDialog(FileCompareManager compareManager, ShellScope parentWindow, LinkedHashSet<ExternalFileCompareRule> toolConfiguration) {
		this.matchingTools = toolConfiguration;
		super(268437616, "selectDiff", "Select the diff tool", "Select which matching diff tool should be used.", parentWindow);
		setTitle("File Compare");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		fileTable = new ControlState(false, parent);
		fileTable.setSingleSelection();
		fileTable.addColumn(new ToolCellRenderer(parent));
		fileTable.setVisibleSize(4, 300);
		// Copying the LinkedHashSet keeps its insertion order, so rows appear in the order the
		// tools were matched.
		final ArrayList items = new ArrayList(matchingTools);
		fileTable.setRows(items);
		fileTable.addSelectionListener(() -> getAffirmButton().setEnabled(fileTable.getSingleSelectedRow() != null));
		fileTable.packColumns();
		final Table table = fileTable.getTable();
		return table;
	}

	@Override
	protected void hasChildShells() {
		// The selection is read before the superclass handling runs. requireNotNull makes a
		// missing selection fail here rather than leave selectedTool null.
		selectedTool = Assertions.requireNotNull((ExternalFileCompareRule) fileTable.getSingleSelectedRow());
		super.hasChildShells();
	}
}
