/*
 * Dialog for choosing the text file encoding, prefilled with a given default. hasChildShells turns
 * the entered name into a Charset before delegating to the superclass, and getCharset returns that
 * result. It is null until then, when no name is entered, or when Java does not support the name.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EncodingAction extends StandardDialog {

  private static final Logger2 LOG = Log.getLogger("deepgit.setEncoding");

  /**
   * Kept in a field so hasChildShells can read back the name held by the row that
   * createMainControl builds.
   */
  private final EncodingChooser encodingField = new EncodingChooser();
  private final Charset defaultCharset;
  private Charset charset;

  public EncodingAction(Charset defaultCharset, ShellScope ch) {
    super(
      268437616,
      "dgSetEncoding",
      "Configure Encoding",
      "Specify the encoding which should be used for processing and viewing files. Note, that UTF-8 encoding will be auto-detected, regardless of the configuration here.",
      ch
      );
    this.defaultCharset = defaultCharset;
    setActionLabel("Set Encoding");
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite parent) {
    final Composite c = WidgetFactory.createPanel(parent);
    final LabelledField encodingRow = encodingField.createControl("Text File Encoding",c);
    // A null default is passed on as a null name rather than failing on name().
    encodingField.setEncodingName(defaultCharset!=null ? defaultCharset.name() : null);
    ControlRow.of(c).add(encodingRow);
    return c;
  }

  @Override
  protected void hasChildShells() {
    String encodingName = encodingField.getEncodingName();
    try {
      charset = encodingName!=null ? Charset.forName(encodingName) : null;
    }
    catch (UnsupportedCharsetException ex) {
      // An unsupported name is logged and treated like no choice, so charset becomes null.
      LOG.error(ex.getMessage(),ex);
      charset = null;
    }
    super.hasChildShells();
  }

  @Nullable
  public Charset getCharset() {
    return charset;
  }

}
