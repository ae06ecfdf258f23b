package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up child elements of parsed XML by element name.
 */
public final class XmlUtil {
  private XmlUtil() {
  }

  /**
   * All children with the given name, in document order.
   */
  @NotNull
  public static List<XmlElement> getChildren(@NotNull XmlElement parent, @NotNull String name) {
    List<XmlElement> result = new ArrayList<>();
    // The iterator is raw, so a child that is not an XmlElement fails the cast below with
    // ClassCastException.
    for (Iterator<?> iterator = parent.getChildren(); iterator.hasNext(); ) {
      XmlElement element = (XmlElement) iterator.next();
      // The call is made on name, so a child with a null name just does not match.
      if (name.equals(element.getName())) {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * The first child with the given name; a missing child is a format error.
   */
  @NotNull
  public static XmlElement getChild(@NotNull XmlElement parent, @NotNull String name) throws ConfigFormatException {
    // Throws ConfigFormatException, while the three-argument overload throws XmlException for the
    // same case, so callers catch different types.
    List<XmlElement> children = getChildren(parent, name);
    if (children.isEmpty()) {
      throw new ConfigFormatException("Element '" + parent.getName() + "' has no child '" + name + "'.");
    }
    // When several children share the name, only the first is used; the rest are ignored without
    // notice.
    return children.get(0);
  }

  /**
   * The first child with the given name, or null when there is none and it is not required.
   */
  @Nullable
  public static XmlElement getChild(@NotNull XmlElement parent, @NotNull String name, boolean required) throws XmlException {
    List<XmlElement> children = getChildren(parent, name);
    if (children.isEmpty()) {
      if (required) {
        throw new XmlException("Element '" + parent.getName() + "' has no child '" + name + "'.");
      }
      // Null only when the child is not required.
      return null;
    }
    return children.get(0);
  }
}
