package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named tree node with child nodes, string properties, an optional value and a path.
 */
public interface NamedNode2 {
  String getName();
  void addChild(NamedNode2 node);
  Iterator getChildren();
  boolean hasChildren();
  void setProperty(String key, String value);
  @Nullable
  String getProperty(String key);
  void addChildren(Collection children);
  void setValue(String value);
  @Nullable
  String getValue();
  @NotNull
  String getPath();
}
