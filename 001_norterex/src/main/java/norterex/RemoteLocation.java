/*
 * Remote address as raw url text plus an optional parsed ResourceUri. The constructor asserts that
 * a parsed uri is never held without url text. The factories cover a parsed repository uri, a url
 * string, a Textual value and the empty location.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The location of a remote repository.
 */
public class RemoteLocation
{
  public static RemoteLocation fromRepository(@NotNull ResourceUri repoUri)
  {
    return new RemoteLocation(repoUri.toEncodedString(true), repoUri);
  }

  public static RemoteLocation fromUrl(@NotNull String url)
  {
    return new RemoteLocation(url, ResourceUri.parse(url));
  }

  /**
   * A TextualLocation yields both text and its location. Any other Textual keeps only its text,
   * and empty text gives null instead of a location.
   */
  @Nullable
  public static RemoteLocation fromRemote(@NotNull Textual remote)
  {
    if (remote instanceof TextualLocation) {
      TextualLocation textualLocation = (TextualLocation)remote;
      return new RemoteLocation(textualLocation.toText(), textualLocation.getLocation());
    }
    else {
      String text = remote.toText();
      return text.isEmpty() ? null : new RemoteLocation(text, null);
    }
  }

  /**
   * Both parts null; toString then gives an empty string.
   */
  public static RemoteLocation empty()
  {
    return new RemoteLocation(null, null);
  }

  private final String url;
  @Nullable private final ResourceUri repoUri;

  private RemoteLocation(@Nullable String url, @Nullable ResourceUri remote)
  {
    Assertions.assertTrue(url != null || remote == null);
    this.repoUri = remote;
    this.url = url;
  }

  @Nullable
  public String getUrl()
  {
    return url;
  }

  @Nullable
  public ResourceUri getRepository()
  {
    return repoUri;
  }

  /**
   * The url text, or empty text when there is none.
   */
  @Override
  public String toString()
  {
    return url != null ? url : "";
  }
}
