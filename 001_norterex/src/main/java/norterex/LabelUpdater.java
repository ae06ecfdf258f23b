package norterex;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelUpdater extends ThrottledJob
{
  private Label label;
  @Nullable private String text;

  public LabelUpdater()
  {
    // Without a control, the guard never reports disposal until setLabel replaces it.
    super(100, true, false);
  }

  @Override
  protected void doRun()
  {
    if (label == null)
    {
      // Ignore dangling updates
      return;
    }

    // Make sure to not display null directly, and ensure translation
    String displayText;
    synchronized (this)
    {
      displayText = StringUtils.nullToEmpty(text);
    }
    label.setText(Localization.translateOrNull(displayText, ComponentKind.label, label.getParent()));
  }

  public void setLabel(@NotNull Label label)
  {
    // A label can be attached only once.
    Assertions.assertTrue(this.label == null);
    this.label = label;

    setGuard(label::isDisposed);
  }

  public void setText(@Nullable String value)
  {
    synchronized (this)
    {
      text = value;
    }

    // Updates immediately unless the last update was too recent
    request(true);
  }
}
