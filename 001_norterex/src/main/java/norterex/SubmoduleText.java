package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text that stands for a submodule entry in a file comparison, since a submodule has no file
 * content: the commit the entry links to, in the form Git's diff uses.
 */
final class SubmoduleText {
   private SubmoduleText() {
   }

   @NotNull
   public static InputStream create(@NotNull FsPath path, @NotNull TreeRef treeRef, @Nullable DateFormat dateFormat, @NotNull GitCatFilter catFilter) throws GitException {
      Sha1Digest commit = catFilter.readBlob(path, treeRef);
      // A missing commit still yields "Subproject commit " with an empty hash and a newline, so
      // the compare shows a line instead of failing.
      String text = "Subproject commit " + (commit != null ? commit.toHexString() : "") + "\n";
      return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
   }
}
