package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named tree node with child nodes, string attributes, an optional text and a path.
 */
public interface XmlElement {
  String getName();
  void addChild(XmlElement node);
  /**
   * A raw iterator; callers cast each item to XmlElement, as XmlUtil.getChildren does.
   */
  Iterator getChildren();
  boolean hasChildren();
  void setAttribute(String key, String value);
  @Nullable
  String getAttribute(String key);
  /**
   * Adds this element's attribute names to the given collection.
   */
  void addAttributeNames(Collection names);
  void setText(String value);
  @Nullable
  String getText();
  @NotNull
  String getPath();
}
