/*
 * Adapts a LineTextEditor view to a panel API: nearly every method forwards to the view, which
 * initView creates, so initView must run before the others. Subclasses build the panel, decide
 * through isAcceptable which rows count as matches, and react in onReady when notifyReady is
 * called. moveToMatch combines getSelectedIndex, getItem and selectItem to jump between runs of
 * acceptable rows, while change listeners and a small hint popup are kept beside the view.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditorPanelBase extends FontHolder {
	private final ChangeNotifier eventHub = new ChangeNotifier();
	private final TinyPopup hintPopup = new TinyPopup();
	/**
	 * Null until initView runs; every forwarding method dereferences it.
	 */
	private LineTextEditor view;

	protected abstract @NotNull ListCanvas createPanel(@NotNull Composite parent, @NotNull LineTextEditor view);
	protected abstract boolean isAcceptable(@NotNull Object item);
	protected abstract void onReady();

	protected EditorPanelBase(@NotNull Display display) {
		super(display);
	}

	@Override
	public final boolean isDisposed() {
		return view.isDisposed();
	}

	@Override
	public final void setCaretOffset(int tabs) {
		view.setTabWidth(tabs);
	}

	@Override
	public final void setSelectionAnchor(int pixels) {
		view.setLineSpacing(pixels);
	}

	@Override
	public final void setWrapping(boolean expanded) {
		view.setExpanded(expanded);
	}

	/**
	 * An empty list becomes one empty row with a null key, so the view always has a row; keys must
	 * then be empty too, which is asserted.
	 */
	protected final void setContent(List contents, List keys) {
		if (contents.isEmpty()) {
			Assertions.check(keys.isEmpty());
			contents = Collections.singletonList("");
			keys = Collections.singletonList(null);
		}
		view.setContent(contents, false, keys, null, Language.None);
	}

	@Override
	public final @NotNull Language getLanguage() {
		return view.getTextStyle();
	}

	@Override
	public final void setRenderState(@NotNull Language language) {
		view.setTextStyle(language);
		view.updateColors();
	}

	public final void notifyReady() {
		onReady();
	}

	@Override
	public final TextEditor getActiveEditor() {
		return view.getLines();
	}

	protected final void initView(@NotNull Composite parent, @NotNull RowStyler lineStyler, @NotNull CompareColorScheme colors) {
		view = new PanelHost(this, parent, lineStyler, new DefaultEditorContext(), colors);
		// The view starts disabled; setEditable switches the same flag and isReady reads it back.
		view.setViewEnabled(false);
	}

	public final void setSelectionMode(TextSelectionMode mode) {
		view.setSelectionMode(mode);
	}

	public final Composite getComposite() {
		return view.getComposite();
	}

	public final int getItemCount() {
		return view.getRowCount();
	}

	protected final void syncScrollWith(int line, LineTextEditor other, int otherLine) {
		// The caret is moved to the start of the given line before the scroll positions are
		// aligned.
		view.getTextWidget().setSelection(view.getLines().getOffsetAtLine(line));
		view.syncScrollWith(line, other, otherLine);
	}

	protected final Object getItem(int index) {
		return view.getRow(index);
	}

	public final LineTextEditor getView() {
		return view;
	}

	public final boolean isReady() {
		return view.isViewEnabled();
	}

	@Override
	public final void addGroupListener(GroupChangeListener listener) {
	}

	@Override
	public final void refresh() {
		view.updateColors();
	}

	public final void setFont(@Nullable Font font) {
		view.setFont(font);
	}

	@Override
	protected final void onFontChanged(@NotNull Font font) {
		setFont(font);
	}

	public final void setEditable(boolean editable) {
		view.setViewEnabled(editable);
	}

	/**
	 * The selected item is the line holding the caret.
	 */
	protected final int getSelectedIndex() {
		return view.getLines().getLineAtOffset(view.getCaretOffset());
	}

	protected final void selectItem(int index) {
		view.getLines().setCaretLine(index);
	}

	public final void addListener(ChangeListener2 listener) {
		eventHub.addListener(listener);
	}

	protected final void fireChanged() {
		eventHub.fireChanged(this);
	}

	/**
	 * From a row that matches, the rest of its matching run is skipped before the next match
	 * counts; from a non-matching row the first match wins. E.g. rows T,T,F,T from row 0 with
	 * direction 1: row 1 keeps seeking, row 2 clears targetValue, row 3 is selected. Returns
	 * false, leaving the caret where it was, when the list edge comes first.
	 */
	public final boolean moveToMatch(int direction) {
		boolean targetValue, currentValue;
		int currentLine = getSelectedIndex();
		targetValue = isAcceptable(getItem(currentLine));

		for (int i = currentLine + direction; i >= 0 && i < getItemCount(); i += direction) {
			currentValue = isAcceptable(getItem(i));
			if (targetValue && !currentValue) {
				targetValue = false; // seek target value
			} else if (!targetValue && currentValue) {
				selectItem(i);
				return true;
			}
		}

		return false;
	}

	public final int mapIndex(int index) {
		return view.getLines().getLineAtOffset(index);
	}

	public final LayoutCell getSpec() {
		return view.createCaretSnapshot();
	}

	/**
	 * A null snapshot is ignored.
	 */
	public final void restoreCaret(@Nullable LayoutCell pos, boolean reveal)
	{
		if (pos == null)
			return;

		this.view.restoreCaret(pos, reveal);
	}

	public final void focusView()
	{
		this.view.focus();
	}

	public final void addCaretListener(CaretListener cl)
	{
		this.view.addDecorator(cl);
	}

	public final int getPosition()
	{
		return this.view.getCaretOffset();
	}

	public boolean isModified() {
		return view.hasFocusControl();
	}

	public void addFocusListener(FocusListener listener) {
		view.addFocusListener(listener);
	}

	public void addScrollListener(ScrollListener listener) {
		view.addScrollListener(listener);
	}

	public void setFocus() {
		// Focus is requested later through WidgetUtils rather than immediately.
		WidgetUtils.setFocusLater(view.getTextWidget());
	}

	/**
	 * Zero hides the hint; while it is showing, other calls leave it as is, text included;
	 * positive directions place it in the bottom half, negative ones in the top half.
	 */
	public final void showHint(int direction, String text) {
		if (direction == 0) {
			hintPopup.hide();
		} else if (hintPopup.isShowing()) {
			// ignore
		} else {
			PopupPlacement placement = direction > 0 ? PopupPlacement.BOTTOM_HALF : PopupPlacement.TOP_HALF;
			hintPopup.show(text, placement, false, view.getComposite(), NoOpRunnable.NO_OP);
		}
	}
}
