package norterex;

import java.util.List;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Describes the visible tabs of a tab bar to screen readers; child ids are indices into the visible
 * tabs.
 */
class TabBarAccessibleListener extends AccessibleControlAdapter
{
  final TabBar bar;

  TabBarAccessibleListener(TabBar bar)
  {
    this.bar = bar;
  }

  @Override
  public void getChildCount(AccessibleControlEvent event)
  {
    event.detail = bar.getVisibleTabs().size();
  }

  @Override
  public void getChildAtPoint(AccessibleControlEvent event)
  {
    // Accessibility coordinates are in display space and are converted to the bar's own.
    Point point = bar.toControl(event.x, event.y);
    List visibleTabs = bar.getVisibleTabs();
    event.childID = ACC.CHILDID_NONE;
    for (int i = 0; i < visibleTabs.size(); i++)
    {
      // Tabs are stacked vertically, so the value stored by setX in the layout is a top edge and
      // is compared with point.y.
      int y = ((Tab) visibleTabs.get(i)).getX();
      if (RangeUtils.isInRange(y, point.y, y + bar.tabHeight))
      {
        event.childID = i;
        break;
      }
    }
  }

  @Override
  public void getRole(AccessibleControlEvent event)
  {
    event.detail = event.childID == ACC.CHILDID_SELF ? ACC.ROLE_TABFOLDER : ACC.ROLE_TABITEM;
  }

  @Override
  public void getValue(AccessibleControlEvent event)
  {
    List visibleTabs = bar.getVisibleTabs();
    // An id outside the visible tabs leaves event.result unchanged.
    if (event.childID >= 0 && event.childID < visibleTabs.size())
    {
      event.result = ((Tab) visibleTabs.get(event.childID)).title.trim();
    }
  }

  @Override
  public void getSelection(AccessibleControlEvent event)
  {
    // When nothing is selected, or the selected tab is not visible, CHILDID_NONE is reported.
    int index = bar.getVisibleTabs().indexOf(bar.selectedTab);
    event.childID = index >= 0 ? index : ACC.CHILDID_NONE;
  }
}
