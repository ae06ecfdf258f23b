/*
 * Identifies a commit author by login, name and an optional display name. The display name is
 * shown only while the shared display-name setting is on.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AuthorName {
  /**
   * One shared instance for all authors. It is read on every getDisplayName call, so a changed
   * setting applies to later calls.
   */
  private static final BooleanProperty useDisplayNamesProperty = new UseDisplayAuthorNamesProperty();
  
  @NotNull
  private final String login;
  
  @NotNull
  private final String name;
  
  @Nullable
  private final String displayName;
  
  public AuthorName(@NotNull String login, @NotNull String name, @Nullable String displayName) {
    this.login = login;
    this.name = name;
    this.displayName = displayName;
  }
  
  @Override
  public boolean equals(Object obj) {
    // Compares against AuthorName.class itself, so instances of any subclass never equal anything.
    if (obj == null || obj.getClass() != AuthorName.class)
      return false; 
    AuthorName that = (AuthorName)obj;
    return (Objects.equals(this.login, that.login) && Objects.equals(this.name, that.name) && Objects.equals(this.displayName, that.displayName));
  }
  
  @Override
  public int hashCode() {
    return this.login.hashCode() ^ this.name.hashCode() ^ ((this.displayName != null) ? this.displayName.hashCode() : 0);
  }
  
  @Override
  public String toString() {
    // Leaves out the display name even though equals and hashCode use it.
    return "(" + this.login + "," + this.name + ")";
  }
  
  @NotNull
  public String getLogin() {
    return this.login;
  }
  
  @NotNull
  public String getName() {
    return this.name;
  }
  
  @NotNull
  public String getDisplayName() {
    // Falls back to name when there is no display name or the setting is off. Example: ("jdoe",
    // "jdoe", "Jane Doe") renders "Jane Doe" only while the setting is true.
    if (this.displayName != null && useDisplayNamesProperty.getValueSynchronized()) {
      return this.displayName;
    } 
    return Assertions.<String>requireNotNull(this.name);
  }
}
