package norterex;

import java.text.DateFormat;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences field for the pattern that dates are formatted with; an empty field means the
 * default format.
 */
final class DateFormatPanel {
  /**
   * Null until createControl runs; loadFrom, saveTo and addChangeListener need it.
   */
  private EditableComboField patternField;

  /**
   * The label suffix marks options that need a restart, e.g. "*"; the hint, if any, shows while the
   * field is empty.
   */
  @NotNull
  public Control createControl(@NotNull String labelSuffix, @Nullable String hint, @NotNull ControlRows rows, @NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);
    patternField = new EditableComboField("Date Format" + labelSuffix, panel);
    // the choices: the locale's short date and time written out with two- and four-digit years,
    // and the ISO form; loadFrom then shows the stored pattern, or none for the default
    DateFormat localFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    patternField.setHistory(List.of(DateUtils.expandDateFormat(localFormat, "yy"), DateUtils.expandDateFormat(localFormat, "yyyy"),
        "yyyy-MM-dd HH:mm"), "");
    if (hint != null) {
      // The hint is set as the combo's tooltip.
      patternField.getCombo().setToolTipText(hint);
    }
    ControlRow.create(rows, panel).add(patternField);
    return panel;
  }

  /**
   * Needs createControl to have run first.
   */
  public void loadFrom(@NotNull DateFormatSettings settings) {
    patternField.setValue(settings.getPattern());
  }

  /**
   * Stores the pattern and returns whether it differs from the one stored before.
   */
  public boolean saveTo(@NotNull DateFormatSettings settings) {
    String pattern = patternField.getValue();
    // Compared before writing, since setPattern replaces the stored pattern.
    boolean changed = !Objects.equals(pattern, settings.getPattern());
    // setPattern itself ignores an equal pattern and notifies listeners only on a change.
    settings.setPattern(pattern);
    return changed;
  }

  /**
   * Registers the field's label for mnemonics.
   */
  public void addChangeListener(@NotNull MnemonicAssigner mnemonicAssigner) {
    patternField.layoutIn(mnemonicAssigner);
  }
}
