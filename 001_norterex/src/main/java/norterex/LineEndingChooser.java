/*
 * Builds a composite holding an empty text, a prefix label, the caret tracker's widgets and a
 * clickable label. Clicking the label opens a menu of every LineSeparator with the current one
 * checked, and picking one hands it to the consumer. The label text follows the supplier only when
 * the Runnable from createUpdater is run.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class LineEndingChooser {
	private final CaretStatusTracker tracker;
	private final Supplier separatorSupplier;
	private final LabelHandle clickableLabel;
	private final Control control;

	public LineEndingChooser(@NotNull Composite parent,
	                          @NotNull String prefix,
	                          @NotNull Supplier separatorSupplier,
	                          @NotNull Consumer consumer) {
		this.tracker = new CaretStatusTracker();
		this.separatorSupplier = separatorSupplier;

		DialogBuilder builder = new DialogBuilder(parent);
		builder.addText("");
		builder.addLabel(prefix).setText(prefix);
		tracker.attach(builder);
		// The starting text is not the current separator; the label shows the separator only after
		// the updater runs.
		String initial = LineSeparatorDialog.getSeparatorName(LineSeparator.CR) + "MMM";
		clickableLabel = builder.addClickableLabel(initial, menu -> populateMenu(consumer, menu));
		control = builder.finishComposite();
	}
	
	public Control getControl() {
		return control;
	}
	
	public CaretListener getCaretListener() {
		return tracker.getCaretListener();
	}
	
	public Runnable createUpdater() {
		return () -> clickableLabel.setText(LineSeparatorDialog.getSeparatorName((LineSeparator) separatorSupplier.get()));
	}
	
	private void populateMenu(@NotNull Consumer consumer, MenuBuilder menu) {
		// Read each time the menu opens, so the checked item matches the supplier at that moment;
		// the supplier must yield a LineSeparator or the cast fails.
		LineSeparator separator = (LineSeparator) separatorSupplier.get();
		
		for (LineSeparator item : LineSeparator.values) {
			menu.add(
				LambdaAction.createToggle(
					LineSeparatorDialog.getSeparatorName(item),
					item == separator,
					selected -> consumer.accept(item)
				)
			);
		}
	}
	
}
