package norterex;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a list of all available encodings and the default encoding.
 */
public final class EncodingChooser {

	private static final Logger2 log = Log.getLogger("encodings");

	/**
	 * Filled lazily by loadAvailableEncodings and shared by every instance; it is never reset, so
	 * encodings installed later are not picked up.
	 */
	private static List availableEncodings;

	/**
	 * Creates a new <code>EncodingChooser</code>.
	 */
	public EncodingChooser() {
		String systemDefaultEncoding = System.getProperty("file.encoding");
		if (systemDefaultEncoding != null) {
			// The first item carries a null encoding, so selecting it makes getEncodingName return
			// null. Without a file.encoding property there is no such item.
			encodingItems.add(new NullablePair("System Default (" + systemDefaultEncoding + ")", null));
		}
	}

	/**
	 * Returns the current encoding as string. If the value of this encoder is not well-formed
	 * encoding (which can be entered directly), a <code>LocalizedException</code> is thrown.
	 * If the "System Default" item is selected, <code>null</code> is returned.
	 * @return the current encoding or <code>null</code> if no explicit encoding (use system
	 * default encoding) is selected.
	 * @throws LocalizedException if the encoding name is not well-formed and supported
	 */
	@Nullable
	public String getEncodingName() {
		String result;
		int selectedIndex = widget.getSelectedIndex();
		// An index inside encodingItems means one of the special entries is selected. Any other
		// index, including -1 for typed text or an entry from the available-encodings list, is
		// validated as free text.
		if (selectedIndex >= 0 && selectedIndex < encodingItems.size()) {
			result = (String) ((NullablePair) encodingItems.get(selectedIndex)).second;
		} else {
			String encoding = widget.getTextOrEmpty();
			if (isSupportedEncoding(encoding)) {
				result = encoding;
			} else {
				// Typed text that neither a reader nor a writer accepts is rejected here. An empty
				// field counts as unsupported too.
				throw new LocalizedException(encoding);
			}
		}
		return result;
	}

	/**
	 * Sets the encoding by its name. If the encoding matches one of the special items
	 * (like "System Default"), that item is selected. Otherwise a non-<code>null</code>
	 * encoding is set in the text field.
	 * @param encoding may be <code>null</code> to indicate that no explicit encoding shall be used
	 * (using the system default encoding).
	 */
	public void setEncodingName(@Nullable String encoding) {
		// Special items are matched first, so passing null selects "System Default" when that
		// entry exists.
		for (int i = 0, n = encodingItems.size(); i < n; i++) {
			if (Objects.equals(((NullablePair) encodingItems.get(i)).second, encoding)) {
				widget.selectIndex(i);
				return;
			}
		}
		// A null encoding with no matching special item leaves the widget unchanged.
		if (encoding != null) {
			widget.setText(encoding);
		}
	}

	/**
	 * Creates a labelled combo field in the given parent to edit the encoding name. The label
	 * text is "Text File Encoding".
	 */
	@NotNull
	public LabelledField createControl(Composite parent) {
		LabelledField result = createControl("Text File Encoding", parent);
		return result;
	}

	/**
	 * Creates a labelled combo field in the given parent to edit the encoding name. The label
	 * text is set to the given label.
	 */
	@NotNull
	public LabelledField createControl(String label, Composite parent) {
		widget = new ComboField(label, parent);
		// Order matters: the special items come first, so widget indices 0 to
		// encodingItems.size()-1 map directly to encodingItems in getEncodingName.
		List allEncodings = new ArrayList();
		for (Iterator it = encodingItems.iterator(); it.hasNext();) {
			NullablePair item = (NullablePair) it.next();
			allEncodings.add(item.first);
		}
		allEncodings.addAll(loadAvailableEncodings());
		widget.setItems(allEncodings);
		// The text starts at the current file encoding, not at the "System Default" item.
		widget.setText(SystemProperties.fileEncoding);
		LabelledField result = widget;
		return result;
	}

	/**
	 * Adds an action listener to this encoder.
	 * @param l the action listener
	 */
	public void addListener(MnemonicAssigner l) {
		// Precondition: createControl must have been called first, or widget is still null.
		widget.addListener(l);
	}

	/**
	 * Enables or disables the combo field.
	 */
	public void setEnabled(boolean enable) {
		widget.setEnabled(enable);
	}

	/** whether the given encoding is known and supported. */
	private static boolean isSupportedEncoding(String encoding) {
		// An encoding counts as supported only if both decoding and encoding streams can be
		// opened. Any Throwable, including one from a null name, yields false.
		try {
			new InputStreamReader(new EmptyInputStream(), encoding).close();
			new OutputStreamWriter(NullOutputStream.NULL, encoding).close();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/** the list of all available encodings. */
	private static List loadAvailableEncodings() {
		if (availableEncodings == null) {
			availableEncodings = new ArrayList();
			for (Iterator it = Charset.availableCharsets().keySet().iterator(); it.hasNext();) {
				String encoding = (String) it.next();
				if (isSupportedEncoding(encoding)) {
					availableEncodings.add(encoding);
				} else {
					log.warn("Unsupported encoding: " + encoding);
				}
			}
			// Sorted once, then returned as the same mutable list each time.
			Collections.sort(availableEncodings, Comparators.NATURAL_ORDER);
		}
		return availableEncodings;
	}

	private final List encodingItems = new ArrayList(); // List<NullablePair<String>> := List<displayName, encoding>, encoding may be null
	private ComboField widget;
}
