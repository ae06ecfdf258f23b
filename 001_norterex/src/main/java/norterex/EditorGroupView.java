/*
 * Binds one LineTextEditor to display settings and to a language chosen from its name. The font,
 * tab width, line spacing and wrapping setters forward to the editor. refresh passes this view to
 * registry.saveTo, applies the language that FilePatternModel finds for the name, and updates
 * colors. A language set through setRenderState survives later refreshes until setName applies the
 * name-based one again. Caret moves, focus gains and selection-mode changes notify the registered
 * GroupChangeListeners, and the first refresh is queued through DisplayManager.asyncExec during
 * construction.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.jetbrains.annotations.NotNull;

/**
 * A model for one text editor group.
 */
public class EditorGroupView extends FontHolder {
	/**
	 * Raw list of GroupChangeListeners, notified in the order they were added; a listener added
	 * twice is notified twice.
	 */
	private final List listeners = new ArrayList();
	private final LineTextEditor model;

	private final FilePatternModel properties;
	private final TextDisplaySettings registry;
	private String name;
	/**
	 * Set when a style is chosen explicitly, so refresh does not overwrite it with the style
	 * derived from the name.
	 */
	private boolean dirty;

	public EditorGroupView(LineTextEditor model, FilePatternModel properties, TextDisplaySettings registry) {
		super(model.getTextWidget().getDisplay());
		this.model = model;
		this.properties = properties;
		this.registry = registry;
		model.addDecorator(new CaretListener() {
			@Override
			public void caretMoved(int line, int column, int offset) {
				notifyListeners();
			}
		});
		model.getTextWidget().addListener(SWT.FocusIn, event -> notifyListeners());
		DisplayManager.asyncExec(this::refresh, model.getTextWidget());
	}

	@Override
	protected void onFontChanged(@NotNull Font oldFont) {
		model.setFont(oldFont);
	}

	@Override
	public final void setCaretOffset(int tabWidth) {
		model.setTabWidth(tabWidth);
	}

	@Override
	public final void setSelectionAnchor(int lineOffset) {
		model.setLineSpacing(lineOffset);
	}

	@Override
	public void setWrapping(boolean isExpanded) {
		model.setExpanded(isExpanded);
	}

	public final void refresh2() {
		model.updateColors();
	}

	@NotNull
	@Override
	public final TextEditor getActiveEditor() {
		return model.getLines();
	}

	@Override
	public final void addGroupListener(@NotNull GroupChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void refresh() {
		registry.saveTo(this);
		// Passing false keeps an explicitly chosen language, because applyStyle returns early
		// while dirty is set.
		applyStyle(false);
		refresh2();
	}

	@Override
	@NotNull
	public Language getLanguage() {
		return model.getTextStyle();
	}

	@Override
	public void setRenderState(@NotNull Language language) {
		dirty = true;
		model.setTextStyle(language);
		model.updateColors();
	}

	@Override
	public boolean isDisposed() {
		return model.isDisposed();
	}

	public void setName(final String name) {
		this.name = name;
		applyStyle(true);
	}

	public void attachRefreshListener() {
		// Notifies group listeners on each event of type 3000 sent to the text widget.
		model.getTextWidget().addListener(3000, event -> {
			notifyListeners();
		});
	}

	@NotNull
	public TextSelectionMode getGroup() {
		return model.getLines().getSelectionMode();
	}

	public void setGroup(@NotNull TextSelectionMode newGroup) {
		// Setting the current mode again changes nothing and notifies no one.
		if (newGroup == model.getLines().getSelectionMode()) return;
		model.setSelectionMode(newGroup);
		notifyListeners();
	}

	/**
	 * With fullUpdate true, dirty is cleared and the name's language is always applied; with
	 * false, it is applied only while dirty is unset. E.g. after setRenderState(x), refresh keeps
	 * x, but setName replaces it.
	 */
	private void applyStyle(boolean fullUpdate) {
		if (fullUpdate) {
			dirty = false;
		} else if (dirty) {
			return;
		}
		model.setTextStyle(properties.findLanguage(name));
	}

	private void notifyListeners() {
		// The cast is needed because the list is raw.
		for (GroupChangeListener listener : (List<GroupChangeListener>) listeners) {
			listener.notifyGroupChanged(this);
		}
	}
}
