/*
 * Action tied to one tab index of a QuickSearchHistory: running it opens the search dialog at that
 * tab.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class HistoryAction extends Action
{

  final int index;
  final QuickSearchHistory owner;

  HistoryAction( QuickSearchHistory owner, int index )
  {
    this.owner = owner;
    this.index = index;
  }

  @Override
  public void setKeyStroke( @Nullable ControlLayout control )
  {
    super.setKeyStroke( control );

    // Assigning a key stroke also records it, even when null, in the owner's shared cache under
    // this index.
    owner.cache.put( index, control );
  }

  @Override
  protected void execute()
  {
    owner.openSearch( index );
  }
}
