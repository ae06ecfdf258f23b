/*
 * Labelled SWT Scale for choosing a tab size from 1 to 16, with a right-aligned label above it
 * showing the current number. User moves on the scale update the label and fire a change, while
 * setValue clamps the value and updates the label without firing.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.jetbrains.annotations.NotNull;

public final class TabSizeSlider extends LabelledField {

  private final Composite container;
  private final Label valueLabel;
  private final Scale slider;

  public TabSizeSlider( String label, @NotNull Composite parent ) {
    super( label, parent );
    container = WidgetFactory.createPanel( parent );
    // The label is first created with the widest value, 16, so its measured width can be reserved
    // in the layout before the real value is shown.
    valueLabel = WidgetFactory.createStyledLabel( String.valueOf( 16 ), SWT.RIGHT, container );
    int labelWidth = Sizes.measure( valueLabel ).x;
    slider = new Scale( container, SWT.HORIZONTAL );
    slider.setMinimum( 1 );
    slider.setMaximum( 16 );
    slider.setIncrement( 1 );
    slider.setPageIncrement( 1 );
    slider.addListener( SWT.Selection, event -> {
      updateLabel();
      fireChanged();
    } );
    LayoutBuilder2 builder = LayoutBuilder2.centered( container );
    builder.addWithIndent( valueLabel, labelWidth );
    builder.nextRow();
    builder.addCentered( slider );
    updateLabel();
  }

  @NotNull
  @Override
  public Control getControl() {
    return container;
  }

  public int getValue() {
    return slider.getSelection();
  }

  public void setValue( int value ) {
    // Clamps to the scale's range; for example, 20 becomes 16 and 0 becomes 1.
    slider.setSelection( RangeUtils.clamp( 1, value, 16 ) );
    updateLabel();
  }

  private void updateLabel() {
    valueLabel.setText( String.valueOf( getValue() ) );
  }

}
