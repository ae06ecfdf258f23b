/*
 * Read-only view of one issue link template: its name and links.
 */
package norterex;

import java.util.List;

public interface IssueLinkView
{
    String getName();
    
    List getLinks();
}
