/*
 * Shows a dialog asking for a file-name pattern for Large File Support tracking, and offers
 * patterns derived from the given files as history. The pattern field is registered with this
 * dialog as its checker, so checkEditor validates the entered text. The check rejects the pattern
 * as soon as any given file fails to match it, and it lower-cases both sides when ignoreCase is
 * set. When hasChildShells runs, the field text is captured for getPattern; an empty text returns
 * before the superclass step.
 */
package norterex;

import java.util.Collection;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class LfsTrackDialog extends ConfigurableDialog implements EditorChecker {

  /**
   * Raw collection; checkEditor iterates it as TaskContext elements, so every element must be one.
   */
  private final Collection files;
  private final boolean ignoreCase;

  private EditableComboField patternField;

  /**
   * Null until hasChildShells runs, and set even when the entered text is empty.
   */
  private String pattern;

  public LfsTrackDialog(Collection files,
                        boolean ignoreCase,
                        @NotNull ShellScope parent) {
    super(268437616, "sgLfsTrack", "Mark a file or pattern as tracked",
        "Specify the file name pattern that should be handled by Large File Support (LFS).",
        parent);
    this.files = files;
    this.ignoreCase = ignoreCase;
    setTitle("LFS Track");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    Composite main = WidgetFactory.createPanel(parent);
    this.patternField = new EditableComboField("Pattern", main);
    this.patternField.setVisibleItemCount(20);
    this.patternField.setHistory(PathPatterns.toPatterns(files, true), null);
    getEditorRegistrar().registerCheckingEditor(patternField, this);
    LayoutBuilder2.centered(main)
        .addFilled(patternField);
    return main;
  }

  @Override
  protected void hasChildShells() {
    this.pattern = this.patternField.getNonNullValue();
    // An empty pattern skips the superclass handling, but pattern already holds the empty text.
    if (pattern.length() < 1)
      return;
    super.hasChildShells();
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    if (editor == this.patternField) {
      // Both the pattern and each file name go through normalizePattern, so with ignoreCase letter
      // case plays no part in matching.
      Predicate glob = new GlobPattern(normalizePattern(this.patternField.getNonNullValue()));
      for (TaskContext file : (Collection<TaskContext>) this.files) {
        // Every given file must match; the first one that fails ends the check with a message
        // naming that file.
        if (!glob.test(normalizePattern(file.getCanonicalName()))) {
          throw new ValidationException(
              new StringBuilder("File '")
              .append(file.getCanonicalName())
              .append("' does not match the specified pattern.")
              .toString());
        }
      }
    }
  }

  public String getPattern() {
    return this.pattern;
  }

  private String normalizePattern(String patternText) {
    // toLowerCase() without an argument uses the default locale's case rules.
    return this.ignoreCase ? patternText.toLowerCase() : patternText;
  }
}
