/*
 * Wraps a string so that equality, hashing and ordering all use its lowercased form, making
 * lookups ignore case.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CaseInsensitiveKey implements Comparable
{
  private final String value;

  public CaseInsensitiveKey(String value)
  {
    // Lowercasing once here lets the other methods use value directly; a null argument throws.
    this.value = value.toLowerCase();
  }

  @Override
  public int hashCode()
  {
    return value.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    // An exact class match, so subclass instances are never equal.
    if (obj == null || obj.getClass() != CaseInsensitiveKey.class)
    {
      return false;
    }
    final CaseInsensitiveKey other = (CaseInsensitiveKey) obj;
    return value.equals(other.value);
  }

  @Override
  public int compareTo(@NotNull Object obj)
  {
    // A non-CaseInsensitiveKey argument throws ClassCastException.
    return value.compareTo(((CaseInsensitiveKey) obj).value);
  }

  public String getValue()
  {
    return value;
  }
}
