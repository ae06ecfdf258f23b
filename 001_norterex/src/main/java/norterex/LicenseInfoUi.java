/*
 * Shows a LicenseSummary as a panel of labeled text fields, one per entry, with optional buttons
 * for copying the summary and the evaluation IDs.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseInfoUi {
  /**
   * Joins the string forms of the ids with newlines and copies the result to the clipboard; an
   * empty list copies an empty string.
   */
  public static void copyIds(@NotNull List<?> ids) {
    DisplayManager.copyToClipboard(ids.stream()
        .map(id -> id.toString())
        .collect(Collectors.joining("\n")));
  }

  @NotNull
  public static Composite createInfoPanel(@NotNull LicenseSummary summary, @Nullable Action copyAction,
      @NotNull Composite parent) {
    // Without a copy action, the fields are created read-only.
    boolean readOnly = copyAction == null;
    Composite panel = WidgetFactory.createPanel(parent);
    ControlRow controls = ControlRow.create(panel);
    // A separator goes between entries but never before the first one.
    boolean separate = false;
    for (var entry : summary.entries()) {
      if (separate) {
        controls.separate();
      }
      separate = true;
      controls.add(createField(entry.getKey(), entry.getValue(), panel, readOnly));
    }

    Button copyButton = copyAction != null ? ButtonFactory.create(copyAction, panel) : null;
    List<?> ids = summary.getIds();
    Button copyIdsButton = ids != null ? ButtonFactory.create(new RunnableAction2("Copy Evaluation-ID", () -> copyIds(ids)),
            panel) :
        null;
    // With both buttons, they share one filled row below the fields; with only one, that button is
    // aligned to the end. When there is neither, no row is ended.
    if (copyButton != null || copyIdsButton != null) {
      controls.endRow();
      if (copyButton != null && copyIdsButton != null) {
        controls.add(LayoutBuilder2.filledRow(panel)
            .endRowDefault()
            .add(copyIdsButton)
            .endRow()
            .add(copyButton));
      }
      else {
        controls.addAligned(Objects.requireNonNullElse(copyIdsButton, copyButton), Alignment.END);
      }
    }
    return panel;
  }

  @NotNull
  private static ReadOnlyTextField createField(String label, String value, Composite parent, boolean readOnly) {
    var field = readOnly
        ? ReadOnlyTextField.createReadOnly(label, parent)
        : ReadOnlyTextField.create(label, parent);
    field.setText(value);
    return field;
  }
}
