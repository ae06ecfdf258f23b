/*
 * Looks up the child elements of an XmlElement by exact, case-sensitive name, and uses
 * ConfigFormatException to report a wrong count.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeFinder {
  /**
   * Returns a new list, possibly empty, in the order the element iterates its children.
   */
  public static List findChildren(XmlElement node, String name) {
    List list = new ArrayList();
    Iterator iterator = node.getChildren();

    while(iterator.hasNext()) {
      XmlElement child = (XmlElement)iterator.next();
      if (child.getName().equals(name)) {
        list.add(child);
      }
    }

    return list;
  }

  @NotNull
  public static XmlElement getChild(XmlElement node, String name) throws ConfigFormatException {
    // Passing required=true makes findChild throw instead of returning null when no child matches.
    XmlElement found = Assertions.requireNotNull(findChild(node, name, true));
    return found;
  }

  @Nullable
  public static XmlElement findChild(XmlElement node, String name, boolean required) throws ConfigFormatException {
    List list = findChildren(node, name);
    // Zero matches return null only when the child is optional; zero matches when it is required,
    // or two or more in any case, throw.
    if (list.isEmpty() && !required) {
      return null;
    } else if (list.size() != 1) {
      throw new ConfigFormatException("Expected exactly one element with name '" + name + "'.");
    } else {
      return (XmlElement)list.getFirst();
    }
  }
}
