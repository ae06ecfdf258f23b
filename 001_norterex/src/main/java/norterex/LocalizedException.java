/*
 * BugException that carries a lookup key and exposes it as its label. Constructors that take no
 * explicit message use the key itself as the message, with or without a cause.
 */
package norterex;

public final class LocalizedException extends BugException implements Labeled {
  private final String key;

  public LocalizedException(String key) {
    this(key, key);
  }

  public LocalizedException(String key, String message) {
    super(message);
    this.key = key;
  }

  public LocalizedException(String key, Throwable cause) {
    this(key, key, cause);
  }

  public LocalizedException(String key, String message, Throwable cause) {
    super(message, cause);
    this.key = key;
  }

  @Override
  public String getLabel() {
    return key;
  }
}
