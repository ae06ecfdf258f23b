/*
 * Composite owned by an AbstractTable; it registers itself with the display dispatcher and reports
 * itself active whenever the table's autoScroll is set.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class TableHost extends Composite implements Enablement
{
  final AbstractTable owner;

  protected TableHost( AbstractTable outer, final Composite parent, final int style)
  {
    super( parent, 0x20040000 | style);

    this.owner = outer;

    DisplayManager.getDispatcher().register( this );
  }

  @Override
  public boolean isActive()
  {
    return owner.autoScroll;
  }
}
