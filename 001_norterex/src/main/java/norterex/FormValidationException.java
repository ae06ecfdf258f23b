package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rejected input of a form: carries the control to focus, the message id for the dialog, the
 * message and a hint on what to enter instead.
 */
public final class FormValidationException extends Exception {
  @Nullable
  private final Control control;
  @Nullable
  private final String messageId;
  @Nullable
  private final String details;

  public FormValidationException(@Nullable Control control, @Nullable String messageId, String message, @Nullable String details) {
    super(message);
    this.control = control;
    this.messageId = messageId;
    this.details = details;
  }

  public FormValidationException(@NotNull Editor editor, @Nullable String messageId, String message, @Nullable String details) {
    this(editor.getControl(), messageId, message, details);
  }

  @Nullable
  public Control getControl() {
    return control;
  }

  @Nullable
  public String getMessageId() {
    return messageId;
  }

  @Nullable
  public String getDetails() {
    return details;
  }

  /**
   * The message followed by the details, for places that can show a single text only.
   */
  @NotNull
  public String getDisplayMessage() {
    String message = StringUtils.nullToEmpty(getMessage());
    return details != null ? message + "\n" + details : message;
  }
}
